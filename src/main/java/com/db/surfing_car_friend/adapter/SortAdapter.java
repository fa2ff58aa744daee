package com.db.surfing_car_friend.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.listview4SSort;

import java.util.ArrayList;

/**
 * Car brands filed by their first letter. The letter is shown above the first brand of each
 * letter, and getPositionForSection finds that brand for the side bar.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private ArrayList<listview4SSort> list;
	private Activity activity;

	public SortAdapter(Activity activity, ArrayList<listview4SSort> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.item_4s_city, parent, false);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_content);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		listview4SSort bean = list.get(position);
		// 该字母的第一项显示字母
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setText(String.valueOf((char) section));
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvName.setText(bean.getName());
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvName;
	}

	/**
	 * The upper-case first letter of the row's sort letters, as a char value.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().toUpperCase().charAt(0);
	}

	/**
	 * The first row whose sort letters start with section, or -1.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
