/*
 * Bound service that downloads URLs through worker threads and a UrlCache. putRequest splits a
 * request into one queue item per URL, carrying the URL's index, on a high- or low-priority queue.
 * Worker threads, started on the first bind, prefer high-priority items, take each file from the
 * cache or download it, put a Response on a static queue, and then send an empty message to the
 * request's Messenger. The client answers each message by taking one Response through getResponse,
 * so the result travels through the queue, not in the message.
 */
package com.obbevia.lib.service.download;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadService extends Service 
{
    /**
     * Default retry count passed on to Downloader.saveFile for each URL.
     */
    public static final int NUM_RETRIES = 3;
    private static final int LO_THREAD_COUNT = 4;
    private static final int HI_THREAD_COUNT = 2;
    /**
     * Static and shared by every request; each client message consumes one entry.
     */
    private static BlockingQueue<DownloadService.Response> responses = new LinkedBlockingQueue<Response>();
    private BlockingQueue<OneDownloadReq> pendingReqQ = new LinkedBlockingQueue<OneDownloadReq>();
    private BlockingQueue<OneDownloadReq> pendingReqQHi = new LinkedBlockingQueue<OneDownloadReq>();
    private UrlCache urlCache = null;
    private boolean initialized = false;
    private boolean finished = false;
    private Thread[] lowPriorityThreads = null;
    private Thread[] hiPriorityThreads = null;
    public static void putBindRequest(Context context, ServiceConnection conn) throws InterruptedException
    {
        Intent intent = new Intent(context, DownloadService.class);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }
    /**
     * Example: urls {"u0","u1"} at HIGH become two items with positions 0 and 1 on pendingReqQHi;
     * put on these unbounded queues does not block.
     */
    public void putRequest(DownloadService.Request req) throws Exception
    {
        Log.e("DownloadService", "putRequest");
        int idx = 0;
        for (String url : req.urls)
        {
            OneDownloadReq r = new OneDownloadReq(url, req, idx);
            Log.d("DownloadServiceClient", "putReq("+req.tag+") " + url);
            idx ++;
            BlockingQueue<OneDownloadReq> q = null;
            switch (req.pri)
            {
                case HIGH:
                    q = pendingReqQHi;
                    break;
                case LOW:
                    q = pendingReqQ;
                    break;
            }
            q.put(r);
        }
    }
    public DownloadService.Response getResponse() throws Exception
    {
        return responses.take();
    }
    /**
     * Runs once per service instance. It starts two high-priority threads with ids 0 and 1 and
     * four low-priority threads with ids 2 to 5, and enables HTTP keep-alive through the system
     * property so connections can be reused.
     */
    private void initialize()
    {
        if (!initialized)
        {
            System.setProperty("http.keepAlive", "true");
            hiPriorityThreads = new Thread[HI_THREAD_COUNT];
            lowPriorityThreads = new Thread[LO_THREAD_COUNT];
            int i;
            for (i=0; i < HI_THREAD_COUNT; i++)
            {
                hiPriorityThreads[i] = new PriorityThread(i, Priority.HIGH);
                hiPriorityThreads[i].start();
            }
            for (i=0; i < LO_THREAD_COUNT; i++)
            {
                lowPriorityThreads[i] = new PriorityThread(i+HI_THREAD_COUNT, Priority.LOW);
                lowPriorityThreads[i].start();
            }
            urlCache = UrlCache.getInst(getApplicationContext());
            initialized = true;
        }
    }
    /**
     * A cache hit returns the cached path without downloading. On a miss the file is saved to a
     * new cache path, and it is registered only after saveFile returns, so a download that throws
     * leaves nothing cached.
     */
    private String downloadFile(String url, int retry) throws Exception
    {
        String path = urlCache.findInCache(url);
        if (path == null)
        {
            path = urlCache.createUrlCachePathName(url);
            Downloader.saveFile(url, path, true, retry);
            urlCache.putInCache(url, path);
        }
        return path;
    }
    @Override
    public IBinder onBind(Intent intent) 
    {
        initialize();
        Log.d("SownloadService", "started", new Exception("started"));
        return new DownloadServiceBinder();
    }
    /**
     * The Response carries the exception in place of a path. It is queued before the message is
     * sent, so the receiving handler's blocking take finds it; if sending fails, the Response
     * stays queued.
     */
    private void sendError(Request req, String url, Exception e, int pos)
    {
        Message msg = Message.obtain();
        msg.arg1 = Activity.RESULT_CANCELED;
        msg.obj = null;
        Response resp = new Response(req, url, e);
        resp.position = pos;
        try
        {
            responses.put(resp);
            Log.e("DownloadService", resp.request.tag +"("+resp.position+")"+ e.getMessage(), e);
            req.msngr.send(msg);
        }
        catch (Exception mex)
        {
            Log.e("DownloadService", mex.getMessage(), mex);
        }
    }
    /**
     * Success counterpart of sendError, with the same order: queue the Response first, then send
     * the message.
     */
    private void sendPath(Request req, String url, String path, int pos)
    {
        Message msg = Message.obtain();
        msg.arg1 = Activity.RESULT_OK;
        msg.obj = null;
        Response resp = new Response(req, url, path);
        resp.position = pos;
        try
        {
            responses.put(resp);
            Log.e("DownloadService", resp.request.tag +"("+resp.position+")"+path);
            req.msngr.send(msg);
        }
        catch (Exception mex)
        {
            Log.e("DownloadService", mex.getMessage(), mex);
        }
    }
    public static enum Priority
    {
        HIGH, LOW;
    };
    private class OneDownloadReq
    {
        public String url;
        public Request request;
        public int position;
        public OneDownloadReq(String url, Request req, int pos)
        {
            this.url = url;
            this.request = req;
            position = pos;
        }
    };
    private class PriorityThread extends Thread
    {
        private int id = 0;
        private Priority pri = null;
        public PriorityThread(int id, Priority pri)
        {
            this.id = id;
            this.pri = pri;
        }
        /**
         * Non-blocking take that returns null for an empty queue instead of throwing.
         */
        private OneDownloadReq getFromQ(BlockingQueue<OneDownloadReq> q) throws Exception
        {
            OneDownloadReq r = null;
            try
            { r = q.remove(); }
            catch (NoSuchElementException e) {}
            catch (Exception e)
            { throw e; }
            return r;
        }
        /**
         * Each pass tries the high queue, then the low queue, without blocking, and blocks only on
         * the queue matching the thread's own priority when both are empty. Idle low-priority
         * threads therefore also serve high items, while high-priority threads never wait on the
         * low queue. The finished flag is checked only between passes, so a thread blocked in take
         * wakes only when an item arrives.
         */
        @Override
        public void run()
        {
            while (!finished)
            {
                String url = null;
                Request request = null;
                int pos = -1;
                try
                {
                    OneDownloadReq r = getFromQ(pendingReqQHi);
                    if (r == null)
                        r = getFromQ(pendingReqQ);
                    if (r == null)
                    {
                        if (pri == Priority.HIGH)
                            r = pendingReqQHi.take();
                        else if (pri == Priority.LOW)
                            r = pendingReqQ.take();
                    }
                    url = r.url;
                    request = r.request;
                    pos = r.position;
                }
                catch (Exception e)
                { Log.e("error", e.getMessage(), e); }
                // url stays null when taking an item failed, and the loop simply tries again.
                if (url != null)
                {
                    try
                    {
                        Log.d("DownloadService", url);
                        String path = downloadFile(url, request.retry);
                        sendPath(request, url, path, pos);
                    }
                    catch (Exception e)
                    {
                        sendError(request, url, e, pos);
                    }
                }
            }
        }
    };
    /**
     * Returned from onBind so that clients in the same process can reach the service object
     * directly.
     */
    public class DownloadServiceBinder extends Binder 
    {
        public DownloadService getService() { return DownloadService.this; }
    };
    /**
     * One request covers a batch of URLs; msngr is null when the client answered from its cache
     * without contacting the service.
     */
    public static final class Request
    {
        public int retry = NUM_RETRIES;
        public String urls[] = null;
        public String tag = null;
        public Messenger msngr = null;
        public DownloadServiceClient.ResponseHandler responseHandler = null;
        public Priority pri = null;
        public Object cbData = null;
        public Request() {}
        public Request(Messenger msngr, int retry, String [] urls, String tag, DownloadServiceClient.ResponseHandler handler, Priority pri)
        {
            this.tag = tag;
            this.retry = retry;
            this.urls = urls;
            this.msngr = msngr;
            this.responseHandler = handler;
            this.pri = pri;
        }
    };
    /**
     * Holds path on success or e on failure; position is the URL's index in request.urls.
     */
    public static final class Response
    {
        public String path = null;
        public String url = null;
        public Request request = null;
        public Exception e = null;
        public int position = -1;
        public Response(Request req, String url, Exception e)
        {
            request = req;
            this.e = e;
            this.url = url;
        }
        public Response(Request req, String url,  String path)
        {
            request = req;
            this.path = path;
            this.url = url;
        }
    };
};
