// Stand-in for the JPush push-service client (cn.jpush.android.api.JPushInterface): the push
// service is outside the app, so the calls are accepted and nothing is done.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
