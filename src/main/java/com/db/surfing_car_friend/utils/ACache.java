/*
 * File cache. get creates the ACache directory under the app's cache dir, put writes a bitmap as
 * PNG bytes to a file named after the key, and getAsBinary reads those bytes back. IO errors are
 * printed and swallowed, so put fails silently and getAsBinary returns null.
 */
package com.db.surfing_car_friend.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 文件缓存：每个 key 一个文件，放在应用缓存目录下的 ACache 目录里。
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		// The result of mkdirs is ignored; it returns false when the directory already exists.
		dir.mkdirs();
		return new ACache(dir);
	}

	/** 保存图片（PNG 字节），图片为 null 时不保存 */
	public void put(String key, Bitmap value) {
		if (value == null) {
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the bytes.
		value.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		try {
			// An existing file for the same key is overwritten.
			FileOutputStream out = new FileOutputStream(new File(cacheDir, key));
			try {
				out.write(bytes.toByteArray());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读出保存的字节，没有时返回 null */
	public byte[] getAsBinary(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					// read may return fewer bytes than asked for, so the loop runs until the
					// buffer is full or the stream ends.
					int n = in.read(data, read, data.length - read);
					if (n == -1) {
						break;
					}
					read += n;
				}
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
