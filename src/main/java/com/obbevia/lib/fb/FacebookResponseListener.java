/*
 * Adapts a Facebook SDK request callback into two handlers. onCompleted sends each response to
 * errorHandler when it carries an error and to successHandler otherwise, passing along the state
 * object given at construction, which is null with the no-argument constructor.
 */
package com.obbevia.lib.fb;

import android.util.Log;
import android.widget.Toast;

import com.obbevia.lib.utils.Utils;
import com.facebook.Request;
import com.facebook.Response;

public abstract class FacebookResponseListener<T> implements Request.Callback
{
    private T state = null;
    public FacebookResponseListener() {}
    public FacebookResponseListener(T state)
    {
        this.state = state;
    }
    public void onCompleted(Response response)
    {
        if (response.getError() != null)
        {
            errorHandler(response, state);
        }
        else {
            successHandler(response, state);
        }
    }
    public abstract void successHandler(Response response, T state);
    /**
     * By default the SDK error message is logged with a fresh exception for its stack trace and
     * shown as a long toast; subclasses may override this.
     */
    public void errorHandler(Response response, T state)
    {
        String msg = response.getError().getErrorMessage();
        Log.e("FacebookResponseListener", msg, new Exception());
        Utils.showToast(msg, Toast.LENGTH_LONG);
    }
};
