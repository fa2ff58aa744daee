/*
 * Fills rows of a list of check-car service points. Each row shows a thumbnail loaded by
 * BaseBitmap and sized to a third of the given width, plus the name, address and service time, and
 * a navigation icon that opens MarkerLocationActivity with that point's coordinates, name, address
 * and phone. The list is the same one passed to ArrayAdapter, so both read the same items.
 */
package com.db.surfing_car_friend.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.wideroad.BaseBitmap;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.CheckCarBean;
import com.db.surfing_car_friend.common.ViewHolder;
import com.db.surfing_car_friend.gaodeMap.MarkerLocationActivity;

import java.util.List;

public class CheckCarAdapter extends ArrayAdapter<CheckCarBean>{
	private LayoutInflater inflater;
	private List<CheckCarBean> list;
	private Context context;
	/**
	 * Total width in pixels supplied by the caller, used only to size the thumbnail.
	 */
	private int width;
	
	public CheckCarAdapter(Context context, int resource,List<CheckCarBean> list,int width) {
		super(context, resource, list);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.width = width;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_check_car_list, parent, false);
		}
		CheckCarBean bean = list.get(position);
		ImageView iv = ViewHolder.get(convertView, R.id.item_cc_iv);
		TextView titleTv = ViewHolder.get(convertView, R.id.item_cc_title_tv);
		TextView addressTv = ViewHolder.get(convertView, R.id.item_cc_address_tv);
		TextView timeTv = ViewHolder.get(convertView, R.id.item_cc_stime_tv);
		ImageView yy_daohang = ViewHolder.get(convertView, R.id.yy_daohang);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		// Example: width 1080 gives w = 350 and height 350*3/4 = 262 after integer division.
		int w = width/3 - 10;
		lp.width = w;
		lp.height = w*3/4;
		iv.setLayoutParams(lp);
		BaseBitmap bm = BaseBitmap.create(context);
		// The memo value is used as the image address.
		bm.display(iv,bean.getMemo());
		titleTv.setText(bean.getName());
		addressTv.setText("地址："+bean.getAddress());
		timeTv.setText("服务时间："+bean.getTimes());
		Log.e("checkcarAdapter", "getView: "+bean.getMemo());
		// Set again on every bind so a recycled row navigates to its current position; the item is
		// looked up in the list at click time.
		yy_daohang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context , MarkerLocationActivity.class);
				intent.putExtra("GPSX", list.get(position).getGPSX());
				intent.putExtra("GPSY", list.get(position).getGPSY());
				intent.putExtra("Name", list.get(position).getName());
				intent.putExtra("addr", list.get(position).getAddress());
				intent.putExtra("phoneNum", list.get(position).getTel());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
