package com.obbevia.lib.service.download;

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
            // Takes one response per message and blocks if none is queued. Two workers may queue
            // their responses in one order and send their messages in the other, so the response
            // itself tells success from failure.
            DownloadService.Response resp = DownloadServiceClient.service.getResponse();
            boolean hasHandler = (resp.request.responseHandler != null);
            if (resp.e == null)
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
