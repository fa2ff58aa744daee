/*
 * Summarises violation records per owner for display. Each list element is a map from a key string
 * to its WzDetailBean list. A row shows the key, the number of records, the summed fine and the
 * summed points. With type 1 the key is shown as is with a car icon. Any other type masks the
 * middle of the key and uses a person icon.
 */
package com.db.surfing_car_friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.WzDetailBean;
import com.db.surfing_car_friend.common.ViewHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryRecordAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * Each map is expected to hold one entry. With several, every entry is written to the same row
	 * views, so the last one iterated is what shows.
	 */
	private List<HashMap<String,List<WzDetailBean>>> list;
	private int type; 
	public QueryRecordAdapter(Context context,List<HashMap<String,List<WzDetailBean>>> list,int type){
		inflater = LayoutInflater.from(context);
		this.list = list; 
		this.type = type ; 
	}
	
	/**
	 * Removes by adapter position and redraws at once.
	 */
	public void remove(int p){
		list.remove(p);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_query_record, parent,false); 
		}
		HashMap<String,List<WzDetailBean>> hashMap=list.get(position);
		TextView titleTv = ViewHolder.get(convertView, R.id.query_title_tv);
		TextView wzTv = ViewHolder.get(convertView, R.id.query_wz_count_tv);
		TextView fkTv = ViewHolder.get(convertView, R.id.query_fk_tv);
		TextView kfTv = ViewHolder.get(convertView, R.id.query_kf_tv);
		ImageView iv = ViewHolder.get(convertView, R.id.image_item); 
		LinearLayout layout = ViewHolder.get(convertView, R.id.query_layout); 
		  
		if (hashMap!=null) {  
		      Iterator<Map.Entry<String, List<WzDetailBean>>> iter = hashMap.entrySet().iterator();   
		          while (iter.hasNext()) {   
		              Map.Entry entry = (Map.Entry) iter.next();   
		              List<WzDetailBean> value = (List<WzDetailBean>) entry.getValue();   
		              String key = (String) entry.getKey();
		              if(type == 1) titleTv.setText(key); 
		              else {
		            	  // Keeps the first four and last four characters and puts one star for
		            	  // each character beyond eight. An 18-character key becomes 4 characters,
		            	  // 10 stars and 4 characters. A key of exactly 8 characters shows
		            	  // unchanged.
		            	  int length = key.length();
		            	  String o = "";
		            	  for(int i = 0 ; i < length - 8 ; i++){
		            		  o = o + "*"; 
		            	  }
		            	  titleTv.setText(key.subSequence(0, 4)+o+key.substring(length-4)); 
		              }
		             wzTv.setText(""+value.size());
		             int money = 0 ; 
		             int count= 0 ; 
		             // Fines and points are trimmed and parsed as ints, then added up. Two records
		             // with fines "200" and "50" and points "3" and "0" show 250 and 3.
		             for(WzDetailBean bean : value){
		            	 money += Integer.parseInt(bean.getFkje_dut().trim()); 
		            	 count += Integer.parseInt(bean.getWfjfs().trim()); 
		            	 
		             }
		             fkTv.setText(money+""); 
		              kfTv.setText(count+""); 
		             titleTv.setVisibility(View.VISIBLE); 
		             layout.setVisibility(View.VISIBLE); 
		          }   
		      }
		// The icon depends only on type, not on the row's data.
		if(type == 1) iv.setImageResource(R.drawable.small_car);
		else iv.setImageResource(R.drawable.person_heand); 
		return convertView;
	}
	
}
