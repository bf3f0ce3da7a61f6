/*
 * Builds the links screen. onCreate looks up ten tappable panels in the links layout, dims each
 * panel's background and registers this activity as click listener on the panel and on its direct
 * children. onClick maps the tapped view, or the panel that directly contains it, to a title and a
 * target address, then opens WebActivity with them as the "header" and "url" extras. Panels
 * missing from the layout stay null and are skipped.
 */
package com.obbevia.celapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;

public class LinksActivity extends ActivityWithFooter implements View.OnClickListener {
	private RelativeLayout  facebook = null;
	private RelativeLayout youtube = null;
	private RelativeLayout blog = null;
	private RelativeLayout ibn7 = null;
	private RelativeLayout twitter = null;
	private RelativeLayout mtv = null;
	private RelativeLayout web1 = null;
	private RelativeLayout web2 = null;
	private RelativeLayout web3 = null;
	private RelativeLayout blot = null;
	
	/**
	 * Registers the panel and only its immediate children, matching onClick, which recognises a
	 * tap only on the panel itself or on a view whose direct parent is the panel; a view nested
	 * two levels down gets no listener here.
	 */
	private void setClickListenerOnChildren(RelativeLayout rl) {
		rl.setOnClickListener(this);
		int cnt = rl.getChildCount();

		for (int i = 0; i < cnt; i++) {
			View v = rl.getChildAt(i);
			v.setOnClickListener(this);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.links);
		
		// The header label is optional in the layout; when present it is overwritten with the
		// fixed title.
		TextView header = (TextView) findViewById(R.id.moreCategory);

		if (header != null) {
			header.setText("Links");
		}
		
		// Each panel gets the same three steps: find it, set its background alpha to 150 out of
		// 255 (about 59% opaque, so the backdrop shows through), and wire its clicks. A layout
		// without one of these ids leaves that field null, and onClick's comparisons against it
		// then never match.
		facebook = (RelativeLayout) findViewById(R.id.l_facebook);
		if (facebook != null) {
			facebook.getBackground().setAlpha(150);
			setClickListenerOnChildren(facebook);
		}
		
		twitter = (RelativeLayout) findViewById(R.id.l_twitter);
		if (twitter != null) {
			twitter.getBackground().setAlpha(150);
			setClickListenerOnChildren(twitter);
		}
		
		youtube = (RelativeLayout) findViewById(R.id.l_youtube);
		if (youtube != null) {
			youtube.getBackground().setAlpha(150);
			setClickListenerOnChildren(youtube);
		}
		
		blog = (RelativeLayout) findViewById(R.id.l_blog);
		if (blog != null) {
			blog.getBackground().setAlpha(150);
			setClickListenerOnChildren(blog);
		}
		
		ibn7 = (RelativeLayout) findViewById(R.id.l_ibn7);
		if (ibn7 != null) {
			ibn7.getBackground().setAlpha(150);
			setClickListenerOnChildren(ibn7);
		}
		
		mtv = (RelativeLayout) findViewById(R.id.l_mtv);
		if (mtv != null) {
			mtv.getBackground().setAlpha(150);
			setClickListenerOnChildren(mtv);
		}
		
		web1 = (RelativeLayout) findViewById(R.id.l_web1);
		if (web1 != null) {
			web1.getBackground().setAlpha(150);
			setClickListenerOnChildren(web1);
		}
		
		web2 = (RelativeLayout) findViewById(R.id.l_web2);
		if (web2 != null) {
			web2.getBackground().setAlpha(150);
			setClickListenerOnChildren(web2);
		}
		
		web3 = (RelativeLayout) findViewById(R.id.l_web3);
		if (web3 != null) {
			web3.getBackground().setAlpha(150);
			setClickListenerOnChildren(web3);
		}
		
		blot = (RelativeLayout) findViewById(R.id.l_blot);
		if (blot != null) {
			blot.getBackground().setAlpha(150);
			setClickListenerOnChildren(blot);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Branches are tested in order and the first match wins; because each panel is a distinct
		// view, the order never changes which branch runs. A tap on a child of a panel, such as
		// its icon, matches through getParent(). Every branch starts WebActivity with the same two
		// extras, so adding a link takes a panel id, a field, a block in onCreate and a branch
		// here.
		if (v == facebook || v.getParent() == facebook) {
			Intent i = new Intent(this, WebActivity.class);
			
			i.putExtra("header", "Facebook");
			i.putExtra("url", R.app_specific.Links.FB_LINK);
			
			startActivity(i);
		}
		else if (v == twitter || v.getParent() == twitter) {
			Intent i = new Intent(this, WebActivity.class);
			
			i.putExtra("header", "Twitter");
			i.putExtra("url", R.app_specific.Links.TWITTER_LINK);
			
			startActivity(i);
		}
		else if (v == blog || v.getParent() == blog) {
			Intent i = new Intent(this, WebActivity.class);
			
			i.putExtra("header", "Blogs");
			i.putExtra("url", "http://khabar.ibnlive.in.com/blogs/author/33.html");
			
			startActivity(i);
		}
		else if (v == ibn7 || v.getParent() == ibn7) {
			Intent i = new Intent(this, WebActivity.class);
			
			i.putExtra("header", "IBN7");
			i.putExtra("url", "http://khabar.ibnlive.in.com");
			
			startActivity(i);
		}
		else if (v == youtube || v.getParent() == youtube) {
			Intent i = new Intent(this, WebActivity.class);
			
			i.putExtra("header", "Youtube");
			i.putExtra("url", R.app_specific.Links.UTUBE_LINK);
			
			startActivity(i);
		}
		else if (v == mtv || v.getParent() == mtv) {
			Intent i = new Intent(this, WebActivity.class);
			
			i.putExtra("header", "MTV");
			i.putExtra("url", "http://www.mtv.com");
			
			startActivity(i);
		}
		else if (v == blot || v.getParent() == blot) {
			Intent i = new Intent(this, WebActivity.class);
			
			i.putExtra("header", "Inkdrop Studio");
			i.putExtra("url", R.app_specific.Links.BLOT_LINK);
			
			startActivity(i);
		}
		else if (v == web1 || v.getParent() == web1) {
			Intent i = new Intent(this, WebActivity.class);
			
			i.putExtra("header", "Official Website");
			i.putExtra("url", R.app_specific.Links.OFFICIAL_WEBSITE);
			
			startActivity(i);
		}
		else if (v == web2 || v.getParent() == web2) {
			Intent i = new Intent(this, WebActivity.class);
			
			i.putExtra("header", "The Golf Foundation");
			i.putExtra("url", R.app_specific.Links.FOUNDATION);
			
			startActivity(i);
		}
		else if (v == web3 || v.getParent() == web3) {
			Intent i = new Intent(this, WebActivity.class);
			
			i.putExtra("header", "Foundation App");
			i.putExtra("url", R.app_specific.Links.FRIENDS1);
			
			startActivity(i);
		}
	}
}
