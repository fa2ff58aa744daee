/*
 * Confirmation dialog for a phone number. newInstance stores the number in the arguments, and
 * onCreate reads it back before onCreateView shows it. The confirm button opens the dialer with a
 * tel: URI, and either button dismisses the dialog.
 */
package com.db.surfing_car_friend.fragment.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.surfing_car_friend.R;

/**
 * 拨打电话确认框
 */
public class CallDialogFragment extends DialogFragment implements View.OnClickListener {

	private String phone;

	public static CallDialogFragment newInstance(String phone) {
		CallDialogFragment f = new CallDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("phone", phone);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE with theme 0 drops the dialog's title bar and keeps the default dialog
		// theme.
		setStyle(STYLE_NO_TITLE, 0);
		// Read from the arguments rather than kept from newInstance, so the number is still there
		// when the framework recreates the fragment.
		phone = getArguments().getString("phone");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_call, container, false);
		((TextView) v.findViewById(R.id.call_phone_tv)).setText(phone);
		v.findViewById(R.id.call_sure_btn).setOnClickListener(this);
		v.findViewById(R.id.call_cancel_btn).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_sure_btn:
			// 拨号界面，由用户按下呼叫
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			dismiss();
			break;
		case R.id.call_cancel_btn:
			dismiss();
			break;
		}
	}
}
