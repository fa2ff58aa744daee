/*
 * Shows a list of Category titles, one TextView per item_top_list row, and keeps a holder in the
 * view tag so recycled rows skip findViewById.
 */
package com.db.surfing_car_friend.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.Category;

import java.util.List;

public class TopListAdapter extends BaseAdapter {

	/**
	 * The same List object the caller passed in, so clear() empties the caller's list as well.
	 */
	private List<Category> categoryList;
	private LayoutInflater inflater;
	private FragmentActivity activity;
	private int width;
	
	/**
	 * Clears the list without calling notifyDataSetChanged, so an attached list view shows the
	 * change only when something else triggers a refresh.
	 */
	public void clear(){
		if (categoryList != null) {
			categoryList.clear();
		}
	}
	
	public TopListAdapter(FragmentActivity activity, List<Category> list,
			int width) {
		super();
		inflater=LayoutInflater.from(activity);
		categoryList=list;
		this.activity=activity;
		this.width=width;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Category getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView==null) {
			holdView=new HoldView();
			convertView=inflater.inflate(R.layout.item_top_list, parent, false);
			holdView.showCategory=(TextView)convertView.findViewById(R.id.showCategory);
			// The half width is applied only when a row is inflated; recycled rows keep it from
			// then on.
			holdView.showCategory.setWidth(width/2);
			convertView.setTag(holdView);
		}
		else {
			holdView=(HoldView)convertView.getTag();
		}
		
		Category category=categoryList.get(position);
		holdView.showCategory.setText(category.getTitle());
		
		return convertView;
	}

}
