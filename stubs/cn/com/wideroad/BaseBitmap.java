// Stand-in for the wideroad image loader (cn.com.wideroad.BaseBitmap): shows the loading bitmap,
// fetches the image over HTTP on a worker thread, decodes it and sets it on the ImageView on the
// main thread, or the failed bitmap when it cannot be had.
package cn.com.wideroad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseBitmap {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static BaseBitmap create(Context context) {
		return new BaseBitmap();
	}

	public void display(ImageView imageView, String url) {
		display(imageView, url, null, null);
	}

	public void display(ImageView imageView, String url, Bitmap loading) {
		display(imageView, url, loading, null);
	}

	public void display(final ImageView imageView, final String url, Bitmap loading, final Bitmap failed) {
		if (loading != null) {
			imageView.setImageBitmap(loading);
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap != null ? bitmap : failed;
				if (result != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(result);
						}
					});
				}
			}
		}.start();
	}
}
