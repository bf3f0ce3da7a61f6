/*
 * Shows a list of Event rows and reuses inflated rows through a Holder kept in each view's tag.
 * getView binds that Holder to the current position, and the Holder fills in the title, address
 * and display date. It shows a marker only for events whose start is not older than now. Tapping
 * any child except the like widget casts the activity to ListActivityWithFooter and opens
 * EventDetailActivity with the event's id in a Bundle. setItems swaps the whole list and triggers
 * a redraw.
 */
package com.obbevia.celapp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbevia.celapp.activity.EventDetailActivity;
import com.obbevia.celapp.activity.ListActivityWithFooter;
import com.obbevia.celapp.utils.db.types.Event;
import com.obbevia.celapp.view.EventWidgetView;
import com.obbevia.lib.utils.Utils;

import java.util.Date;
import java.util.List;

public class EventAdapter extends BaseAdapter {
	private Activity act = null;
	private int rowId = 0;
	private LayoutInflater mInflater = null;
	private List<Event> items = null;

	public EventAdapter(Activity act, int rowId, List<Event> items) {
		this.act = act;
		this.rowId = rowId;
		mInflater = LayoutInflater.from(act);
		this.items = items;
	}

	/**
	 * Keeps the given list reference and asks attached views to redraw; a null list is allowed
	 * because getCount then reports 0.
	 */
	public void setItems(List<Event> list) {
		items = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup root) {
		Holder h = null;
		View v = null;
		// A row is inflated only when there is none to recycle. A recycled row already carries its
		// Holder in the tag, so the cast assumes every row passed back came from this method.
		if (convertView == null) {
			v = mInflater.inflate(rowId, root, false);
			h = new Holder((EventWidgetView) v);
			v.setTag(h);
		} else {
			v = convertView;
			h = (Holder) v.getTag();
		}
		h.updatePosition(pos);
		return v;
	}

	private class Holder implements View.OnClickListener {
		private EventWidgetView eventView = null;
		/**
		 * Stays -1 until updatePosition runs. onClick reads items at this index, so it follows the
		 * position a recycled row was last bound to.
		 */
		private int pos = -1;

		public Holder(EventWidgetView v) {
			eventView = v;

			// the like widget keeps its own click handling
			Utils.setClickListenerOnChildren(this, v, v.getLike());
		}

		@Override
		public void onClick(View v) {
			Event e = items.get(pos);
			Bundle b = new Bundle();
			b.putInt("event_id", e.getId());

			((ListActivityWithFooter)act).launchActivity(EventDetailActivity.class, false, b);
		}

		public void updatePosition(int pos) {
			this.pos = pos;
			Event e = items.get(pos);
			eventView.getTitle().setText(e.getTitle());
			eventView.getPlace().setText(e.getAddress());
			eventView.getDate().setText(
					Utils.convertToDisplayDate(e.getStart()));

			// An event that starts before now hides the marker. Both branches set visibility
			// because recycled rows keep their previous state.
			if (Utils.isDateOlder(e.getStart(), new Date()))
				eventView.getFutureMarker().setVisibility(View.INVISIBLE);
			else
				eventView.getFutureMarker().setVisibility(View.VISIBLE);
		}
	}
}
