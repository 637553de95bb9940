package com.dramevik.truck.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Binds each row's map by key: from[i] feeds the view to[i]. A resource id sets the view's
 * background, a "_text_color" key its text colour, anything else its text.
 */
public class MyListViewAdapter extends BaseAdapter {

	public List<Map<String, Object>> dataList;

	/**
	 * Set while a load-more page is on its way, so only one is asked for at a time.
	 */
	public boolean IsLoadingMore;

	private LayoutInflater mInflater;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;

	public MyListViewAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from,
			int[] to, boolean isLoadingMore) {
		mInflater = LayoutInflater.from(context);
		dataList = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		IsLoadingMore = isLoadingMore;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. A pair skipped below keeps whatever an earlier row set on that view.
		View view = convertView == null ? mInflater.inflate(mResource, parent, false) : convertView;
		Map<String, Object> data = dataList.get(position);
		// from and to pair by index, so to must be at least as long as from.
		for (int i = 0; i < mFrom.length; i++) {
			Object value = data.get(mFrom[i]);
			View target = view.findViewById(mTo[i]);
			if (value == null || target == null) {
				continue;
			}
			// Any Integer becomes a background resource, even for a text view. A number meant as
			// text must be stored as a String.
			if (value instanceof Integer) {
				target.setBackgroundResource((Integer) value);
			} else if (mFrom[i].endsWith("_text_color")) {
				((TextView) target).setTextColor(Color.parseColor(value.toString()));
			} else {
				((TextView) target).setText(value.toString());
			}
		}
		return view;
	}
}
