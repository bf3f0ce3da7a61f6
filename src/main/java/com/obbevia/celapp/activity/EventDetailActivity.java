/*
 * Shows one event, looked up in the local database by the "event_id" extra, filling in its date,
 * address, description and title. Three click targets act on that event: the detail button opens
 * its link in WebActivity under a "News" header, the photos button opens GalleryPreviewActivity
 * with the event's image tag when it has one, and the map view sends a geo intent that searches
 * for the event address.
 */
package com.obbevia.celapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.DBAccess;
import com.obbevia.celapp.utils.db.types.Event;
import com.obbevia.lib.utils.Utils;

public class EventDetailActivity extends ActivityWithFooter {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail);
		
		TextView date = (TextView)findViewById(R.id.event_date);
		TextView place = (TextView)findViewById(R.id.event_place);
		TextView desc = (TextView)findViewById(R.id.event_desc);
		TextView title = (TextView)findViewById(R.id.event_title);
		Button detailLink = (Button)findViewById(R.id.event_detail_btn);
		Button photos = (Button)findViewById(R.id.event_photo_btn);
		
		View map = findViewById(R.id.map);
		
		// Bundle.getInt returns 0 when the key is missing, and that 0 is then used as the lookup
		// id.
		int id = getIntent().getExtras().getInt("event_id");
		
		// The event is final so that the click listeners below can capture it.
		final Event e = DBAccess.getInst(getApplicationContext()).getEvent(id);
		
		date.setText(Utils.convertToDisplayDate(e.getStart()));
		place.setText(e.getAddress());
		desc.setText(e.getDescription());
		title.setText(e.getTitle());
		
		// Without a link name, the button keeps the text set in the layout.
		if (e.getLinkName() != null) {
			detailLink.setText(e.getLinkName());
		}
		
		detailLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a null link the click does nothing.
				String link = e.getLink();
				if (link != null) {
					Bundle b = new Bundle();
					b.putString("header", "News");
					b.putString("url", link);
					launchActivity(WebActivity.class, false, b);
				}
			}
		});
		
		photos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				String tag = e.getImgTag();
				if (tag != null) {
					b.putString("tag", tag);
				}
				launchActivity(GalleryPreviewActivity.class, false, b);
			}
		});
		
		map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String address = e.getAddress();
				// open map
				String uriStr = "geo:0,0?q=" + prepareAddressForMap(address);
				Uri uri = Uri.parse(uriStr);
				Intent map = new Intent(Intent.ACTION_VIEW, uri);
				
				startActivity(map);
			}
		});
	}
	
	/**
	 * Returns the address encoded for the geo URI's query.
	 */
	private String prepareAddressForMap(String address) {
		// Uri.encode percent-encodes spaces and other reserved characters, so "12 Main St" becomes
		// "12%20Main%20St" and the address stays one query value.
		return Uri.encode(address);
	}

}
