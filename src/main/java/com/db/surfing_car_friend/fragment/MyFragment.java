/*
 * Builds the "me" page. It reads the login flag, the stored phone and two reminder flags from
 * preferences, then shows either the login button or the phone number with red dots. Each menu row
 * is routed to its screen through the host's ComCallBack. Every row except the login button opens
 * its screen only when isLogin is true; otherwise it shows a toast and opens LoginFragment with 8.
 * State is read only when the view is created, so changes made while the page is shown appear only
 * after the view is rebuilt.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.Constance;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;

/**
 * 我的
 * 
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	/**
	 * Read in initView and checked in every menu-row case of onClick.
	 */
	private boolean isLogin = false;
	private TextView topTv;
	private ImageButton topIb;
	private Button loginBtn;
	private RelativeLayout myInfoLayout, myCheckServiceLayout,
			myMoveServiceLayout, myOrderLayout, myMessageLayout;
	private ComCallBack callBack;
	//账号
	private TextView phoneTv;
	//是否预约挪车
	private boolean booking;
	//是否预订保养
	private boolean isOrder;
	//是否预约挪车小红点
	private ImageView msgDot;
	//是否预定保养小红点
	private ImageView orderDot;
	//手机号
	private String phone;
	
	public static MyFragment getInstance() {
		MyFragment fragment = new MyFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_myinfo, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Both flags are read before initView, because they decide whether the dots are shown;
		// each defaults to false.
		booking = PreferenceHelper.readBoolean(getActivity(), "booking", "phone", false);
		isOrder = PreferenceHelper.readBoolean(getActivity(), "order", "phone", false);
		findViews();
		initView();
		addListeners();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// The header chooses between the login button and the phone number by whether phone is
		// empty, while onClick gates the rows on this separate flag.
		isLogin = PreferenceHelper.readBoolean(getActivity(), "phone_file", "is_login",false);
		
		// The dot views are looked up here rather than in findViews, so only initView uses them.
		msgDot = (ImageView) getView().findViewById(R.id.iv_msg_dot);
		orderDot = (ImageView) getView().findViewById(R.id.iv_order_dot);
		phone = PreferenceHelper.readString(getActivity(), "phone_file", "phone", "");
		Log.e("MyFragment", "账户为："+phone);
		//隐藏返回键
		topIb.setVisibility(View.INVISIBLE);
		topTv.setText("我的");
		
		// An empty stored phone (the default) shows the login button and hides the phone text and
		// the message dot. Otherwise each dot is made visible only when its flag is true and is
		// never hidden here.
		if("".equals(phone)){
			loginBtn.setVisibility(View.VISIBLE);
			phoneTv.setVisibility(View.GONE);
			msgDot.setVisibility(View.GONE);
		}else{
			loginBtn.setVisibility(View.GONE);
			phoneTv.setVisibility(View.VISIBLE);
			phoneTv.setText(phone);
			if(booking){
				msgDot.setVisibility(View.VISIBLE);
			}
			if(isOrder){
				orderDot.setVisibility(View.VISIBLE);
			}
		}
	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		loginBtn = (Button) getView().findViewById(
				R.id.my_login_btn);
		myInfoLayout = (RelativeLayout) getView().findViewById(
				R.id.my_info_layout);
		myCheckServiceLayout = (RelativeLayout) getView().findViewById(
				R.id.my_check_service_layout);
		myMoveServiceLayout = (RelativeLayout) getView().findViewById(
				R.id.my_move_service_layout);
		myMessageLayout = (RelativeLayout) getView().findViewById(
				R.id.my_message_layout);
		phoneTv = (TextView) getView().findViewById(R.id.my_phone_tv);
		myOrderLayout = (RelativeLayout) getView().findViewById(
				R.id.my_order_layout);
	}

	private void addListeners() {
		loginBtn.setOnClickListener(this);
		myInfoLayout.setOnClickListener(this);
		myCheckServiceLayout.setOnClickListener(this);
		myMoveServiceLayout.setOnClickListener(this);
		myMessageLayout.setOnClickListener(this);
		myOrderLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登录同时跳转
		case R.id.my_login_btn:// 登录
			// The login button passes Constance.MY_FRAGMENT, while the gated rows below pass 8.
			callBack.change(LoginFragment.getInstance(Constance.MY_FRAGMENT), true);
			break;
		case R.id.my_info_layout:// 我的资料
			// This case and the four after it share one pattern: open the target when logged in,
			// otherwise show a toast and open the login screen.
			if (isLogin) {
				callBack.change(MyInfoFragment.getInstance(), true);
			} else {
				Utils.showToastMsg(getActivity(), "请先登录");
				callBack.change(LoginFragment.getInstance(8), true);
			}
			break;
		case R.id.my_check_service_layout:// 我的检车服务
			if (isLogin) {
				callBack.change(MyCheckListFragment.getInstance(), true);
			} else {
				Utils.showToastMsg(getActivity(), "请先登录");
				callBack.change(LoginFragment.getInstance(8), true);
			}
			break;
		case R.id.my_move_service_layout:// 我的挪车服务
			if (isLogin) {
				callBack.change(MyMoveListFragment.getInstance(), true);
			} else {
				Utils.showToastMsg(getActivity(), "请先登录");
				callBack.change(LoginFragment.getInstance(8), true);
			}
			break;
		case R.id.my_order_layout:// 我的预约保养
			if (isLogin) {
				callBack.change(MyOrderFragment.getInstance(), true);
			} else {
				Utils.showToastMsg(getActivity(), "请先登录");
				callBack.change(LoginFragment.getInstance(8), true);
			}
			break;
		case R.id.my_message_layout:// 我的消息
			if (isLogin) {
				callBack.change(MessageFragment.getInstance(), true);
			} else {
				Utils.showToastMsg(getActivity(), "请先登录");
				callBack.change(LoginFragment.getInstance(8), true);
			}
			break;
		// Views without a case fall through here and do nothing.
		default:
			break;
		}
	}

}
