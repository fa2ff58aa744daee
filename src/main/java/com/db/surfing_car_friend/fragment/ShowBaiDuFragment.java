/*
 * Shows a web page in a WebView under a titled header. The URL and title are set through the
 * two-argument constructor or the setters. They are applied in onActivityCreated. Both live only
 * in fields, so an instance rebuilt through the empty constructor has null values. Links open
 * inside the same WebView with JavaScript enabled and a cache-first mode. The back button pops the
 * back stack.
 */
package com.db.surfing_car_friend.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.db.surfing_car_friend.R;

/**
 * 显示网页的页面
 */
@SuppressLint("ValidFragment")
public class ShowBaiDuFragment extends Fragment implements View.OnClickListener {

	String titleName, Url;

	/**
	 * The system uses this constructor when it recreates the fragment. In that case Url and
	 * titleName start as null.
	 */
	public ShowBaiDuFragment() {
	}

	public ShowBaiDuFragment(String url, String title) {
		this.Url = url;
		this.titleName = title;
	}

	public String getTitleName() {
		return titleName;

	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_baidu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 返回与标题
		ImageButton back = (ImageButton) getView().findViewById(R.id.top_ib);
		back.setOnClickListener(this);

		TextView title = (TextView) getView().findViewById(R.id.top_tv);

		WebView webView = (WebView) getView().findViewById(R.id.wv_baidu);

		title.setText(titleName);
		webView.loadUrl(Url);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});

		WebSettings settings = webView.getSettings();
		// JavaScript is enabled. The cache mode set next serves any cached copy first and goes to
		// the network only when none exists.
		settings.setJavaScriptEnabled(true);

		// 加一个缓存机制
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

	}

	public void onClick(View v) {
		// Back pops the back stack, which removes this page and returns to the screen that pushed
		// it.
		getFragmentManager().popBackStack();

	}
}
