/*
 * Logout confirmation dialog. On confirm it clears the stored phone number, sets the login flag to
 * false in the Constance.PHONE_FILE preferences, and broadcasts Constance.ACTION with "data" set
 * to 2. Both buttons dismiss the dialog.
 */
package com.db.surfing_car_friend.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.common.Constance;
import com.db.surfing_car_friend.common.PreferenceHelper;

/**
 * 退出登录确认框
 */
public class ExitDialogFragment extends DialogFragment implements View.OnClickListener {

	public static ExitDialogFragment newInstance() {
		return new ExitDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_exit, container, false);
		v.findViewById(R.id.exit_sure_btn).setOnClickListener(this);
		v.findViewById(R.id.exit_cancel_btn).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_sure_btn:
			// Both preference values are written before the broadcast, so receivers that read them
			// already see the logged-out state.
			PreferenceHelper.write(getActivity(), Constance.PHONE_FILE, Constance.PHONE, "");
			PreferenceHelper.write(getActivity(), Constance.PHONE_FILE, Constance.IS_LOGIN, false);
			// 重新显示设置页，退出登录一栏随之隐藏
			Intent intent = new Intent(Constance.ACTION);
			intent.putExtra("data", 2);
			getActivity().sendBroadcast(intent);
			dismiss();
			break;
		case R.id.exit_cancel_btn:
			dismiss();
			break;
		}
	}
}
