/*
 * Shows the caller's string list in item_top_list rows, each text view set to half the width given
 * at construction. clear empties the shared list itself and refreshes, so the caller's list is
 * empty afterwards too.
 */
package com.db.surfing_car_friend.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.db.surfing_car_friend.R;

import java.util.List;

/**
 * Rows of plain strings for the sort popup, half the given width wide.
 */
public class StringAdapter extends BaseAdapter {

	private List<String> list;
	private FragmentActivity activity;
	private int width;

	/**
	 * The caller's list is shared, not copied; getItem returns its String objects.
	 */
	public StringAdapter(List<String> list, FragmentActivity activity, int width) {
		super();
		this.list = list;
		this.activity = activity;
		this.width = width;
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_top_list, parent, false);
			holdView.showCategory = (TextView) convertView.findViewById(R.id.showCategory);
			// The width is set only when a row is first inflated, and recycled rows keep it, so a
			// different width needs a new adapter. Integer division rounds down: a width of 721
			// gives 360.
			holdView.showCategory.setWidth(width / 2);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.showCategory.setText(list.get(position));
		return convertView;
	}
}
