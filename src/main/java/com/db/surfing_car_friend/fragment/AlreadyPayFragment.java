/*
 * Shows the confirmation screen for a paid order. getInstance copies the order values both into
 * fields and into a 16-element argument array, and onCreate restores the fields from that array
 * when they are empty after the fragment is rebuilt. Once the activity exists, findViews,
 * initViews and addListeners run in that order, because initViews writes to the views that
 * findViews looks up. The class_list string decides which optional rows appear: ",14," reveals the
 * remark row, and ",68," reveals the pickup rows and relabels the time as a pickup time. The back
 * button pops the fragment stack.
 */
package com.db.surfing_car_friend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.db.surfing_car_friend.R;

// 已支付成功fragment
public class AlreadyPayFragment extends Fragment {
	
	private TextView topTv;
	private ImageButton topIb;
	private String name;
	private String time;
	private String price;
	private String totalPrice;
	private String orderId;
	private String address;
	private String proName;
	private String orderName;
	private String orderPhone;
	private String paymentPrice;
	private TextView nameTv;
	private TextView timeTv;
	private TextView priceTv;
	private TextView orderPriceTv;
	private TextView paymentPriceTv;
	private TextView numberTv;
	private TextView orderNoTv;
	private TextView addrTv;
	private TextView proNameTv;
	private TextView bzTv;
	private TextView orderNameTv;
	private TextView orderPhoneTv;
	private TextView toastTv;
	private String bz;
	private String pwd;
	private String keys;
	private String Uids;
	private String number;
	private String class_list;
	
	/**
	 * The array built below must keep exactly the index order that onCreate reads as v[0] to
	 * v[15], so a new value has to be appended in both places.
	 */
	public static AlreadyPayFragment getInstance(String name, String price, String time, String orderName,
			String orderPhone, String paymentPrice, String totalPrice, String orderId, String address, String bz,
			String proName, String pwd, String keys, String Uids, String number, String class_list) {
		AlreadyPayFragment fragment = new AlreadyPayFragment();
		fragment.name = name;
		fragment.time = time;
		fragment.price = price;
		fragment.totalPrice = totalPrice;
		fragment.orderId = orderId;
		fragment.address = address;
		fragment.proName = proName;
		fragment.orderName = orderName;
		fragment.paymentPrice = paymentPrice;
		fragment.orderPhone = orderPhone;
		fragment.orderName = orderName;
		fragment.bz = bz;
		fragment.pwd = pwd;
		fragment.keys = keys;
		fragment.Uids = Uids;
		fragment.number = number;
		fragment.class_list = class_list;
		// The Bundle copy survives fragment recreation and process death, when the framework
		// rebuilds the fragment through its no-argument constructor and the fields set above are
		// lost.
		Bundle b = new Bundle();
		b.putStringArray("order", new String[] { name, price, time, orderName, orderPhone, paymentPrice, totalPrice,
				orderId, address, bz, proName, pwd, keys, Uids, number, class_list });
		fragment.setArguments(b);
		return fragment;
	}

	// 系统重建时字段为空，从参数中取回
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// class_list serves as the marker for a rebuilt instance. Because the array holds the same
		// values as the fields, reloading them when a caller passed a null class_list changes
		// nothing.
		if (class_list == null) {
			String[] v = getArguments().getStringArray("order");
			name = v[0];
			price = v[1];
			time = v[2];
			orderName = v[3];
			orderPhone = v[4];
			paymentPrice = v[5];
			totalPrice = v[6];
			orderId = v[7];
			address = v[8];
			bz = v[9];
			proName = v[10];
			pwd = v[11];
			keys = v[12];
			Uids = v[13];
			number = v[14];
			class_list = v[15];
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_already_pay, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViews must run before initViews. getView() is non-null here because onCreateView has
		// already returned the inflated layout.
		findViews();
		initViews();
		addListeners();		
	}

	private void addListeners() {
		topIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Pops the top back stack entry, returning to the previous screen when this
				// fragment was added with the back stack.
				getFragmentManager().popBackStack();
			}
		});
	}
	
	// UI初始化
	private void initViews() {
		topTv.setText("我的订单");
		// A null value is printed after its label as the text null, because the labels are built
		// by string concatenation.
		nameTv.setText("商品名称："+name);
		timeTv.setText("配送时间："+time);
		priceTv.setText("商品单价："+price);
		orderPriceTv.setText("订单总价："+totalPrice);
		paymentPriceTv.setText("配送费用："+paymentPrice);
		numberTv.setText("商品数量："+number);
		// Ids are matched with commas on both sides, so ",12,14,15," matches 14 but ",140," does
		// not. This test must stay identical to the one in findViews, which looks up bzTv only
		// under this condition.
		if (class_list.indexOf(",14,")>=0) {
			bzTv.setText("备注："+bz);
		}
		// Pickup orders overwrite the delivery-time label set above with a pickup-time label, so
		// this block must stay after the common rows.
		if (class_list.indexOf(",68,")>=0) {
			orderNoTv.setText("支付号："+orderId);
			timeTv.setText("取货时间："+time);
			proNameTv.setText("商家名称："+proName);
			addrTv.setText("取货地址："+address);
			toastTv.setText("温馨提示：请凭预定人姓名、预订人手机号、p字开头支付号，到预定店面取货。");
		}
	}

	// 初始化控件
	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		nameTv = (TextView) getView().findViewById(R.id.already_pay_name_tv);
		priceTv = (TextView) getView().findViewById(R.id.already_pay_price_tv);
		timeTv = (TextView) getView().findViewById(R.id.already_pay_time_tv);
		orderPriceTv = (TextView) getView().findViewById(R.id.already_pay_orderPrice_tv);
		paymentPriceTv = (TextView) getView().findViewById(R.id.already_pay_paymentPrice_tv);
		numberTv = (TextView) getView().findViewById(R.id.already_pay_number_tv);
		
		// The optional views are looked up and made visible only when class_list contains the
		// matching id. Under any other condition their fields stay null.
		if (class_list.indexOf(",14,")>=0) {
			bzTv = (TextView) getView().findViewById(R.id.already_pay_bz_tv);
			bzTv.setVisibility(View.VISIBLE);
		}
		if (class_list.indexOf(",68,")>=0) {
			orderNoTv = (TextView) getView().findViewById(R.id.already_pay_orderNo_tv);
			addrTv = (TextView) getView().findViewById(R.id.already_pay_addr_tv);
			proNameTv = (TextView) getView().findViewById(R.id.already_pay_proName_tv);
			toastTv = (TextView) getView().findViewById(R.id.already_pay_toast_tv);
			
			toastTv.setVisibility(View.VISIBLE);
			orderNoTv.setVisibility(View.VISIBLE);
			proNameTv.setVisibility(View.VISIBLE);
			addrTv.setVisibility(View.VISIBLE);
		}
	}

}
