/*
 * Wraps calls to the CMS web endpoint. Each call goes through request, which copies the caller's
 * arguments, adds the session credentials, the cache timestamp for the mode, fixed model/view/cid
 * fields and an HMAC signature. It then runs a GET or POST process that parses the reply as JSON
 * and hands the result to a ResponseListener. asyncRequest runs request inside an AsyncTaskHelper
 * with an optional wait dialog and a follow-up stage. The static CMSClient holds the client id and
 * access token used by every call; setAuthUser and unauthUser replace it from server replies and
 * persist it in SharedPreferences.
 */
package com.obbevia.celapp.utils.cms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.UpdateInfo;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.FanWallEntry;
import com.obbevia.celapp.utils.db.types.FanWallReplyEntry;
import com.obbevia.celapp.utils.db.types.LoginUser;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.process.AsyncTaskHelper;
import com.obbevia.celapp.utils.process.DownloadTextProcess;
import com.obbevia.celapp.utils.process.GetUrlBuilderProcess;
import com.obbevia.celapp.utils.process.HttpPostProcess;
import com.obbevia.celapp.utils.process.JSONObjectResult;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.utils.process.ProcessResult;
import com.obbevia.celapp.utils.twitter.TwitterConnector;
import com.obbevia.lib.fb.Me;
import com.obbevia.lib.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMSConnector {
    private static CMSConnector instance = null;
    /**
     * Shared session credentials. The value is null until restoreClient, setAuthUser or unauthUser
     * sets it, and while it is null createRequestArgs sends no client_id or access_token.
     */
    private static CMSClient client = null;

    private CMSConnector() {

    }

    public static CMSConnector getInst() {
        if (instance == null) {
            instance = new CMSConnector();
        }
        return instance;
    }

    /**
     * Signs the request by adding ts as whole seconds since the epoch, joining every entry in
     * ascending key order as &key=value, and storing the HMAC-SHA1 of that text, keyed with
     * CMS_SECRET_KEY, under hash. For {b=2, a=1} plus ts=100 the signed text is "&a=1&b=2&ts=100".
     * Only keys present at call time are signed.
     */
    private void addAuthArgs(Map<String, String> args) {
        Date now = new Date();

        long nowSec = now.getTime() / 1000;
        String ts = "" + nowSec;
        args.put("ts", ts);

        // HashMap iteration order is unspecified, so the TreeSet supplies a stable lexicographic
        // order for the signed text.
        TreeSet<String> keys = new TreeSet<String>(args.keySet());
        String data = "";

        for (String key : keys) {
            String value = args.get(key);
            // A null value is concatenated as the text null.
            data += ("&" + key + "=" + value);
        }

        String hash = Utils.hash_hmac("HmacSHA1", data, R.app_specific.CMS_SECRET_KEY);

        args.put("hash", hash);
    }

    /**
     * Builds the full argument map in a fresh HashMap, so the caller's map is not modified; null
     * args simply means there are no caller fields.
     */
    private Map<String, String> createRequestArgs(String method, String mode, Map<String, String> args) {
        Map<String, String> newArgs = new HashMap<String, String>();

        if (args != null) {
            newArgs.putAll(args);
        }

        if (client != null && client.isAuth()) {
            newArgs.put("client_id", "" + client.clientId);
            newArgs.put("access_token", client.accessToken);
        }

        newArgs.put("model", "celapp");
        newArgs.put("view", "celapp");

        if (mode != null) {
            newArgs.put("mode", mode);

            // cache_ts comes from UpdateInfo for this mode and is left out when UpdateInfo has
            // none.
            String cacheTs = UpdateInfo.getInst().getUpdateTime(mode);

            if (cacheTs != null) {
                newArgs.put("cache_ts", cacheTs);
            }
        }

        newArgs.put("cid", "" + R.app_specific.getCid());

        // Signing must come after every field meant to be signed and before the URL entry below;
        // moving it changes which keys the hash covers.
        addAuthArgs(newArgs);

        // The endpoint is passed under a key named for the process that consumes it; for a method
        // other than GET or POST, no URL entry is added.
        if (method.equals("GET")) {
            newArgs.put("GetUrlBuilderProcess_url", "https://cms-host.example/cms_web/CelAppCMS/src/mvc/entry.php");
        } else if (method.equals("POST")) {
            newArgs.put("PostProcess_url", "https://cms-host.example/cms_web/CelAppCMS/src/mvc/entry.php");
        }

        return newArgs;
    }

    /**
     * GET wraps a text download, given 3 retries, in a GetUrlBuilderProcess; POST uses an
     * HttpPostProcess. Both parse the reply through JSONObjectResult, and any other method string
     * yields null.
     */
    private NestedProcessResult<Map<String, String>, String> buildProcess(String method) {
        NestedProcessResult<Map<String, String>, String> result = null;

        if (method.equals("GET")) {
            DownloadTextProcess downloadProcess = new DownloadTextProcess(new JSONObjectResult(null));
            downloadProcess.setRetry(3);
            result = new GetUrlBuilderProcess(downloadProcess);
        } else if (method.equals("POST")) {
            result = new HttpPostProcess(new JSONObjectResult(null));
        }

        return result;
    }

    /**
     * Runs one CMS call on the calling thread. A JSONException goes to onJsonError, any other
     * failure to onConnectError, a reply with an error key to onError, and any other reply to
     * onComplete. If a failure callback returns instead of throwing, res stays null and the method
     * returns quietly; exceptions thrown by the listener propagate to the caller.
     */
    public void request(
            String mode,
            Map<String, String> args,
            final ResponseListener listener,
            final Object state,
            String method
    ) throws Exception {
        Map<String, String> newArgs = createRequestArgs(method, mode, args);

        NestedProcessResult<Map<String, String>, String> process = buildProcess(method);

        JSONObject res = null;

        try {
            res = (JSONObject) process.process(newArgs, null);
        }catch (JSONException e) {
            listener.onJsonError(e, state);
        }catch (Exception e) {
            listener.onConnectError(e, state);
        }

        if (res == null) {
            return;
        }

        if (res.has("error")) {
            listener.onError(res, state);
        } else {
            listener.onComplete(res, state);
        }
    }

    /**
     * Runs request through an AsyncTaskHelper, with wait as its dialog and postProc as the second
     * stage. The network check only happens when both wait and context are given; with no network
     * it logs and returns without calling the listener or postProc.
     */
    public void asyncRequest(ProgressDialog wait, Context context, String mode, Map<String, String> args, ResponseListener listener, NestedProcessResult<Object, Void> postProc, Object state, String method) {
        if (wait != null && context != null && (! Utils.isNetworkAvailable(context))) {
            Log.e("CMSCOnnector", "no network", new Exception());
            return;
        }

        // AsyncTaskHelper takes a single input object, so the request parameters travel in this
        // local holder.
        class Args {
            public String mode;
            public Map<String, String> args;
            public ResponseListener listener;
            public String method;

            public Args(String mode, Map<String, String> args, ResponseListener listener, String method) {
                this.mode = mode;
                this.args = args;
                this.listener = listener;
                this.method = method;
            }
        }

        Args argsHolder = new Args(mode, args, listener, method);

        // The first stage discards its own result and passes the state it receives, state2, on to
        // request as the listener state.
        ProcessResult<Args> async = new NestedProcessResult<Args, Object>(null) {
            @Override
            protected Object workload(Args res, Object state2) throws Exception {
                CMSConnector.this.request(res.mode, res.args, res.listener, state2, res.method);
                return null;
            }
        };

        ProcessResult<Object> sync = postProc;

        AsyncTaskHelper<Args> task = new AsyncTaskHelper<Args>(async, sync);
        task.setWaitDialog(wait);
        task.setState(state);
        task.execute(argsHolder);
    }

    /**
     * Both factories return pagers that fetch from the CMS on their first page and then read from
     * the local database.
     */
    public Iterator<FanWallEntry> getFanWallEntryIterator(Context c, int mark, String hashTag, boolean hidden) {
        return new PageFanWallIterator(DBAccess.getInst(c), mark, hashTag, hidden);
    }

    public Iterator<FanWallReplyEntry> getFanWallReplyEntryIterator(Context c, String mainPostExtId, String mainPostSrc) {
        return new PageExtFanWallReplyIterator(DBAccess.getInst(c), mainPostExtId, mainPostSrc);
    }

    /**
     * Posts one fan-wall entry synchronously in mode add_to_fw. The date goes through
     * Utils.convertToCMSDateString, and hidden is sent as 1 or 0.
     */
    public void addToFanWall(String extId, String src, String extUid, String name, String comment, String pic, Date date, int mark, boolean hidden, ResponseListener listener, Object state) throws Exception {
        Map<String, String> args = new HashMap<String, String>();

        args.put("source", src);
        args.put("ext_id", extId);
        args.put("uid", extUid);
        args.put("name", name);
        args.put("comment", comment);
        args.put("pic", pic);

        String dt = Utils.convertToCMSDateString(date);

        args.put("create_time", dt);

        args.put("mark", "" + mark);
        args.put("hidden", hidden ? "1" : "0");

        getInst().request("add_to_fw", args, listener, state, "POST");
    }

    /**
     * Posts several entries in one multi_add_to_fw call. Each entry becomes a JSON object in a
     * data array, every object gets the mark argument, and the whole object is sent as one string
     * argument.
     */
    public void addToFanWall(List<FanWallEntry> list, int mark, ResponseListener listener, Object state) throws Exception {
        String uid = null;

        // uid prefers the Facebook user id, then the Twitter screen name, then the first entry's
        // ext uid. With no logged-in user and an empty list, it stays null.
        if (FacebookConnector.getInst().getMe() != null) {
            uid = FacebookConnector.getInst().getMe().getId();
        }else if (TwitterConnector.getInst().getScreenName() != null){
            uid = TwitterConnector.getInst().getScreenName();
        }

        JSONArray data = new JSONArray();

        for (FanWallEntry e : list) {
            JSONObject o = new JSONObject();

            o.put("source", e.getSrc());
            o.put("ext_id", e.getExtId());
            o.put("uid", e.getExtUid());
            o.put("name", e.getUserName());
            o.put("comment", e.getMsg());
            o.put("pic", e.getPic());

            String dt = Utils.convertToCMSDateString(e.getCreatedAt());

            o.put("create_time", dt);
            o.put("mark", mark);
            o.put("hidden", e.isHidden() ? 1 : 0);

            if (uid == null) {
                uid = e.getExtUid();
            }

            data.put(o);
        }

        JSONObject obj = new JSONObject();
        obj.put("data", data);

        Map<String, String> args = new HashMap<String, String>();

        args.put("data", obj.toString());
        args.put("uid", uid);

        getInst().request("multi_add_to_fw", args, listener, state, "POST");
    }

    /**
     * Posts one reply synchronously in mode add_to_ext_fw, linking it to its main post by ext id
     * and source.
     */
    public void addToFanWallReply(String extId, String src, String extUid, String name, String comment, String pic, Date date, String mainPostExtId, String mainPostSrc, ResponseListener listener, Object state) throws Exception {
        Map<String, String> args = new HashMap<String, String>();

        args.put("source", src);
        args.put("ext_id", extId);

        args.put("uid", extUid);
        args.put("name", name);
        args.put("comment", comment);
        args.put("pic", pic);

        String dt = Utils.convertToCMSDateString(date);

        args.put("create_time", dt);

        args.put("main_post_ext_id", mainPostExtId);
        args.put("main_post_src", mainPostSrc);

        getInst().request("add_to_ext_fw", args, listener, state, "POST");
    }

    public static CMSClient getClient() {
        return client;
    }

    /**
     * Replaces the shared client with whatever is stored. With nothing stored, the restored client
     * has id 0 and no token, so isAuth is false.
     */
    public static void restoreClient(Context context) {
        client = CMSClient.restore(context);
    }

    /**
     * Registers the logged-in user with the CMS. loginMode picks the account: FB_ONLY and
     * TWITTER_ONLY use that service; FB_PREF and ALL_OK use Facebook when fbLoggedIn and Twitter
     * otherwise; TWITTER_PREF uses Twitter when twitterLoggedIn and Facebook otherwise. For
     * Twitter, the uid is the screen name.
     */
    public synchronized void setAuthUser(Context context, boolean fbLoggedIn, boolean twitterLoggedIn, NestedProcessResult<Object, Object> postProc) throws Exception {
        // Lazy restore, so the auth check below has a client to inspect.
        if (client == null) {
            client = CMSClient.restore(context);
        }

        // Me is read before the switch but only dereferenced in the Facebook branches.
        Me me = FacebookConnector.getInst().getMe();

        String extUid = null;
        String src = null;
        String name = null;
        String pic = null;

        switch (R.app_specific.loginMode) {
            case FB_ONLY:
                extUid = me.getId();
                src = "FB";
                name = me.getName();
                pic = me.getPicture();
                break;
            case TWITTER_ONLY:
                twitter4j.User u = TwitterConnector.getInst().getUser();

                extUid = u.getScreenName();
                src = "TW";
                name = u.getName();
                pic = u.getProfileImageURL().toString();
                break;
			case FB_PREF:
			case ALL_OK:
                if (fbLoggedIn) {
                    extUid = me.getId();
                    src = "FB";
                    name = me.getName();
                    pic = me.getPicture();
                } else {
                    twitter4j.User twitterUser = TwitterConnector.getInst().getUser();

                    extUid = twitterUser.getScreenName();
                    src = "TW";
                    name = twitterUser.getName();
                    pic = twitterUser.getProfileImageURL().toString();
                }
                break;
            case TWITTER_PREF:
                if (twitterLoggedIn) {
                    twitter4j.User twitterUser = TwitterConnector.getInst().getUser();

                    extUid = twitterUser.getScreenName();
                    src = "TW";
                    name = twitterUser.getName();
                    pic = twitterUser.getProfileImageURL().toString();
                }else {
                    extUid = me.getId();
                    src = "FB";
                    name = me.getName();
                    pic = me.getPicture();
                }

                break;
        }

        // The call is skipped only when the client holds credentials and the local DB also has
        // this uid/src pair; postProc then runs at once.
        if (! client.isAuth(context, extUid, src)) {
            Map<String, String> args = new HashMap<String, String>();

            args.put("uid", extUid);
            args.put("src", src);
            args.put("name", name);
            args.put("pic", pic);


            // email and device_id are optional and are only sent when available.
            String email = Utils.getEmail(context);

            if (email != null) {
                args.put("email", email);
            }

            String deviceId = Utils.getDeviceId(context);

            if (deviceId != null) {
                args.put("device_id", deviceId);
            }

            // Holds what the callbacks need and is passed as the task state; its LoginUser starts
            // with id 0.
            class State {
                Context context;
                NestedProcessResult<Object, Object> postProc;
                LoginUser loginUser;
            }

            State authState = new State();

            authState.context = context;
            authState.postProc = postProc;
            authState.loginUser = new LoginUser(0, extUid, src);

            ProgressDialog wait = Utils.createDialog(context, "Loading...", ProgressDialog.STYLE_SPINNER);

            // The auth_fan reply carries client_id and access_token. onComplete makes them the
            // shared client, saves them and records the login user locally, so the next isAuth
            // check for this uid and source passes.
            getInst().asyncRequest(wait, context, "auth_fan", args, new DefaultResponseListener() {
                @Override
                public void onComplete(JSONObject obj, Object state) throws Exception {
                    State holder = (State) state;

                    int clientId = obj.getInt("client_id");
                    String accessToken = obj.getString("access_token");

                    client = new CMSClient(clientId, accessToken);
                    client.save(holder.context);

                    DBAccess.getInst(holder.context).addLoginUser(holder.loginUser);
                }
            }, new NestedProcessResult<Object, Void>(null) {
                @Override
                protected Void workload(Object res, Object state) throws Exception {
                    State holder = (State) state;

                    if (holder.postProc != null) {
                        holder.postProc.process(null, null);
                    }

                    return null;
                }
            }, authState, "POST");
        } else if (postProc != null) {
            postProc.process(null, null);
        }
    }

    public synchronized void unauthUser(ProgressDialog wait, Context context, final String extUid, final String src, NestedProcessResult<Object, Void> syncProc) throws Exception {
        if (client == null) {
            client = CMSClient.restore(context);
        }

        // Logging with a fresh Exception puts the caller's stack trace in the log.
        Log.e("CMSConnector", "Unauth call for " + extUid + ":" + src, new Exception());

        Map<String, String> args = new HashMap<String, String>();
        args.put("uid", extUid);
        args.put("src", src);

        class State {
            Context context;
            LoginUser loginUser;
        }

        State authState = new State();

        authState.context = context;
        authState.loginUser = new LoginUser(0, extUid, src);

        getInst().asyncRequest(wait, context, "unauth_fan", args, new DefaultResponseListener() {
            @Override
            public void onComplete(JSONObject obj, Object state) throws Exception {
                State holder = (State)state;
                // If data is missing, getString throws before anything local changes.
                String action = obj.getString("data");

                // The local login record is dropped whatever action the server returns.
                DBAccess.getInst(holder.context).removeLoginUser(holder.loginUser);

                if (action.equals("ok")) {
                    // do nothing
                } else if (action.equals("remove")) {
                    // remove resets the shared client to id 0 with no token and saves that, so
                    // isAuth is false afterwards. ok keeps the credentials, and any other value
                    // only drops the local record.
                    client = new CMSClient(0, null);
                    client.save(holder.context);
                }
            }
        }, syncProc, authState, "POST");
    }

    /**
     * Session credentials kept in the SharedPreferences file named by KEY.
     */
    public static class CMSClient {
        private static final String KEY = "CMS-session";

        private static final String CLIENT_ID = "client_id";
        private static final String TOKEN  = "access_token";

        private int clientId = 0;

        private String accessToken =  null;

        private CMSClient() {

        }

        public CMSClient(int clientId_, String accessToken_){
            clientId = clientId_;
            accessToken = accessToken_;
        }

        public static CMSClient restore(Context context) {
            SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            CMSClient restored = new CMSClient();

            restored.accessToken = savedSession.getString(TOKEN, null);
            restored.clientId = savedSession.getInt(CLIENT_ID, 0);

            return restored;
        }

        /**
         * commit writes synchronously and returns whether the write succeeded.
         */
        public boolean save(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();

            editor.putString(TOKEN, accessToken);
            editor.putInt(CLIENT_ID, clientId);

            return editor.commit();
        }

        /**
         * Credentials count only with a token and a positive id, so the 0/null values of a fresh
         * or reset client read as signed out.
         */
        public boolean isAuth() {
            return (accessToken != null && clientId > 0);
        }

        /**
         * Also requires a local LoginUser row for this uid and source, so a session saved for
         * another account still triggers auth_fan in setAuthUser.
         */
        public boolean isAuth(Context context, String extUid, String src) {
            boolean ret = isAuth();

            if (ret) {
                LoginUser u = DBAccess.getInst(context).findLoginUser(extUid, src);

                ret = (u != null);
            }

            return ret;
        }
    }

    /**
     * Callbacks for request; state is the caller's value, passed straight through.
     */
    public interface ResponseListener {
        public void onComplete(JSONObject res, Object state) throws Exception;
        public void onConnectError(Exception e, Object state) throws Exception;
        public void onError(JSONObject res, Object state) throws Exception;
        public void onNetworkError(Exception e, Object state) throws Exception;
        public void onJsonError(Exception e, Object state) throws Exception;
    }
}
