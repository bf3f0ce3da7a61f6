/*
 * Shows a ranked fan list as rows with name, display timestamp, points and a 40dp profile
 * thumbnail, leaving out the first entry of the list. getCount reports one row fewer than the list
 * and getView shifts each position up by one, so the two must change together. The thumbnail is
 * drawn only when UrlCache returns a local path for the picture URL; that file is then loaded
 * through the shared thumbnail BitmapCache.
 */
package com.obbevia.celapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.types.TopFan;
import com.obbevia.lib.service.download.UrlCache;
import com.obbevia.lib.utils.Utils;
import com.obbevia.lib.utils.img.BitmapCache;

import java.util.List;

public class TopFanAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context context = null;
	private List<TopFan> list = null;
	private UrlCache urlCache = null;
	private BitmapCache bmpCache = null;
	public TopFanAdapter(Context ctx, List<TopFan> list)
	{
		mInflater = LayoutInflater.from(ctx);
		context = ctx;
		this.list = list;
		urlCache = UrlCache.getInst(ctx);
		bmpCache = BitmapCache.getInst(ctx, BitmapCache.THUMBNAIL);
	}
	
	public void setItems(List<TopFan> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A list of 5 fans gives 4 rows, covering list indices 1 to 4. An empty list gives 0
		// rather than -1.
		return list.size() == 0 ? 0 : list.size() - 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so the four child views are looked up again on every call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.topfan_row, parent, false);
		}
		ImageView pic = (ImageView) convertView.findViewById(R.id.topfan_profile_pic);
		TextView topfan_name = (TextView) convertView.findViewById(R.id.topfan_name);
		TextView topfan_era = (TextView) convertView.findViewById(R.id.topfan_era);
		TextView topfan_total_stats = (TextView) convertView.findViewById(R.id.topfan_total_stats);
		position = position + 1; //skip the first entry of the list
		TopFan t = list.get(position);
		topfan_name.setText(t.getName());
		topfan_era.setText(t.getDisplayTs());
		topfan_total_stats.setText("Points " + t.getPoints());
		String path = urlCache.findInCache(t.getPic());
		if (path != null) {
			bmpCache.getFromBitmapCache(context, path, pic, Utils.getPixelFromDp(40), Utils.getPixelFromDp(40));
		}
		return convertView;
	}

}
