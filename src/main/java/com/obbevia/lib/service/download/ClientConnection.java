/*
 * Binding callback for DownloadService. On connect it publishes the service and a new response
 * handler into DownloadServiceClient's static fields, then sets connected under connectedLock and
 * wakes any waitOnConnectedLock callers. A disconnect only clears the service reference.
 */
package com.obbevia.lib.service.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class ClientConnection implements ServiceConnection
{
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder)
    {
        DownloadServiceClient.service = ((DownloadService.DownloadServiceBinder) binder).getService();
        // A Handler binds to the looper of the thread that creates it, here the thread delivering
        // this callback, so response messages are handled on that thread.
        DownloadServiceClient.respHandler = new ResponseReceiver(this);
        Log.d("DownloadServiceClient", "got service", new Exception("got service"));
        synchronized (DownloadServiceClient.connectedLock)
        {
            DownloadServiceClient.connected = true;
            DownloadServiceClient.connectedLock.notifyAll();
        }
    }
    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        DownloadServiceClient.service = null;
    }
};
