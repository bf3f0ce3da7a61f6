package com.obbevia.lib.service.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Handles completion messages from DownloadService on the thread whose Looper it was created on.
 */
class ResponseReceiver extends Handler
{
    final ClientConnection clientConnection;

    ResponseReceiver(ClientConnection clientConnection)
    {
        this.clientConnection = clientConnection;
    }

    @Override
    public void handleMessage(Message msg)
    {
        try
        {
            // Takes one response per message and blocks if none is queued. The response is not
            // matched to the message, so arg1 and resp describe the same result only while queue
            // order and message order agree.
            DownloadService.Response resp = DownloadServiceClient.service.getResponse();
            boolean hasHandler = (resp.request.responseHandler != null);
            if (msg.arg1 == Activity.RESULT_OK)
            {
                Log.d("DownloadServiceClient", "response handler - ok"+resp.path);
                if (hasHandler)
                {
                    resp.request.responseHandler.handleResponse(resp);
                }
            }
            else
            {
                // Only error responses reach here, so resp.e is set.
                Log.e("DlownloadServiceClient", "Download failed : "+ resp.e.getMessage(), resp.e);
                if (hasHandler)
                {
                    resp.request.responseHandler.handleErrorResponse(resp);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("DownloadServiceClient", e.getMessage(), e);
        }
    }
};
