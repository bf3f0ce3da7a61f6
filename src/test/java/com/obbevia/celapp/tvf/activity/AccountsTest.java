/*
 * Robolectric tests of Facebook and Twitter sign-in, fan points, feedback mail and e-mail invites,
 * all driven from the accounts screen and checked against the rows the server stores. Helpers open
 * the screen through the More screen, play the host's part for the Twitter browser and the
 * Contacts provider, and read the message dialog. They also search the server's fan and invite
 * rows while holding its lock. Invites earn 10 points per address the server accepts, as the
 * expected messages show.
 */
package com.obbevia.celapp.tvf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obbevia.celapp.activity.AccountsActivity;
import com.obbevia.celapp.activity.InviteActivity;
import com.obbevia.celapp.activity.WebActivity;
import com.facebook.Session;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.utils.twitter.TwitterConnector;
import com.obbevia.lib.fb.FacebookSessionManager;
import com.obbevia.lib.fb.Me;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.Server;

/**
 * Accounts, on the accounts screen opened from the More screen's "My Profile" item, against the
 * replacement server.
 */
public class AccountsTest extends AppTestBase {

	@Test
	public void facebookLogInAndOut() {
		AccountsActivity a = openAccounts();
		logInWithFacebook(a);
		assertEquals("Connected To fan@example.com", text(a, R.id.fb_email));
		assertEquals(View.VISIBLE, a.findViewById(R.id.signout_fb_main).getVisibility());
		Me me = FacebookConnector.getInst().getMe();
		// The stand-in session knows only a token: the rest is the server's /me.
		assertEquals("100001", me.getId());
		assertEquals("Local Fan", me.getName());
		// Logging in also stores a fan on the server under the Facebook id.
		assertEquals("Local Fan", fan("100001", "FB").get("name"));
		click(a.findViewById(R.id.signout_btn));
		assertEquals("Connect To Facebook", text(a, R.id.fb_email));
		assertNull(FacebookConnector.getInst().getMe());
		// The invite button hides once the log-out has finished in the background.
		waitFor(() -> a.findViewById(R.id.invite).getVisibility() == View.GONE);
		// After the log-out no fan on the server has that login any more.
		assertNull(fan("100001", "FB"));
	}

	@Test
	public void homeStartsAgainAfterAFacebookLogOut() {
		AccountsActivity a = openAccounts();
		logInWithFacebook(a);
		click(a.findViewById(R.id.signout_btn));
		// Android makes home anew in the same process, as when the phone is turned.
		launch(TVFMainActivity.class, new Intent(a, TVFMainActivity.class));
		// The new home does not log the user back in.
		assertNull(FacebookConnector.getInst().getMe());
		assertEquals("Connect To Facebook", text(launch(AccountsActivity.class, a.getIntent()), R.id.fb_email));
	}

	@Test
	public void aSavedFacebookTokenAndASessionThatClosedLogInAgain() throws Exception {
		// A token saved by an earlier version of the app: the session opens with it for the start's task.
		RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", 0).edit()
				.putString("access_token", "local-fb-user-token").putLong("expires_in", Long.MAX_VALUE).commit();
		// One-element flags, since lambdas may only capture effectively final locals.
		boolean[] ran = {false, false};
		// The runnable marks the end of initialize's start-up task.
		FacebookSessionManager.getInst().initialize(null, () -> ran[0] = true);
		waitFor(() -> ran[0]);
		assertEquals("100001", FacebookConnector.getInst().getMe().getId());
		// The session closes without a log-out, as when its token expires; a post then logs in again.
		Session.getActiveSession().close();
		FacebookConnector.getInst().getWritePermsIfNeeded(null, new NestedProcessResult<Object, Object>(null) {
			@Override
			protected Object workload(Object res, Object state) {
				// Runs once write permissions are in hand.
				return ran[1] = true;
			}
		});
		waitFor(() -> ran[1]);
		assertTrue(FacebookConnector.getInst().hasWritePermissions());
	}

	@Test
	public void twitterLogInAndOut() {
		AccountsActivity a = openAccounts();
		// A null verifier means the one the server issued for the token.
		twitterBrowser(a, null);
		waitFor(() -> text(a, R.id.twitter_handle).equals("Connected To @localfan"));
		waitFor(() -> a.findViewById(R.id.invite).getVisibility() == View.VISIBLE);
		// The server stores a fan under the Twitter handle.
		assertEquals("Local Fan", fan("localfan", "TW").get("name"));
		click(a.findViewById(R.id.signout_twitter_btn));
		assertEquals("Connect To Twitter", text(a, R.id.twitter_handle));
		waitFor(() -> a.findViewById(R.id.invite).getVisibility() == View.GONE);
		assertNull(fan("localfan", "TW"));
		assertFalse(TwitterConnector.getInst().isLoggedIn());
	}

