/*
 * Lists car model names (FNAME) from a list the caller supplies. addAllData empties that same list
 * object and refills it with the new models, so the caller's list changes as well.
 */
package com.db.surfing_car_friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.Shop4SCarBean;

import java.util.List;

/**
 * The car models of the chosen brand, one name per row.
 */
public class Shop4SCarAdapter extends BaseAdapter {

	private List<Shop4SCarBean> list;
	private LayoutInflater inflater;

	/**
	 * The given list is kept by reference and replaced by addAllData.
	 */
	public Shop4SCarAdapter(Context context, List<Shop4SCarBean> list) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	// 换成新品牌的车型
	public void addAllData(List<Shop4SCarBean> list) {
		// Clearing first makes the rows show only the new models. The argument must be a different
		// list object from the one held, because clearing the held list would also empty it before
		// addAll runs.
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Shop4SCarBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_tv_layout, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.simple_tv);
		tv.setText(list.get(position).getFNAME());
		return convertView;
	}
}
