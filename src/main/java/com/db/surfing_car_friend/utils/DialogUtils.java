/*
 * Wraps one ProgressDialog whose message is set at construction. showPD and dismissPD show and
 * hide that same dialog, so one instance can be shown again after it is dismissed.
 */
package com.db.surfing_car_friend.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的等待对话框。
 */
public class DialogUtils {

	private ProgressDialog pd;

	public DialogUtils(Context context, String message) {
		pd = new ProgressDialog(context);
		pd.setMessage(message);
	}

	public void showPD() {
		pd.show();
	}

	public void dismissPD() {
		pd.dismiss();
	}

}
