/*
 * Manages one Facebook SDK session for the app through a static instance that create sets. login
 * opens the active session for read permissions, and a status callback then fetches the current
 * user once into me and runs a success task. When the session reports an updated token, the
 * callback runs and clears the queued pending tasks, which is how getWritePermsIfNeeded resumes
 * its work after a publish-permission request. initialize also restores a token saved in shared
 * preferences, and logout clears the active session and the cached user so that a later login
 * builds a fresh session.
 */
package com.obbevia.lib.fb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FacebookSessionManager
{
    public interface PendingTask
    { void task(); }

    /**
     * Set only by create; getInst returns null before create is called.
     */
    private static FacebookSessionManager _inst = null;

    private String _appId = null;
    private List<String> _readPerms = null;
    private List<String> _writePerms = null;
    private Context _context = null;
    /**
     * Cached current user, filled by fetchMeAsync and reset by login (for an unopened session) and
     * by logout. While it is non-null, status callbacks skip the user fetch and with it their
     * success task.
     */
    private Me me = null;
    /**
     * Tasks waiting for a token update; FBStatusCallback runs them and then empties the list when
     * the state becomes OPENED_TOKEN_UPDATED.
     */
    private List<PendingTask> pendingTasks = new ArrayList<PendingTask>();

    public void addPendingTask(PendingTask task)
    {
        pendingTasks.add(task);
    }

    /**
     * Reuses an SDK session that is already active, and in that case successSyncTask is not
     * attached. Otherwise it builds a session for the app id, with a callback that fetches the
     * user and runs successSyncTask once the session opens.
     */
    private FacebookSessionManager(Context c, String appid, List<String> readperms, List<String> writeperms, final PendingTask successSyncTask)
    {
        _appId = appid;
        _readPerms = readperms;
        _writePerms = writeperms;
        _context = c;
        // Turns on request logging in the SDK's process-wide settings.
        Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);

        Session session = Session.getActiveSession();
        if (session == null)
        {
            session = new Session.Builder(c).setApplicationId(appid).build();
            FBStatusCallback cb = new FBStatusCallback(null, successSyncTask);
            session.addCallback(cb);
        }
        Session.setActiveSession(session);
    }
    public static void create(Context c, String appid, List<String> readperms, List<String> writeperms, PendingTask successSyncTask)
    {
        _inst = new FacebookSessionManager(c, appid, readperms, writeperms, successSyncTask);
    }
    public static FacebookSessionManager getInst() { return _inst; }

    /**
     * Passes activity results to the active session so that it can complete login or permission
     * dialogs; the host activity must forward its own onActivityResult here for those flows to
     * finish.
     */
    public void onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
    {
        Session session = Session.getActiveSession();
        if (session != null)
        {
            session.onActivityResult(currentActivity, requestCode, resultCode, data);
        }
    }
    public Me getMe()
    {
        return me;
    }
    /**
     * Null whenever there is no open session.
     */
    public String getAccessToken()
    {
        String token;
        if (!isSessionValid())
            token = null;
        else
        {
            Session s = Session.getActiveSession();
            token = s.getAccessToken();
        }
        return token;
    }
    public static String getPicture(String uid)
    {
        return "https://graph.facebook.com/" + uid + "/picture";
    }
    public boolean isSessionValid()
    {
        Session s = Session.getActiveSession();
        return (s != null && s.isOpened());
    }
    /**
     * Shows the optional dialog and requests the current user asynchronously. On success it stores
     * id, name, email, picture URL and city (null without a location) in me, then runs sync and
     * logs any exception sync throws. On an error it only logs, leaving me unchanged and sync
     * unrun.
     */
    private void fetchMeAsync(final Session session, final ProgressDialog wait, final PendingTask sync)
    {
        if (wait != null) wait.show();
        Request req = Request.newMeRequest(session, new Request.GraphUserCallback()
        {
            @Override
            public void onCompleted(GraphUser user, Response response)
            {
                if (wait != null) wait.hide();
                FacebookRequestError e = response.getError();
                if (e != null)
                {
                    Log.e("FacebookSessionManager", e.getErrorMessage());
                }
                else
                {
                    String id = user.getId();
                    String name = user.getName();
                    String email = (String)user.getProperty("email");
                    String pic = getPicture(id);
                    String city = null;
                    GraphLocation loc = user.getLocation();
                    if (loc != null)
                    {
                        city = loc.getCity();
                    }
                    me = new Me(id, name, email, pic, city);
                    if (sync != null)
                    {
                        try { sync.task(); }
                        catch (Exception e2) { Log.e("FacebookSessionManager", e2.getMessage(), e2); }
                    }
                }
            }
        });
        req.executeAsync();
    }
    /**
     * Restores a token saved in the "facebook-session" preferences, opening the session for
     * successSyncTask. Else, if the session has a loaded token, it logs in without an activity.
     */
    public void initialize(Activity act, PendingTask successSyncTask)
    {
        // After logout() there is no active session, and nothing to restore.
        Session session = Session.getActiveSession();
        if (session == null)
            return;
        loadAndRemoveOldSession(session, successSyncTask);
        if (session.getState() == SessionState.CREATED_TOKEN_LOADED)
        {
            login(null,null,successSyncTask);
        }
    }
    /**
     * Each call adds one more callback to the session. If the session is already open, nothing is
     * opened here, and the new callback acts only on a later state change, fetching the user and
     * running successSyncProc only while me is null.
     */
    public void login(Activity act, ProgressDialog wait, PendingTask successSyncProc)
    {
        Session session = Session.getActiveSession();
        if (session == null)
        {
            session = new Session.Builder(_context).setApplicationId(_appId).build();
            Session.setActiveSession(session);
        }
        FBStatusCallback cb = new FBStatusCallback(wait, successSyncProc);
        session.addCallback(cb);
        if (!session.isOpened())
        {
            // A session that closed without logout() leaves the user of its last log-in.
            me = null;
            Session.OpenRequest openRequest = new Session.OpenRequest(act);
            openRequest.setPermissions(_readPerms);
            // Tries single sign-on first and falls back to the SDK's login dialog.
            openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            session.openForRead(openRequest);
        }
    }
    /**
     * Only the first configured write permission is checked. With ["a","b"], a session holding
     * just "a" counts as writable. A null or empty list always gives false.
     */
    public boolean hasWritePermissions()
    {
        boolean result = false;
        if (isSessionValid())
        {
            Session session = Session.getActiveSession();
            if (_writePerms != null && _writePerms.size() > 0)
            {
                result = session.getPermissions().contains(_writePerms.get(0));
            }
        }
        return result;
    }
    private void requestWritePerms(Activity act, Session session)
    {
        Session.NewPermissionsRequest np = new Session.NewPermissionsRequest(act, _writePerms);
        session.requestNewPublishPermissions(np);
    }

    /**
     * If write permission is already held, syncProc runs at once and its exceptions propagate to
     * the caller. Otherwise syncProc is queued to run when a callback sees OPENED_TOKEN_UPDATED,
     * which follows a granted publish request.
     */
    public void getWritePermsIfNeeded(final Activity activity, ProgressDialog wait, final PendingTask syncProc) throws Exception
    {
        if (hasWritePermissions())
        {
            if (syncProc != null)
            {
                syncProc.task();
            }
        }
        else
        {
            // Queued before the permission request starts, so the token-update callback finds it.
            if (syncProc != null)
                addPendingTask(syncProc);
            if (!isSessionValid())
            {
                // With no open session, login clears me and opens the session; once the user has
                // been fetched, this task asks for the publish permissions.
                login(activity, wait, new PendingTask() {
                    @Override
                    public void task()
                    {
                        Session session = Session.getActiveSession();
                        requestWritePerms(activity, session);
                    }
                });
            }
            else
            {
                Session session = Session.getActiveSession();
                FacebookSessionManager.this.requestWritePerms(activity, session);
            }
        }
    }

    /**
     * With no active session afterwards, initialize returns at once and login builds a new
     * session.
     */
    public void logout()
    {
        Session session = Session.getActiveSession();
        if (session != null)
        {
            session.close();
            Session.setActiveSession(null);
        }
        me = null;
    }
    /**
     * Saved values are cleared before use, so a stored token is restored at most once. expires_in
     * is used as an absolute millisecond Date. Returns false when nothing was saved. Once opened,
     * successSyncTask runs as after a login.
     */
    private boolean loadAndRemoveOldSession(Session session, PendingTask successSyncTask)
    {
        SharedPreferences savedSession = _context.getSharedPreferences( "facebook-session", Context.MODE_PRIVATE);
        String accessToken = savedSession.getString("access_token", null);
        long   expiresIn   = savedSession.getLong("expires_in", 0);
        boolean result = true;
        SharedPreferences.Editor editor = _context.getSharedPreferences( "facebook-session", Context.MODE_PRIVATE).edit();
        // Clearing happens before the null check, so any saved values are wiped on the first call,
        // even when no token was stored.
        editor.clear();
        editor.commit();
        if (accessToken == null)
            result = false;
        else
        {
            // A missing expires_in reads as 0, giving new Date(0) as the expiry. The permissions
            // recorded are the configured read permissions, not any stored ones.
            AccessToken token = AccessToken.createFromExistingAccessToken(accessToken, new Date(expiresIn) , null, null, _readPerms);
            FBStatusCallback cb = new FBStatusCallback(null, successSyncTask);
            session.open(token, cb);
        }
        return result;
    }
    /**
     * Session status listener. Its done flag, checked and set under the instance lock, limits each
     * instance to one user fetch, and that fetch starts only while no user is cached.
     */
    private class FBStatusCallback implements Session.StatusCallback
    {
        ProgressDialog wait = null;
        PendingTask successSyncTask = null;
        boolean done = false;
        public FBStatusCallback(ProgressDialog wait, PendingTask successSyncTask)
        {
            this.wait = wait;
            this.successSyncTask = successSyncTask;
        }
        synchronized void doLoginStuff(Session session)
        {
            if (!done && me == null)
            {
                done = true;
                fetchMeAsync(session, wait, successSyncTask);
            }
        }
        @Override
        public void call(Session session, SessionState sessionState, Exception e)
        {
            // Every state change is logged at error level, together with the exception, which may
            // be null.
            Log.e("FacebookSessionManager", "status change to " + sessionState, e);
            if (session != null && session.isOpened())
            {
                doLoginStuff(session);
            }
            if (session != null && sessionState == SessionState.OPENED_TOKEN_UPDATED)
            {
                // The pending list is shared by all callback instances and cleared after this
                // pass. A task that throws is logged, and the remaining tasks still run.
                for (PendingTask t : pendingTasks)
                {
                    try
                    { t.task(); }
                    catch (Exception e2) { Log.e("FacebookSessionManager", e2.getMessage(), e2); }
                }
                pendingTasks.clear();
            }
        }
    }
}
