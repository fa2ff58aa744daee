/*
 * Shows a static screen from the fragment_check_success layout, with a header title and a back
 * button that pops the fragment manager's back stack. onViewCreated looks the views up first, then
 * sets the title, then attaches the listener, because the later steps use the fields findViews
 * assigns.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.common.PreferenceHelper;

public class CheckSuccessFragment extends Fragment implements OnClickListener{
	
	private TextView topTv;
	private ImageButton topIb;
	/**
	 * The factory takes no arguments and sets no Bundle, so a recreated instance has no state to
	 * restore.
	 */
	public static CheckSuccessFragment getInstance(){
		CheckSuccessFragment checkSuccessFragment=new CheckSuccessFragment();
		return checkSuccessFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_check_success, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		PreferenceHelper.readBoolean(getActivity(), "booking", "phone", true); 
		Log.e("CheckSuccessFragment", "预约挪车服务成功");
		findViews();
		initViews();
		initListeners();
	}
	
	private void initViews() {
		topTv.setText("挪车服务");
	}
	private void findViews() {
		topTv = (TextView)getView().findViewById(R.id.top_tv);
		topIb = (ImageButton)getView().findViewById(R.id.top_ib);
	}
	
	private void initListeners() {
		topIb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.top_ib:
			// Popping returns to whatever transaction added this screen; if the back stack is
			// empty, nothing is popped.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
	
}
