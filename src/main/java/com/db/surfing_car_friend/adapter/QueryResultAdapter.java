/*
 * Binds one traffic-violation record per row, mapping WzDetailBean getters onto the address,
 * reason, fine, points, count and handled-state views of peccany_result_item. The recorded time is
 * split into date and time, and Utils.getWeek turns the date into a weekday. Child views are
 * looked up through ViewHolder.get on the row view.
 */
package com.db.surfing_car_friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.WzDetailBean;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.common.ViewHolder;

import java.util.List;

public class QueryResultAdapter extends ArrayAdapter<WzDetailBean>{

	private LayoutInflater inflater;
	/**
	 * Same list handed to ArrayAdapter, so getView's list.get(position) matches getCount.
	 */
	private List<WzDetailBean> list;
	
	public QueryResultAdapter(Context context, int textViewResourceId,List<WzDetailBean> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context); 
		this.list = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.peccany_result_item, parent, false);
		}
		WzDetailBean bean = list.get(position); 
		TextView addressTv = ViewHolder.get(convertView, R.id.peccany_address);
		TextView dateTv = ViewHolder.get(convertView, R.id.peccany_date); 
		TextView timeTv = ViewHolder.get(convertView, R.id.peccany_time); 
		TextView weekTv = ViewHolder.get(convertView, R.id.peccany_week); 
		TextView reasonTv = ViewHolder.get(convertView, R.id.peccany_reason); 
		TextView moneyTv = ViewHolder.get(convertView, R.id.peccany_count); 
		TextView scoreTv = ViewHolder.get(convertView, R.id.peccany_score); 
		TextView numTv = ViewHolder.get(convertView, R.id.peccany_num); 
		TextView handleTv = ViewHolder.get(convertView, R.id.peccany_handle); 
		
		addressTv.setText(bean.getWfdz());
		reasonTv.setText(bean.getWfxw());
		moneyTv.setText(bean.getFkje_dut()); 
		scoreTv.setText(bean.getWfjfs()); 
		numTv.setText(bean.getWzrs()); 
		String isHandle = bean.getJkbj() ; 
		// Only the exact value "1" shows the handled label. Null or any other value shows the
		// unhandled one.
		if("1".equals(isHandle)) handleTv.setText("已处理"); 
		else handleTv.setText("未处理");
		
		// getWfsj() is split on a space into date and time, and the weekday is derived from the
		// date part. If the value has no space, the time is left empty.
		try{
			// The catch keeps a failure while splitting or computing the weekday from stopping the
			// row from being returned.
			String s[] = bean.getWfsj().split(" "); 
			dateTv.setText(s[0]);
			timeTv.setText(s.length > 1 ? s[1] : ""); 
			weekTv.setText(Utils.getWeek(s[0])); 
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}
}
