/*
 * Shows plain strings, one per grid cell, from a list that addAllData only appends to. getItem
 * returns the string itself, so a tap handler can read the keyword back.
 */
package com.db.surfing_car_friend.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.db.surfing_car_friend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of the hot search keywords.
 */
public class ListHotGrideViewAdapter extends BaseAdapter {

	private List<String> list = new ArrayList<String>();
	private FragmentActivity activity;

	public ListHotGrideViewAdapter(FragmentActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Adds to what is already shown. An empty list leaves the count unchanged but still triggers a
	 * redraw.
	 */
	public void addAllData(List<String> list) {
		this.list.addAll(list);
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
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.simple_tv_layout, parent, false);
		}
		// No holder is kept, so the text view is found again on every bind of a reused cell.
		TextView tv = (TextView) convertView.findViewById(R.id.simple_tv);
		tv.setText(list.get(position));
		return convertView;
	}
}
