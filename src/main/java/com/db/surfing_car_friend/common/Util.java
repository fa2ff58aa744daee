/*
 * Posts a fixed set of order fields as a form to a payment endpoint and returns the raw reply.
 * Also reads the app's version name.
 */
package com.db.surfing_car_friend.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class Util {

	/** 翼支付下单地址 */
	private static final String ORDER_URL = "http://pay.example/order.action";
	/**
	 * Sets the order of the form fields. Each of these keys must be present in the params passed
	 * to order.
	 */
	private static final String[] ORDER_KEYS = { "MERCHANTID", "ORDERSEQ", "ORDERREQTRANSEQ", "ORDERTIME",
			"ORDERAMOUNT", "MAC" };

	/**
	 * 向翼支付下单，返回服务器的应答（"00&订单号" 为成功），失败时返回 null。
	 */
	public static String order(Hashtable<String, String> params) {
		try {
			StringBuilder sb = new StringBuilder();
			for (String key : ORDER_KEYS) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A missing key gives null, which URLEncoder rejects with an exception, and the
				// catch then makes order return null. For example, a value "a b" is sent as a+b.
				sb.append(key).append('=').append(URLEncoder.encode(params.get(key), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(ORDER_URL).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			// A non-200 response returns null, the same as a network error, so callers cannot tell
			// the two apart.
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
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 当前应用的版本名 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Returns an empty string when the package is not found, so UpdateManager's comparison
			// with a non-empty server version never matches.
			return "";
		}
	}

}
