/*
 * Shows a payment screen with a header that pops the back stack and a download button. When a
 * network is available, the button sends a fixed APK link to whatever activity can view it.
 * onViewCreated looks the views up, sets the title and attaches the listeners, in that order,
 * because the later steps use the fields findViews assigns.
 */
package com.db.surfing_car_friend.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.Utils;

public class LifeFragment extends Fragment{
	
	private TextView topTv;
	private ImageButton topIb;
	private ImageButton downLoadIv;

	public static LifeFragment getInstance(){
		LifeFragment lifeFragment=new LifeFragment();
		return lifeFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_life_pay, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		findViews();
		initViews();
		initListeners();
	}
	
	private void initListeners() {
		topIb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		downLoadIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a network, the button only shows a toast and sends no intent.
				if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
					Utils.showToastMsg(getActivity(), "请检查您的网络连接");
				} else {
					// An ACTION_VIEW intent with an https URI goes to whichever app handles web
					// links. startActivity throws ActivityNotFoundException if no app can handle
					// it.
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bestpay.ctdns.net/bestpay_common_signed.apk"));
					getActivity().startActivity(it);
				}
				
			}
		});
	}
	
	private void findViews() {
		topTv = (TextView)getView().findViewById(R.id.top_tv);
		topIb = (ImageButton)getView().findViewById(R.id.top_ib);
		downLoadIv = (ImageButton)getView().findViewById(R.id.download_epay_iv);
	}
	
	private void initViews() {
		topTv.setText("生活缴费");
	}
}
