/*
 * Static client for DownloadService. startDownloadService binds through ClientConnection, which
 * fills service and respHandler, and waitOnConnectedLock blocks until that has happened.
 * putRequest wraps URLs in a request with the default retry count and a Messenger on respHandler,
 * so completions arrive as messages that ResponseReceiver handles. The single-URL form answers a
 * cached URL directly without the service. Any call that reaches the service needs the connection
 * to have been made first.
 */
package com.obbevia.lib.service.download;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;

import com.obbevia.lib.utils.Utils;

public class DownloadServiceClient
{
    private static UrlCache urlCache = null;
    static DownloadService service = null;
    static Object connectedLock = new Object();
    static boolean connected = false;

    private static ServiceConnection mConnection = new ClientConnection();
    static Handler respHandler;

    /**
     * Returns true at once if already connected; otherwise it waits on the lock and returns true
     * on waking, or false if waiting threw. The flag is checked under the same lock that
     * ClientConnection holds while setting it and notifying, so a notify cannot slip in between
     * the check and the wait.
     */
    public static boolean waitOnConnectedLock()
    {
        boolean result = true;
        try
        {
            synchronized (connectedLock)
            {
                if (connected)
                    return true;
                Utils.safeWait(connectedLock);
            }
            Log.d("DownloadServiceClient", "waitOnConnectedLock notified");
        }
        catch (Exception e)
        {
            Log.e("DownloadServiceClient",e.getMessage(), e);
            result = false;
        }
        return result;
    }
    /**
     * The UrlCache is obtained on the first call only and is used by the single-URL putRequest.
     */
    public static void startDownloadService(Context context) throws Exception
    {
        if (urlCache == null)
            urlCache = UrlCache.getInst(context);
        DownloadService.putBindRequest(context, mConnection);
    }
    public static interface ResponseHandler
    {
        public void handleResponse(DownloadService.Response resp) throws Exception;
        public void handleErrorResponse(DownloadService.Response resp) throws Exception;
    };
    /**
     * Always goes through the service, even for cached URLs, whose cache is then checked by the
     * service's worker.
     */
    public static void putRequest(DownloadService.Priority pri, String[] urls, String tag, ResponseHandler handle, Object cbData) throws Exception
    {
        {
            Messenger msngr = new Messenger(respHandler);
            DownloadService.Request req = new DownloadService.Request(msngr, DownloadService.NUM_RETRIES, urls, tag, handle, pri);
            req.cbData = cbData;
            service.putRequest(req);
        }
    }
    public static void putRequest(DownloadService.Priority pri, String url, String tag, ResponseHandler handle, Object cbData) throws Exception
    {
        {
            Log.e("DownloadServiceClient", "putRequest");
            String path = urlCache.findInCache(url);
            // On a cache hit with a handler, the handler runs on the caller's thread with a
            // request whose Messenger is null, and its exceptions propagate. Without a handler,
            // even a cached URL is sent to the service.
            if (path != null && handle != null)
            {
                DownloadService.Request req = new DownloadService.Request(null, DownloadService.NUM_RETRIES, new String[] {url}, tag, handle, pri);
                req.cbData = cbData;
                DownloadService.Response resp = new DownloadService.Response(req, url, path);
                handle.handleResponse(resp);
            }
            else
            {
                Messenger msngr = new Messenger(respHandler);
                DownloadService.Request req = new DownloadService.Request(msngr, DownloadService.NUM_RETRIES, new String[] {url}, tag, handle, pri);
                req.cbData = cbData;
                service.putRequest(req);
            }
        }
    }
};
