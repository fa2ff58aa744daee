/*
 * Static helpers for several jobs: unwrapping web-service string replies, showing toasts, checking
 * phone and plate text, hiding the keyboard, and formatting the time and weekday. They also save
 * and load query history by Java serialization under the app's files directory, and find a local
 * IPv4 address.
 */
package com.db.surfing_car_friend.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.db.surfing_car_friend.bean.WzDetailBean;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Utils {

	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 取出 .asmx 返回的 &lt;string&gt; 元素里的文本（去掉转义）；没有这个元素时原样返回。
	 */
	public static String getJson(String body) {
		// Example: for <string xmlns="x">a &amp;lt; b</string>, start moves past the first '>',
		// and the inner text becomes a &lt; b. This works because &amp; is replaced last and so is
		// never decoded twice.
		int start = body.indexOf("<string");
		int end = body.lastIndexOf("</string>");
		// Without both tags the body is returned unchanged, so plain replies pass straight
		// through.
		if (start == -1 || end == -1) {
			return body;
		}
		start = body.indexOf('>', start) + 1;
		return body.substring(start, end).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	public static void showToastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static boolean isEmpty(String str) {
		// Text made only of spaces also counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/** 11位数字 */
	public static boolean isPhoneNumber(String phone) {
		// A null phone throws NullPointerException, so callers check isEmpty first.
		return phone.matches("\\d{11}");
	}

	/** 以1开头的11位手机号 */
	public static boolean isMobileNO(String phone) {
		return phone.matches("1\\d{10}");
	}

	/** 车牌号：省份简称 + 字母 + 5位字母或数字，如 陕A12345 */
	public static boolean isCphm(String cphm) {
		return cphm.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5}");
	}

	public static void hiddeSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * 读出保存的查询记录，没有时返回 null。
	 */
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, List<WzDetailBean>>> read(Context context, String key) {
		File file = new File(context.getFilesDir(), key);
		// A missing file is not an error; it means nothing has been saved under this key.
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// Only the List type is checked at runtime; the map and element types are assumed
				// to be what write stored.
				return (List<HashMap<String, List<WzDetailBean>>>) in.readObject();
			} finally {
				// Closing in finally releases the file even when reading fails. That failure then
				// reaches the catch, and null is returned.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存查询记录（对象序列化到 files 目录下以 key 命名的文件）。
	 */
	public static void write(Context context, List<HashMap<String, List<WzDetailBean>>> list, String key) {
		try {
			// Overwrites any earlier file for the same key. Failures are printed and otherwise
			// dropped.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)));
			try {
				out.writeObject(list);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * yyyy-MM-dd 格式的日期是星期几。
	 */
	public static String getWeek(String date) throws ParseException {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes WEEKS
		// starting at Sunday.
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static byte[] gbk2utf8(String str) throws UnsupportedEncodingException {
		return str.getBytes("UTF-8");
	}

	/**
	 * 本机的 IPv4 地址（第一个非回环地址），取不到时为 127.0.0.1。
	 */
	public static String getIp(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// The first non-loopback IPv4 address in enumeration order is returned; IPv6
					// addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Also the result when no interface has such an address or the interfaces cannot be
		// listed.
		return "127.0.0.1";
	}

}
