/*
 * Shows the name of each appended TypeBean in a single text cell. Entries only accumulate through
 * addAllData, and a cell is reused when one is handed back for recycling.
 */
package com.db.surfing_car_friend.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.TypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells showing each entry's name, e.g. the car parks.
 */
public class GrideViewAdapter extends BaseAdapter {

	private List<TypeBean> list = new ArrayList<TypeBean>();
	private FragmentActivity activity;

	public GrideViewAdapter(FragmentActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Appends rather than replaces, so calling it twice shows both lists one after the other, in
	 * call order.
	 */
	public void addAllData(List<TypeBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TypeBean getItem(int position) {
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
		// Looked up again on each bind because no holder is stored in the view's tag.
		TextView tv = (TextView) convertView.findViewById(R.id.simple_tv);
		tv.setText(list.get(position).getName());
		return convertView;
	}
}
