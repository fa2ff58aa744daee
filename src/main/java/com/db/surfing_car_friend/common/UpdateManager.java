/*
 * Fetches the newest version name on a background thread, then posts the result to the main
 * thread. There it is compared with the installed version name and reported by a toast or a
 * dialog. The work is split this way because the request can block for up to its timeouts.
 */
package com.db.surfing_car_friend.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 检查新版本：向服务器取最新的版本名，与当前版本比较后告诉用户。
 */
public class UpdateManager {

	private static final String VERSION_URL = Constance.CAR_URL + "GetVersion";

	private Context context;
	/**
	 * Bound to the main looper, so showResult runs on the UI thread even though checkUpdate starts
	 * a plain thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * @param type 设置页手动检查时传 1
	 */
	public void checkUpdate(int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String latest = getLatestVersion();
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(latest);
					}
				});
			}
		}).start();
	}

	private String getLatestVersion() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(VERSION_URL).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// Any status other than 200 counts as failure, just like an exception, and leads to
			// the failure toast.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// The body is unwrapped by getJson and trimmed, so stray whitespace does not make it
			// differ from the installed name.
			return Utils.getJson(bytes.toString("UTF-8")).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void showResult(String latest) {
		if (latest == null || latest.length() == 0) {
			Utils.showToastMsg(context, "检查更新失败，请检查您的网络连接");
		} else if (latest.equals(Util.getVersionName(context))) {
			Utils.showToastMsg(context, "当前已是最新版本");
		} else {
			new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本 V" + latest)
					.setPositiveButton("确定", null).show();
		}
	}

}
