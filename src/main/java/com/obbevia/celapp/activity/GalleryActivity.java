/*
 * Shows full-size images in a Gallery. It reads the BitmapBundle that GalleryPreviewActivity
 * stored in TransientDataRepo and starts at the position passed in the CUR_IMG_POS extra, or 0 if
 * the extra is absent. The adapter receives the header and footer views and handles item clicks.
 * The footer's reborn button is hidden both at start and on every click. Any exception during
 * setup is logged, and the screen stays as far as setup got.
 */
package com.obbevia.celapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;

import com.obbevia.celapp.adapter.GalleryAdapter;
import com.obbevia.celapp.utils.BitmapBundle;
import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.TransientDataRepo;

public class GalleryActivity extends ActivityWithFooter
{
	public static final String CUR_IMG_POS = "cur_img_pos";
	public static final int DUMMY_REQ_CODE = 1;

	private BitmapBundle bundle = null;
	private GalleryAdapter adapter = null;
	public View l_header = null;
	public View l_footer = null;
	Button footer_reborn = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.gallery);
	
			// Depends on GalleryPreviewActivity having put the bundle under this key before this
			// activity starts.
			bundle = (BitmapBundle) TransientDataRepo.getInst().get(GalleryPreviewActivity.BITMAP_BUNDLE_REPO_KEY);
			final int currentImgPos = getIntent().getIntExtra(CUR_IMG_POS, 0);
			l_header = findViewById(R.id.header_main);
			l_footer = findViewById(R.id.footer_main);
			
			Button footer_reborn = (Button)l_footer.findViewById(R.id.footer_reborn);
			if(footer_reborn!=null)
				footer_reborn.setVisibility(View.GONE);
			Button footer_header_reborn = (Button) l_header.findViewById(R.id.footer_reborn_header);
			// The footer is made INVISIBLE rather than GONE, and only when both reborn buttons
			// exist, so it still keeps its space in the layout.
			if(footer_header_reborn!=null && footer_reborn!=null) {
				footer_header_reborn.setVisibility(View.GONE);
				l_footer.setVisibility(View.INVISIBLE);
			}
			Gallery gallery = (Gallery) findViewById(R.id.gallery);
			adapter = new GalleryAdapter(this, bundle, 550, 450, l_header, l_footer);
			gallery.setAdapter(adapter);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Button footer_reborn = (Button)l_footer.findViewById(R.id.footer_reborn);
					if(footer_reborn!=null)
						footer_reborn.setVisibility(View.GONE);
					adapter.click(position);
				}
			});
			// The selection is set after the adapter is attached, so currentImgPos indexes into
			// the adapter's items.
			gallery.setSelection(currentImgPos);
		} catch( Exception e ) {
			Log.e("GalleryActivity", e.getMessage(), e);
		}
	}
}
