/*
 * Shows the check history as rows of name, plate value (cp), date and time. The stored date string
 * is split at spaces: the first part fills the date field and the second the time field.
 */
package com.db.surfing_car_friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.CheckBean;
import com.db.surfing_car_friend.common.ViewHolder;

import java.util.List;

public class MyCheckListAdapter extends ArrayAdapter<CheckBean> {
	private LayoutInflater inflater;
	private List<CheckBean> list;
	public MyCheckListAdapter(Context context, int resource,List<CheckBean> list) {
		super(context, resource, list);
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.check_history_item, parent, false);
		}
		CheckBean bean = list.get(position);
		TextView nameTv = ViewHolder.get(convertView, R.id.item_check_list_name_tv);
		TextView cpTv = ViewHolder.get(convertView, R.id.item_check_list_cp_tv);
		TextView dateTv = ViewHolder.get(convertView, R.id.item_check_list_date_tv);
		TextView timeTv = ViewHolder.get(convertView, R.id.item_check_list_time_tv);
		cpTv.setText(bean.getCp());
		nameTv.setText(bean.getName());
		// The date must contain a space, e.g. "D T" becomes "D" and "T"; without one, array[1]
		// throws ArrayIndexOutOfBoundsException.
		String[] array = bean.getDate().split(" ");
		dateTv.setText(array[0]);
		timeTv.setText(array[1]);
		return convertView;
	}
}
