/*
 * Shows appended city names in two_list_item rows, hiding the leading icon and showing the
 * trailing one on every bind. Rows are recycled through a tag holder that caches the text and both
 * icons.
 */
package com.db.surfing_car_friend.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.surfing_car_friend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The city column: one city per row with the arrow icon at its end. The fragment hides the arrow
 * of the tapped row.
 */
public class TwoListLeftAdapter extends BaseAdapter {

	private List<String> list = new ArrayList<String>();
	private FragmentActivity activity;

	public TwoListLeftAdapter(FragmentActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Appends only; entries from earlier calls stay in the list.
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
		HoldView holdView;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = LayoutInflater.from(activity).inflate(R.layout.two_list_item, parent, false);
			holdView.qian_ico = (ImageView) convertView.findViewById(R.id.qian_ico);
			holdView.city = (TextView) convertView.findViewById(R.id.zhong_text);
			holdView.hou_ico = (ImageView) convertView.findViewById(R.id.hou_ico);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// Both icons are reset on every bind because a recycled row keeps whatever visibility was
		// last set on it. Without this, a change made for one position would reappear at another.
		holdView.qian_ico.setVisibility(View.GONE);
		holdView.hou_ico.setVisibility(View.VISIBLE);
		holdView.city.setText(list.get(position));
		return convertView;
	}

	/**
	 * The cached child views of one row, stored as that row's tag.
	 */
	class HoldView {
		TextView city;
		ImageView qian_ico;
		ImageView hou_ico;
	}
}
