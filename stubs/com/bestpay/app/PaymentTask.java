// Stand-in for the BestPay (翼支付) payment task (com.bestpay.app.PaymentTask); the app only
// constructs it.
package com.bestpay.app;

import android.app.Activity;

public class PaymentTask {

	public PaymentTask(Activity activity) {
	}
}
