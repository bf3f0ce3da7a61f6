/*
 * Lets the user pick contacts that have email addresses and send them invites through the CMS.
 * Contacts are read in a background task, merged with friends already in the database, and indexed
 * in a Dictionary so the search box can filter by name prefix. The adapter tracks selected
 * positions. The invite button maps those positions to Friends, posts their emails as
 * "send_invite", marks those not reported as failed as invited, and shows a summary dialog. The
 * select-all checkbox switches between selecting every not-yet-invited friend and restoring the
 * earlier selection.
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obbevia.celapp.adapter.InviteAdapter;
import com.obbevia.celapp.utils.Dictionary;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Friend;
import com.obbevia.celapp.utils.process.AsyncTaskHelper;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.lib.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteActivity extends ListActivityWithFooter implements View.OnClickListener
{
	private InviteAdapter adapter = null;
	private DBAccess dba = null;
	private EditText search = null;
	private Dictionary<Friend> dict = null;
	/**
	 * completeList holds every loaded contact, and currentList holds what the search currently
	 * shows.
	 */
	private List<Friend> completeList = null;
	private List<Friend> currentList = null;

	private TextWatcher searchWatcher = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// An empty query restores the full list. completeList is null until loading finishes,
			// and in that case the adapter is left untouched.
			if (s.length() == 0)
			{
				currentList = completeList;
				if (completeList != null)
					adapter.setItems(completeList);
			}
			else
			{
				// Any non-empty text is looked up in dict by prefix, and the matches replace the
				// adapter's items.
				List<Friend> list = dict.matchPrefix(s.toString());
				currentList = list;
				adapter.setItems(list);
			}
		}
	};

	private void fetchFriendList(List<Friend> list)
	{
		String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.DATA, };

		// Existing friends are keyed by email, so a contact already stored keeps its Friend
		// object, including its invited state, instead of being inserted again.
		List<Friend> existing = dba.getFriendList();
		Map<String, Friend> existingMap = new HashMap<String, Friend>();

		for (Friend f : existing)
		{
			existingMap.put(f.getEmail(), f);
		}

		ContentResolver cr = getContentResolver();
		// The query returns one row per email address, sorted by display name, so a contact with
		// two addresses produces two Friends with the same name.
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, null, null,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC");

		if (cursor != null)
		{
			int displayNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
			int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

			while (cursor.moveToNext())
			{
				String displayName = cursor.getString(displayNameIndex);
				String address = cursor.getString(emailIndex);
				Friend f = existingMap.get(address);

				// An unknown address gets a new Friend that is stored immediately, while a known
				// one is reused. In both cases the name is refreshed from the contact.
				if (f == null)
				{
					f = new Friend(address);
					dba.addFriend(f);
				}
				
				f.setName(displayName);
				dict.add(displayName, f);
				list.add(f);
			}

			cursor.close();
		}
	}

	private void populateFriendList()
	{
		List<Friend> list = new ArrayList<Friend>();
		// The first step runs fetchFriendList and fills the list passed as state, and the second
		// step hands that list to the adapter. Both steps receive the same list through setState
		// below.
		AsyncTaskHelper<Void> task = new AsyncTaskHelper<Void>(new NestedProcessResult<Void, Object>(null)
		{
			@SuppressWarnings("unchecked")
			@Override
			protected Object workload(Void res, Object state) throws Exception
			{
				List<Friend> list = (List<Friend>) state;
				fetchFriendList(list);
				completeList = list;
				currentList = list;
				return null;
			}
		}, new NestedProcessResult<Object, Object>(null)
		{
			@SuppressWarnings("unchecked")
			@Override
			protected Object workload(Object res, Object state) throws Exception
			{
				List<Friend> list = (List<Friend>) state;
				adapter.setItems(list);
				return null;
			}
		});

		ProgressDialog wait = Utils.createDialog(this, "Loading...", ProgressDialog.STYLE_SPINNER);
		task.setState(list);
		task.setWaitDialog(wait);
		task.execute((Void) null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.invite_list);

			search = (EditText) findViewById(R.id.invite_search);
			search.addTextChangedListener(searchWatcher);
			dict = new Dictionary<Friend>();

			dba = DBAccess.getInst(getApplicationContext());
			
			
			List<Friend> list = new ArrayList<Friend>();

			adapter = new InviteAdapter(this, list, R.layout.invite_row);

			setListAdapter(adapter);

			TextView header = (TextView) findViewById(R.id.moreCategory);
			header.setText("Invite Friends");

			populateFriendList();
			// selected_all is looked up as a plain View here, but onClick casts it to CheckBox.
			View s = findViewById(R.id.selected_all);
			s.setOnClickListener(this);
			
			invite = (Button) findViewById(R.id.invite);
			
			invite.setOnClickListener(this);
		}
		catch (Exception e)
		{
			Log.e("Invite", e.getMessage(), e);
		}

		// This runs outside the try block, so it is reached even when the setup above failed.
		TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();

		TabHost.TabSpec spec1 = tabHost.newTabSpec("Tab 1");
		spec1.setContent(R.id.tab1);
		spec1.setIndicator("", getResources().getDrawable(R.drawable.mail_medium));

		TabHost.TabSpec spec2 = tabHost.newTabSpec("Tab 2");
		spec2.setContent(R.id.tab1);
		spec2.setIndicator("", getResources().getDrawable(R.drawable.fb_medium));

		TabHost.TabSpec spec3 = tabHost.newTabSpec("Tab 3");
		spec3.setContent(R.id.tab1);
		spec3.setIndicator("", getResources().getDrawable(R.drawable.twitter_medium));

		tabHost.addTab(spec1);
		
		initTabsAppearance(tabHost.getTabWidget());
	}

	private void initTabsAppearance(TabWidget tabWidget) {
	}

	private void sendInvite(List<Friend> selected) throws Exception
	{
		JSONObject data = new JSONObject();
		JSONArray emails = new JSONArray();
		final Map<String, Friend> emailToFriend = new HashMap<String, Friend>();

		for (Friend f : selected)
		{
			emails.put(f.getEmail());
			emailToFriend.put(f.getEmail(), f);
		}

		data.put("targets", emails);

		Map<String, String> args = new HashMap<String, String>();
		args.put("data", data.toString());

		// A local holder that carries counts from the response to the final dialog. It is passed
		// as the request state, so the listener and the follow-up process share the same object.
		class State {
			int passCnt = 0;
			int failCnt = 0;
			int points = 0;
			Map<String, Friend> emailToFriend = null;
			
			@Override
			public String toString()
			{
				// Builds the dialog text. The points sentence appears only when points > 0 and
				// hasPoints is true, and the failure sentence only when failCnt > 0, so the text
				// can be empty. For example, points 5 and failCnt 2 produce both sentences.
				String s = "";
				if( points > 0 && R.app_specific.hasPoints ) {
					s += "Congratulations. You earned "+points+" points. ";
				}
				if( failCnt > 0 )
					s += "Invite could not be sent to "+failCnt+" persons.";
				return s;
			}
		};
		
		State state = new State();
		state.emailToFriend = emailToFriend;
		
		ProgressDialog wait = Utils.createDialog(this, "Sending...", ProgressDialog.STYLE_SPINNER);
		CMSConnector.getInst().asyncRequest(wait, this, "send_invite", args,
				new DefaultResponseListener()
				{
					@Override
					public void onComplete(JSONObject obj, Object state) throws Exception
					{
						State s = (State) state;
						Map<String, Friend> emailToFriend = s.emailToFriend;
						JSONObject data = obj.getJSONObject("data");

						// Failed addresses are removed from emailToFriend, so only the rest are
						// marked invited. Removing an address that is not in the map does nothing.
						s.failCnt = data.getInt("fail_cnt");
						if (s.failCnt > 0)
						{
							JSONArray failEmails = data.getJSONArray("data");
							for (int i = 0; i < failEmails.length(); i++)
							{
								String email = failEmails.getString(i);
								emailToFriend.remove(email);
							}
						}

						s.passCnt = data.getInt("pass_cnt");
						s.points = data.getInt("points");
						// Every remaining Friend is flagged as invited and saved, and select-all
						// later skips flagged friends.
						for (String email : emailToFriend.keySet())
						{
							Friend f = emailToFriend.get(email);
							f.setInvited(true);
							dba.updateFriend(f);
						}
					}
				}, new NestedProcessResult<Object, Void>(null) {
						@Override
						protected Void workload(Object res, Object state) throws Exception {
							State s = (State) state;
							// removeDialog before showDialog discards any cached dialog instance,
							// so the new message bundle is used.
							Bundle b = new Bundle();
							b.putString("msg", s.toString());
							removeDialog(DIALOG_SHOW_MSG);
							showDialog(DIALOG_SHOW_MSG, b);
							return null;
						}
					}, state, "POST");
	}

	/**
	 * oldSelected is the selection saved when select-all was checked, restored when it is
	 * unchecked. It is null until the first check.
	 */
	private Set<Integer> oldSelected = null;
	private Button invite = null;
	
	public void onClick(View v)
	{
		if (invite == v)
		{
			// The positions index adapter.getItems(), which is the currently filtered list, so
			// they refer to what the search shows.
			Set<Integer> selected = adapter.getSelected();
			List<Friend> list = new ArrayList<Friend>();
			List<Friend> items = adapter.getItems();

			for (int pos : selected)
			{
				Friend f = items.get(pos);
				list.add(f);
			}
			
			try {
				sendInvite(list);
			} catch( Exception e ) {
				Log.e("SendInvite", e.getMessage(), e);
			}
			return;
		}
		
		CheckBox all = (CheckBox) findViewById(R.id.selected_all);
		List<Friend> items = adapter.getItems();
		Set<Integer> selected = adapter.getSelected();
		Set<Integer> newSelected;

		// The click has already toggled the checkbox, so isChecked reports the new state. Checking
		// selects every position whose Friend is not invited; for items [invited, new, new] that
		// gives {1, 2}.
		if (all.isChecked())
		{
			all.setChecked(true);
			oldSelected = selected;
			newSelected = new HashSet<Integer>();
			int i = -1;

			for (Friend f : items)
			{
				i++;
				if (!f.isInvited())
					newSelected.add(i);
			}
		}
		else
		{
			all.setChecked(false);
			// Unchecking restores the saved set, which is null if select-all was never checked.
			newSelected = oldSelected;
		}

		adapter.setSelected(newSelected);
	}
}
