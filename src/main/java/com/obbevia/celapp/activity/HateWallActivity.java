/*
 * A FanWallActivity variant that uses the hate_wall layout and mark 1, sets a red "Hate Wall"
 * heading, and supplies its own share texts for Facebook and Twitter.
 */
package com.obbevia.celapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;

public class HateWallActivity extends FanWallActivity
{
	@Override
	public int getFanWallContentView() {
		return R.layout.hate_wall;
	};

	@Override
	public int getMark() {
		return 1;
	}
	
	@Override
	public String getFBPostMessage(String msg) {
		String link = "http://cms-host.example/cms_web/CelAppCMS/src/admin/magazine.php?cid="
			+R.app_specific.getCid()+"&item=fw&mark=1";
		// The msg argument is not used; the post text is fixed apart from the celebrity name.
		return "I just gave "+R.app_specific.CELEB_NAME+ " a piece of my mind on his Mobile Application";
	}

	@Override
	public String getTwitterPostMessage(String msg, String extUid, String hashTag) {
		return "I just gave "+ R.app_specific.CELEB_NAME +
		" a piece of my mind on his Mobile Application via @appmaker " + hashTag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TextView header = (TextView)findViewById(R.id.moreCategory);
		header.setText("Hate Wall");
		header.setTextColor(Color.RED);
	}
}
