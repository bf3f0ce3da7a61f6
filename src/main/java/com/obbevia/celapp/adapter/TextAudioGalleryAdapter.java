/*
 * Binds a list of Audio items to rows inflated from a layout id chosen by the caller, showing each
 * item's description in the row's text view. Each inflated row keeps a Holder in its tag, so the
 * view lookup runs once per row and recycled rows reuse it; setData swaps the list contents and
 * refreshes.
 */
package com.obbevia.celapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbevia.celapp.utils.R;
import com.obbevia.celapp.utils.db.types.Audio;

import java.util.List;

public class TextAudioGalleryAdapter extends BaseAdapter {
	private List<Audio> audioList = null;
	private int oneLayoutId = 0;
	private LayoutInflater mInflater = null;
	private Context context;
	public TextAudioGalleryAdapter(Context context, List<Audio> list, int layoutId) {
		this.context = context;
		this.audioList = list;
		this.oneLayoutId = layoutId;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Refills the held list in place instead of replacing it, so the caller's original list
	 * changes as well. Given the held list itself, it only refreshes the rows.
	 */
	public void setData(List<Audio> list)
	{
		// Without this identity check, passing the held list would clear it first and then copy
		// nothing back from it, leaving the adapter empty.
		if (list != audioList) {
			audioList.clear();
			audioList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return audioList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the views of one row so a recycled row is not searched again with findViewById.
	 */
	private class Holder
	{
		TextView desc;
		Button playOrPause;
		SeekBar bar;
		public Holder(TextView desc, Button play, SeekBar bar)
		{
			this.desc = desc;
			this.playOrPause = play;
			this.bar = bar;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h = null; 
		// A recycled row already carries the Holder set below. A new row is inflated without
		// attaching it to parent, because the list view attaches rows itself.
		if (convertView != null)
		{
			h = (Holder) convertView.getTag();
		}
		else
		{
			convertView = mInflater.inflate(
					oneLayoutId, parent, false);
			TextView text = (TextView) convertView.findViewById(R.id.text);
			h = new Holder(text, null, null);
			convertView.setTag(h);
		}
		// The position indexes audioList directly, so it must be below getCount().
		Audio a = audioList.get(position);
		h.desc.setText(a.getDescription());
		return convertView;
	}
}
