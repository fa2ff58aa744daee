/*
 * Shows orders with date, title, a price prefixed by "¥", a paid or unpaid label, and a square
 * thumbnail. The thumbnail's side is a fifth of the screen width, measured once in the
 * constructor. Each image is loaded asynchronously by BaseBitmap from the shop host followed by
 * the order's img_url. SetList replaces the rows in place on the same list ArrayAdapter holds,
 * then refreshes.
 */
package com.db.surfing_car_friend.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.wideroad.BaseBitmap;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.OrderBean;
import com.db.surfing_car_friend.common.ViewHolder;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<OrderBean>
{
	private LayoutInflater inflater;
	private List<OrderBean> list;
	private int width; 
	private Context context; 
	
	public OrderAdapter(Context context, int textViewResourceId, List<OrderBean> objects)
	{
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		this.list = objects;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics(); 
		wm.getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels, read once. For example, 1080 px gives a 216 px thumbnail in
		// getView.
		width = dm.widthPixels; 
		this.context = context; 
	}
	
	public void SetList(List<OrderBean> l){
		// Clearing and refilling the existing list, rather than swapping the reference, keeps
		// ArrayAdapter's backing data in step.
		if(list != null && list.size() > 0 ) list.clear(); 
		list.addAll(l); 
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.order_item, parent, false);
		}
		OrderBean bean = list.get(position);
		TextView dateTv = ViewHolder.get(convertView, R.id.order_date_tv);
		TextView stateTv = ViewHolder.get(convertView, R.id.order_state_tv);
		TextView nameTv = ViewHolder.get(convertView, R.id.order_name_tv);
		TextView priceTv = ViewHolder.get(convertView, R.id.order_price_tv);
		ImageView iv = ViewHolder.get(convertView, R.id.order_iv);
		
		dateTv.setText(bean.add_time);
		nameTv.setText(bean.goods_title);
		priceTv.setText("¥" + bean.real_amount); 
		String status = bean.payment_status; 
		
		// Logs the order number and payment fields at error level on every bind.
		Log.e("OrderAdapter", "支付状态:\n订单号:" + bean.order_no + "\n支付状态：\n"
				+ "payment_status" + bean.payment_status + "\n" + "status" + bean.status + "\npaymenttime" + bean.payment_time);
		
		// Only payment_status "2" shows the paid label. Any other value, null included, shows the
		// unpaid one.
		if ("2".equals(status)){
			stateTv.setText("已付款");
		}else{
			stateTv.setText("未付款");
		}
		
		// The cast requires the image view's parent in order_item to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		lp.width = width/5;
		lp.height = width/5;
		iv.setLayoutParams(lp);
		BaseBitmap bbm = BaseBitmap.create(context); 
		// img_url is appended directly to the host, so it has to carry its own leading path.
		bbm.display(iv, "http://shop.service.example"+bean.img_url); 
		return convertView;
	}
}
