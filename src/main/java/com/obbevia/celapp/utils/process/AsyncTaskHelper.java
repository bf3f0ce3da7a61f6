/*
 * Runs one ProcessResult step on a background thread through AsyncTask, then passes its outcome to
 * callbacks on the UI thread. An optional wait dialog is shown in onPreExecute and hidden in
 * onPostExecute. doInBackground wraps the step's return value or exception in a Result.
 * onPostExecute then sends it to procPost on success or to onError on failure. The state object is
 * the second argument to every callback, so set it before execute() if the background step needs
 * it.
 */
package com.obbevia.celapp.utils.process;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.obbevia.lib.utils.Utils;

public class AsyncTaskHelper<T> extends AsyncTask<T, Integer, Object> {
    private ProcessResult<T> procAsync = null;
    private ProcessResult<Object> procPost = null;
    private ProcessResult<Exception> onError = null;
    /**
     * Passed unchanged as the second argument to procAsync, procPost and onError.
     */
    private Object state = null;
    private Dialog waitDialog = null;

    public AsyncTaskHelper(ProcessResult<T> proc, ProcessResult<Object> procPost)
    {
        this.procAsync = proc;
        this.procPost  = procPost;
    }

    public AsyncTaskHelper(ProcessResult<T> proc, ProcessResult<Object> procPost, ProcessResult<Exception> onError)
    {
        this.procAsync = proc;
        this.procPost  = procPost;
        this.onError   = onError;
    }


    public Dialog getWaitDialog()
    {
        return waitDialog;
    }

    public void setWaitDialog(Dialog d)
    {
        this.waitDialog = d;
    }

    public void setState(Object s)
    {
        this.state = s;
    }

    public Object getState()
    {
        return state;
    }

    protected void setProcAsync(ProcessResult<T> proc)
    {
        this.procAsync = proc;
    }

    protected void setProcPost(ProcessResult<Object> proc)
    {
        this.procPost = proc;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Takes the task's own monitor, the same one onPostExecute holds while hiding the dialog.
        synchronized (this)
        {
            Dialog d = getWaitDialog();
            if (d !=  null)
                try
                {
                d.show();
                } catch (Exception e)
                {
                   android.util.Log.e("AsyncTaskHelper->preexec", e.getMessage());
                   // Dropping a dialog that failed to show keeps onPostExecute from trying to hide
                   // it.
                   setWaitDialog(null);
                }
        }
    }

    @Override
    protected Object doInBackground(T... params) {
        // Exceptions are stored rather than thrown, so onPostExecute gets a Result carrying either
        // the value or the exception.
        Result res = new Result();
        try {
            // Only the first argument is used; callers without one pass a single null.
            T arg = params != null ? params[0] : null;
            res.result = procAsync.process(arg, getState());
        } catch (Exception e) {
            res.e = e;
            Utils.debugMsg(e.getMessage(), Utils.MsgTypes.MSG_ERROR);
        }
        return res;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The cast holds because doInBackground returns only Result.
        com.obbevia.celapp.utils.process.AsyncTaskHelper.Result res =
            (com.obbevia.celapp.utils.process.AsyncTaskHelper.Result) result;

        // hide if there is a dialog
        synchronized (AsyncTaskHelper.this)
        {
            Dialog d = getWaitDialog();
            if (d != null)
            {
                d.hide();
                setWaitDialog(null);
            }
        }

        // A step that returned null without throwing still counts as success and reaches procPost.
        if (res.e == null)
            try {
                if (this.procPost != null)
                    this.procPost.process(res.result, getState());
            } catch (Exception e) {
                // A failure inside procPost is only logged; it is not passed to onError.
                android.util.Log.e("AsyncTaskHelper", "SyncProc encountered exception", e);
            }
            else
            {
                // log exception
                android.util.Log.e("AsyncTaskHelper", "AsyncProc encountered exception", res.e);
                // Without onError, a failed step is only logged.
                if (onError != null)
                {
                    try 
                    {
                        onError.process(res.e, getState());
                    } catch (Exception ex)
                    {
                        android.util.Log.e("AsyncTaskHelper", ex.getMessage(), ex);
                    }
                }
            }
     }

    /**
     * Carries the step's outcome from the worker thread to onPostExecute; a non-null e marks
     * failure, and result is then unused.
     */
    public static class Result
    {
        public Object result = null;
        public Exception e = null;
    }
}