	@Test
	public void twitterLogInWithAVerifierTheServerRefuses() {
		AccountsActivity a = openAccounts();
		// The server refuses this verifier, so no login follows.
		twitterBrowser(a, "not-the-verifier");
		assertFalse(TwitterConnector.getInst().isLoggedIn());
		assertEquals("Connect To Twitter", text(a, R.id.twitter_handle));
		assertEquals(View.GONE, a.findViewById(R.id.signout_twitter_main).getVisibility());
	}

	@Test
	public void fanPointsAreFetchedWhenTheScreenOpens() {
		AccountsActivity a = openAccounts();
		logInWithFacebook(a);
		// Points right after log-in.
		assertPoints(a);
		contacts("Kiran Fan", "kiran@example.com");
		// Inviting one accepted address earns points, and the second check sees the raised total.
		InviteActivity invite = openInvite(a, 1);
		click(invite.findViewById(R.id.selected_all));
		click(invite.findViewById(R.id.invite));
		// Waits for the invite result before the points are read again.
		message();
		assertPoints(a);
	}

	/** The points the server holds for the fan show on a new profile screen: each category, then the total. */
	private static void assertPoints(AccountsActivity a) {
		StringBuilder expected = new StringBuilder();
		int total = 0;
		// The lock keeps the fan's rows steady while they are read.
		synchronized (server) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) fan("100001", "FB").get("points")).entrySet()) {
				// Entries are joined as "key: value" with " | " in the map's own order, which the
				// screen must match.
				expected.append(expected.length() == 0 ? "" : " | ").append(e.getKey() + ": " + e.getValue());
				// Server.num turns a stored value into a number for the total.
				total += Server.num(e.getValue());
			}
		}
		// A new screen, since points are fetched when the screen opens.
		AccountsActivity again = launch(AccountsActivity.class, a.getIntent());
		String totalLine = "Total Fan Points: " + total;
		waitFor(() -> text(again, R.id.fan_stats).equals(expected.toString()) && text(again, R.id.fan_total_stats).equals(totalLine));
	}

	@Test
	public void feedbackGoesOutAsMail() {
		AccountsActivity a = openAccounts();
		EditText box = a.findViewById(R.id.fanwall_text);
		box.setText("Great app");
		// The editor's send action sends the feedback.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@examplesoft.example", mail.getDataString());
		assertEquals("Feedback To Examplesoft From The Star's Application", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Great app", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		// The box is cleared once the mail is started.
		assertEquals("", box.getText().toString());
	}

	@Test
	public void inviteFriendsByEmailAndSeeWhoWasInvited() {
		AccountsActivity a = openAccounts();
		logInWithFacebook(a);
		contacts("Asha Fan", "asha@example.com", "Meera Fan", "meera@example.com");
		InviteActivity invite = openInvite(a, 2);
		click(invite.findViewById(R.id.selected_all));
		click(invite.findViewById(R.id.invite));
		// Two accepted addresses at 10 points each.
		assertEquals("Congratulations. You earned 20 points. ", message());
		Object fanId = fan("100001", "FB").get("id");
		// The server records the fan's id as the inviter of each address.
		assertEquals(fanId, invitedBy("asha@example.com"));
		assertEquals(fanId, invitedBy("meera@example.com"));
		// The same rows again for the next screen's query.
		contacts("Asha Fan", "asha@example.com", "Meera Fan", "meera@example.com");
		InviteActivity again = openInvite(a, 2);
		for (int i = 0; i < 2; i++)
			assertRow(again, i, i == 0 ? "asha@example.com" : "meera@example.com", true);
	}

	@Test
	public void inviteAnEmptyListAndAnAddressTheServerRefuses() {
		AccountsActivity a = openAccounts();
		logInWithFacebook(a);
		contacts();
		InviteActivity empty = openInvite(a, 0);
		// An empty list still shows the message dialog, with no text.
		click(empty.findViewById(R.id.invite));
		assertEquals("", message());
		contacts("No Address", "no-address", "Ravi Fan", "ravi@example.com");
		InviteActivity invite = openInvite(a, 2);
		click(invite.findViewById(R.id.selected_all));
		click(invite.findViewById(R.id.invite));
		// One accepted address gives 10 points; the refused address is counted as not sent.
		assertEquals("Congratulations. You earned 10 points. Invite could not be sent to 1 persons.", message());
		// No invite row was stored for the refused address.
		assertNull(invitedBy("no-address"));
		contacts("No Address", "no-address", "Ravi Fan", "ravi@example.com");
		InviteActivity again = openInvite(a, 2);
		// The refused address stays selectable.
		assertRow(again, 0, "no-address", false);
		assertRow(again, 1, "ravi@example.com", true);
	}

	@Test
	public void twoInvitesOnOneScreenShowTheirOwnResults() {
		AccountsActivity a = openAccounts();
		logInWithFacebook(a);
		contacts("Kiran Fan", "kiran@example.com", "No Address", "no-address", "Lata Fan", "lata@example.com", "Dev Fan",
				"dev@example.com");
		InviteActivity invite = openInvite(a, 4);
		// Checks only the first row's box.
		click(invite.getListAdapter().getView(0, null, invite.getListView()).findViewById(R.id.contact_select));
		click(invite.findViewById(R.id.invite));
		assertEquals("Congratulations. You earned 10 points. ", message());
		// Closes the first result before the second invite.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dismiss_btn));
		click(invite.findViewById(R.id.selected_all));
		click(invite.findViewById(R.id.invite));
		// Four rows with the first already invited: two new accepted addresses give 20 points, and
		// the refused one is the single failure.
		assertEquals("Congratulations. You earned 20 points. Invite could not be sent to 1 persons.", message());
	}

	/** The More screen from the menu's More item, then its "My Profile" item. */
	private static AccountsActivity openAccounts() {
		// The menu manager names the More screen's class; asSubclass checks it is an Activity.
		Class<? extends Activity> more = com.obbevia.celapp.utils.R.app_specific.menuManager.getMore().asSubclass(Activity.class);
		Activity m = launch(more, new Intent(RuntimeEnvironment.getApplication(), more));
		click(m.findViewById(R.id.l_accounts));
		return follow(m, AccountsActivity.class);
	}

	private static void logInWithFacebook(AccountsActivity a) {
		click(a.findViewById(R.id.fb_email));
		waitFor(() -> a.findViewById(R.id.invite).getVisibility() == View.VISIBLE);
	}

	/**
	 * Taps the Twitter row; then the browser's part, the host's: the sign-in page hands the callback
	 * URL with its verifier (or the given one) to WebActivity's client, as the WebView would.
	 */
	private static void twitterBrowser(AccountsActivity a, String verifier) {
		click(a.findViewById(R.id.twitter_handle));
		WebActivity web = follow(a, WebActivity.class);
		WebView view = web.findViewById(R.id.web_engine);
		// The token from the sign-in URL the screen loaded into the WebView.
		String token = Uri.parse(shadowOf(view).getLastLoadedUrl()).getQueryParameter("oauth_token");
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, TwitterConnector.CALLBACK_URL + "?oauth_token=" + token
				+ "&oauth_verifier=" + (verifier != null ? verifier : server.verifierFor(token)));
		assertTrue(web.isFinishing());
		// Hands WebActivity's result back to the accounts screen, as Android would.
		shadowOf(a).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		// Runs the work the result posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's Contacts provider: e-mail rows of display name and address. */
	private static void contacts(String... nameAndAddress) {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA));
		// Name and address come in pairs; an odd last value is dropped.
		Object[][] rows = new Object[nameAndAddress.length / 2][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new Object[] { nameAndAddress[2 * i], nameAndAddress[2 * i + 1] };
		c.setResults(rows);
		// Queries of the e-mail content URI now return these rows.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI, c);
	}

	private static InviteActivity openInvite(AccountsActivity a, int rows) {
		click(a.findViewById(R.id.invite));
		InviteActivity invite = follow(a, InviteActivity.class);
		// The contact list is ready once the loading dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(rows, invite.getListAdapter().getCount());
		return invite;
	}

	private static void assertRow(InviteActivity invite, int pos, String email, boolean invited) {
		View row = invite.getListAdapter().getView(pos, null, invite.getListView());
		assertEquals(email, text(row, R.id.contact_email));
		CheckBox cb = row.findViewById(R.id.contact_select);
		// Invited means checked and disabled; a box checked but still enabled counts as not
		// invited.
		assertEquals(invited, cb.isChecked() && !cb.isEnabled());
	}

	/** The text of the message dialog the screen shows next. */
	private static String message() {
		// Waits for a dialog that has a message view, since other dialogs come first.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.alert_msg)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The server's fan that has this log-in, or null. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> fan(String uid, String src) {
		synchronized (server) {
			// A fan matches when any of its logins has both the uid and the source.
			for (Map<String, Object> f : server.cms.rows("fans"))
				for (Map<String, Object> l : (List<Map<String, Object>>) f.get("logins"))
					if (uid.equals(l.get("uid")) && src.equals(l.get("src")))
						return f;
			return null;
		}
	}

	/** The client_id the server stored with an invite to this address, or null. */
	private static Object invitedBy(String email) {
		synchronized (server) {
			// The first invite row for the address decides.
			for (Map<String, Object> i : server.cms.rows("invites"))
				if (email.equals(i.get("email")))
					return i.get("client_id");
			return null;
		}
	}
}
