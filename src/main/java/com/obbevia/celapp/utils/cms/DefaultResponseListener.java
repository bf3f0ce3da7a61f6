/*
 * Supplies ResponseListener failure handlers that log, show a message through Utils.debugMsg and
 * then throw, leaving onComplete to subclasses. Because request calls these handlers directly, the
 * exception reaches request's caller.
 */
package com.obbevia.celapp.utils.cms;

import android.util.Log;

import com.obbevia.lib.utils.Utils;

import org.json.JSONObject;

public abstract class DefaultResponseListener implements CMSConnector.ResponseListener {
    @Override
    public void onConnectError(Exception e, Object state) throws Exception {
        Log.e("error", e.getMessage(), e);
        Utils.debugMsg(e.getMessage(), Utils.MsgTypes.MSG_USR_ERROR);

        throw e;
    }

    @Override
    public void onNetworkError(Exception e, Object state) throws Exception {
        Log.e("error", e.getMessage(), e);
        Utils.debugMsg(e.getMessage(), Utils.MsgTypes.MSG_USR_ERROR);

        throw e;
    }

    @Override
    public void onError(JSONObject obj, Object state) throws Exception {
        Log.e("error", "CMS listener error", new Exception("CMS listener error"));
        Utils.debugMsg(obj.getString("error"), Utils.MsgTypes.MSG_ERROR);

        // Server-side errors are rethrown as the app's Error, carrying the reply's error text.
        throw new com.obbevia.celapp.utils.Error(obj.getString("error"));
    }

    @Override
    public void onJsonError(Exception e, Object state) throws Exception {
        // JSON errors are shown to the user but not written to the log.
        Utils.debugMsg(e.getMessage(), Utils.MsgTypes.MSG_ERROR);

        throw e;
    }

    @Override
    public abstract void onComplete(JSONObject res, Object state) throws Exception;
}
