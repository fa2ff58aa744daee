/*
 * Confirms a successful inspection booking. It builds a message from the plate, station title and
 * date passed in its arguments, and it sets the "phone" flag in the "booking" preferences to true.
 * It also sends a local broadcast carrying a true "data" extra, and its back button pops the back
 * stack.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.common.PreferenceHelper;

public class CheckCarSureFragment extends Fragment {
	private ImageButton topIb;
	private TextView topTv, tv;

	public static CheckCarSureFragment getInstance(String cphm, String title,
			String date) {
		CheckCarSureFragment f = new CheckCarSureFragment();
		Bundle b = new Bundle();
		b.putString("cphm", cphm);
		b.putString("title", title);
		b.putString("date", date);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_check_car_sure, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		tv = (TextView) getView().findViewById(R.id.check_succ_tv);
		topTv.setText("预约检车");

		// The flag is written every time this view is created, including when the screen is
		// recreated.
		PreferenceHelper.write(getActivity(), "booking", "phone", true);
		Log.e("CheckCarSureFragment", "预约检车成功");
		Bundle b = getArguments();
		String cphm = b.getString("cphm");
		String title = b.getString("title");
		String date = b.getString("date");
		// date is the display-format text passed in by the booking form, so it appears exactly as
		// the user saw it.
		tv.setText("车牌号码  " + cphm + " 的车辆已经成功预约" + title + "车辆年检服务，时间为"
				+ date + "。请准时前往检车现场联系代办人员办理便捷检车业务。");
		
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		// Only receivers registered with LocalBroadcastManager for this exact action string
		// receive the broadcast, and it stays inside this app's process.
		Intent intent = new Intent("com.example.localbroadcastdemo.LOCALBROADCAST");
		intent.putExtra("data", true);
		localBroadcastManager.sendBroadcast(intent);

		topIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Popping the back stack returns to the previous entry on it.
				getFragmentManager().popBackStack();
			}
		});

	}

}
