/*
 * Lists listview4STypes names, each with a fixed left icon, and implements SectionIndexer. The
 * constructor casts the context to an Activity to measure the screen. A sixth of the screen width
 * is kept, and icons are drawn at a quarter of that. The icon is attached only when a row is
 * inflated, so later binds change just the title. updateListView swaps in a new list reference and
 * refreshes.
 */
package com.db.surfing_car_friend.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.listview4STypes;

import java.util.List;

public class SortTypeAdapter extends BaseAdapter implements SectionIndexer{
	private List<listview4STypes> list = null;
	private Context mContext;

	public SortTypeAdapter(Context mContext, List<listview4STypes> list) {
		this.mContext = mContext;
		this.list = list;
		DisplayMetrics dm = new DisplayMetrics(); 
		// The context must be an Activity, or this cast throws.
		Activity a = (Activity) mContext ; 
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// On a 1080 px screen width is 180, so setDrawable makes a 45 x 45 px icon.
		width = dm.widthPixels/6; 
	}
	int width; 
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<listview4STypes> list) {
		// Keeps the caller's list itself, not a copy.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	private void setDrawable(Drawable drawable , TextView tv){
		 //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示  
        drawable.setBounds(0,0, width/4 , width/4);  
        tv.setCompoundDrawables(drawable, null,null, null); //设置左图标  
        // The padding is 15 raw pixels, not density-scaled.
        tv.setCompoundDrawablePadding(15);
	}
	
	public View getView(final int position, View view, ViewGroup arg2) {
		final ViewHolder viewHolder;
		final listview4STypes mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so layout parameters on the XML root aren't applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.listview_4s_cars, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			// Set only on first inflation. Recycled rows keep the icon they already carry.
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.check_no); 
			setDrawable(drawable, viewHolder.tvTitle); 
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		getSectionForPosition(position);
		viewHolder.tvTitle.setText(list.get(position).getName());
		
		return view;
	}
	
	
	final static class ViewHolder {
		TextView tvTitle;
	}
	
	
	
	/**
	 * Returns 0 for every position.
	 */
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Compares the section with the fixed character 'A' on each pass. It returns 0 when section is
	 * 'A' and the list isn't empty, and -1 otherwise.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = "A";
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	
	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
