// Stand-in for the BestPay (翼支付) payment plugin (com.bestpay.plugin.Plugin): no payment is
// made. Like the plugin's payment screen closing, it hands the calling activity an
// onActivityResult whose "result" extra says the order was not paid.
package com.bestpay.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class Plugin {

	private static final int REQUEST_CODE = 1000;

	public static void pay(final Activity activity, final Hashtable<String, String> params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("result", "未支付：订单" + params.get("ORDERSEQ") + "没有付款");
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
