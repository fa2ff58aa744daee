/*
 * Delete confirmation dialog that only shows two buttons. One caller-supplied OnClickListener
 * receives taps on both, so the caller has to tell them apart, for example by view id. The caller
 * must also dismiss the dialog, because this class never calls dismiss.
 */
package com.db.surfing_car_friend.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.db.surfing_car_friend.R;

/**
 * 删除确认框，两个按钮的点击交给调用者处理
 */
public class DeteleDialogFragment extends DialogFragment {

	private View.OnClickListener listener;

	public static DeteleDialogFragment newInstance(View.OnClickListener listener) {
		DeteleDialogFragment f = new DeteleDialogFragment();
		// The listener is kept in a field, not in the arguments, so newInstance is the only place
		// it is set.
		f.listener = listener;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_delete, container, false);
		v.findViewById(R.id.delete_sure_btn).setOnClickListener(listener);
		v.findViewById(R.id.delete_cancel_btn).setOnClickListener(listener);
		return v;
	}
}
