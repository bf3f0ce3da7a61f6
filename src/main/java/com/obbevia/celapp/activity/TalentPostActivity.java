/*
 * Form for submitting a golf talent entry with a video link. The submit button first requires a
 * login, then checks the fields in order and toasts about the first bad one. When all pass it
 * sends "post_talent" with the field values, stores the returned video in the database, then
 * toasts and clears the form. The other button opens VideoListActivity with tag "talent".
 */
package com.obbevia.celapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbevia.celapp.utils.ConvertJSONToLocal;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.SocialPostHelper;
import com.obbevia.celapp.utils.cms.CMSConnector;
import com.obbevia.celapp.utils.cms.DefaultResponseListener;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.MusicOrVideo;
import com.obbevia.celapp.utils.fb.FacebookConnector;
import com.obbevia.celapp.utils.process.NestedProcessResult;
import com.obbevia.celapp.utils.twitter.TwitterConnector;
import com.obbevia.lib.fb.Me;
import com.obbevia.lib.utils.Utils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TalentPostActivity extends ActivityWithFooter {
	/**
	 * Checks run in this order: video link, name, recommender, club, age. Handicap and start year
	 * are sent even when empty.
	 */
	View.OnClickListener submit = new View.OnClickListener() {
		public void onClick(View v) {
			// On failure checkAuth has already shown the login message, so nothing more happens.
			if(checkAuth()) {
				final EditText nameE = (EditText)findViewById(R.id.contact_name);
				final EditText recoE = (EditText)findViewById(R.id.recommended_by);
				final EditText handicapE = (EditText)findViewById(R.id.handicap);
				final EditText clubE = (EditText)findViewById(R.id.club);
				final EditText ageE = (EditText)findViewById(R.id.age);
				final EditText startedE = (EditText)findViewById(R.id.started_golf);
				final EditText videoE = (EditText)findViewById(R.id.video);

				final String name = nameE.getText().toString();	
				final String reco = recoE.getText().toString();
				final String handicap = handicapE.getText().toString();
				final String club = clubE.getText().toString();
				final String age = ageE.getText().toString();
				final String started = startedE.getText().toString();
				final String video = videoE.getText().toString();

				if(!verifyYoutubeVideoUrl(video)) {
					showMsgAndFocus(videoE, "Please provide a valid youtube link for the player (eg - http://www.youtube.com/watch?v=pGi6IVVNRY0");
				}
				else if(!verifyNotEmpty(name)) {
					showMsgAndFocus(nameE, "Please provide player's name");
				}
				else if(!verifyNotEmpty(reco)) {
					showMsgAndFocus(recoE, "Please provide recommending golfer's name");
				}
				else if(!verifyNotEmpty(club)) {
					showMsgAndFocus(clubE, "Please provide player's club");
				}
				else if(!verifyNotEmpty(age)) {
					showMsgAndFocus(ageE, "Please provide player's age. Approx age would do.");
				}
				else {
					ProgressDialog _progress = Utils.createDialog(TalentPostActivity.this, "Loading...",
		                ProgressDialog.STYLE_SPINNER);

					Map<String, String> args = new HashMap<String, String>();
					args.put("name", name);
					args.put("reco", reco);
					args.put("handicap", handicap);
					args.put("club", club);
					args.put("age", age);
					args.put("started", started);
					args.put("video", video);

					CMSConnector.getInst().asyncRequest(_progress, TalentPostActivity.this,
						"post_talent", args, new DefaultResponseListener() {
							@Override
							public void onComplete(JSONObject obj, Object state)
								throws Exception {
								// The response's "data" object becomes a video row saved locally.
								JSONObject data = obj.getJSONObject("data");
								MusicOrVideo uploaded = ConvertJSONToLocal.toVideo(data);
								DBAccess dba = DBAccess.getInst(getApplicationContext());
								dba.addVideo(uploaded);
							}
						}, new NestedProcessResult<Object, Void>(null) {
							@Override
							protected Void workload(Object res, Object state)
								throws Exception {
								Utils.showToast("Talent video uploaded", Toast.LENGTH_LONG);
								nameE.setText("");
								recoE.setText("");
								handicapE.setText("");
								clubE.setText("");
								ageE.setText("");
								startedE.setText("");
								videoE.setText("");
								return null;
							}
						}, null, "GET");
				}
			}
		}
	};

	View.OnClickListener list = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle b = new Bundle();
			b.putString("tag_name", "talent");
			launchActivity(VideoListActivity.class, false, b);
		}
	};

	private boolean verifyYoutubeVideoUrl(String url) {
		try {
			URL u = new URL(url);
			if(u.getHost().contains("youtube")) {
				return true;
			}
		}
		catch (Exception e) {
			Log.e(TalentPostActivity.class.getSimpleName(), e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Only the exact empty string fails, so " " passes; it expects non-null text, which
	 * getText().toString() supplies.
	 */
	private boolean verifyNotEmpty(String text) {
		return !text.equals("");
	}

	/**
	 * Facebook counts as logged in when getMe returns non-null; SocialPostHelper decides from the
	 * app's loginMode whether the two login states are enough.
	 */
	private boolean checkAuth() {
		boolean fbLoggedIn = false;
		Me me = FacebookConnector.getInst().getMe();
		if(me != null) {
			fbLoggedIn = true;
		}

		boolean twitterLoggedIn = TwitterConnector.getInst().isLoggedIn(); 

		if(!SocialPostHelper.checkAuth(R.app_specific.loginMode,
			fbLoggedIn, twitterLoggedIn)) {
			showLoginMsg("To post this message");
			return false;
		}

		return true;
	}

	/**
	 * The keyboard is forced visible only when the field took focus; the toast shows either way.
	 */
	private void showMsgAndFocus(EditText field, String msg) {
		boolean gotFocus = field.requestFocus();
		if(gotFocus) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		Utils.showToast(msg, Toast.LENGTH_LONG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_video);

		ImageView submitBtn = (ImageView)findViewById(R.id.btn_talent_submit);
		ImageView listBtn = (ImageView)findViewById(R.id.btn_prev_entries);
		submitBtn.setOnClickListener(submit);
		listBtn.setOnClickListener(list);
	}
}
