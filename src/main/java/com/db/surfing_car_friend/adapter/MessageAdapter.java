/*
 * Backs a message list with rows of date and content. The list is shared with ArrayAdapter, so
 * setListData appends a loaded page to the existing items and clear empties it, both refreshing
 * the view.
 */
package com.db.surfing_car_friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.MsgBean;
import com.db.surfing_car_friend.common.ViewHolder;

import java.util.List;

/**
 * @className: MessageAdapter
 * @classDescription: 消息列表ListView适配器
 */
public class MessageAdapter extends ArrayAdapter<MsgBean>{
	private LayoutInflater inflater;
	private List<MsgBean> list;
	public MessageAdapter(Context context, int resource,List<MsgBean> list) {
		super(context, resource, list);
		inflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	/**
	 * 添加新加载的数据
	 */
	public void setListData(List<MsgBean> l){
		// Appends rather than replaces, so successive pages accumulate after earlier ones.
		list.addAll(l);
		this.notifyDataSetChanged();
	}
	
	/**
	 * 清空数据
	 */
	@Override
	public void clear(){
		// Notifies only when something was actually removed; an empty or null list is left as is.
		if(list!=null&&list.size()!=0){
			list.clear();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_message_list, parent, false);
		}
		MsgBean bean = list.get(position);
		TextView timeTv = ViewHolder.get(convertView, R.id.item_message_tv_time);
		TextView contentTv = ViewHolder.get(convertView, R.id.item_message_tv_content);
		timeTv.setText(bean.getFdate());
		contentTv.setText(bean.getFcontent());
		return convertView;
	}
}
