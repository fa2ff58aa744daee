/*
 * Shows a profile screen that only sets its title and pops the back stack when the top button is
 * pressed. Views are looked up in onViewCreated, before the title and the listener are set.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.common.Utils;

/*
 * 修改信息
 * */
public class ModifyInfoFragment extends Fragment implements View.OnClickListener {
	private TextView topTv;
	private ImageButton topIb;

	public static ModifyInfoFragment getInstance() {
		ModifyInfoFragment fragment = new ModifyInfoFragment();

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_info_change, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// findViews must come first, because initViews and initListeners read the fields it fills.
		findViews();
		initViews();
		initListeners();
	}

	private void initViews() {
		topTv.setText("我的资料");
	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		
	}
	
	private void initListeners() {
		topIb.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_ib:
			// Hides the soft keyboard, then pops this fragment off the back stack to return to the
			// previous screen.
			Utils.hiddeSoftInput(getActivity());
			getFragmentManager().popBackStack();
			break;
		}
	}
}
