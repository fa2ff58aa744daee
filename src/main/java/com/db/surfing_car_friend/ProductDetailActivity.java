/*
 * Shows the details of one product, all received as intent extras: title, price, an optional
 * category line, a server page describing the product, and a header image. onCreate reads the
 * extras and then initView binds the views; when the network is up it starts LoadImgTask, which
 * checks on a background thread that the image can be fetched and decoded before onPostExecute
 * sizes the ImageView and hands the URL to BaseBitmap. The buy button opens ProductPayActivity
 * with request code 256; a 257 reply is passed up with code 258 and this screen closes. Tapping
 * the image opens GoodsPicture.
 */
package com.db.surfing_car_friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.wideroad.BaseBitmap;

import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProductDetailActivity extends Activity implements 
									View.OnClickListener{
	private String id;
	private String title;
	/**
	 * Path relative to the shop host; every use prefixes the host before loading.
	 */
	private String url;  //产品图片
	private String content;
	private String price;
	private String expr;
	private String category_id;
	String category_title;
	private WebView webView;
	private ImageView productIv;
	private TextView nameTv;
	private TextView priceTv;
	private TextView category;
	/**
	 * Filled in initView before LoadImgTask starts, so onPostExecute can derive the image height
	 * from it.
	 */
	private int width; //屏幕宽度
	/**
	 * Compared with R.string.text_dangao to decide whether the category line is shown.
	 */
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		content = getIntent().getStringExtra("content");
		price = getIntent().getStringExtra("price");
		expr = getIntent().getStringExtra("expr");
		category_id = getIntent().getStringExtra("category_id");
		category_title = getIntent().getStringExtra("category");
		name = getIntent().getStringExtra("showName");
		initView();
		Log.e("id", "id:"+id);
		Log.e("name", "name:"+name);
	}
	private void initView(){
		findViewById(R.id.btn_buy).setOnClickListener(this);
		findViewById(R.id.top_ib).setOnClickListener(this);
		TextView top_tv = (TextView)findViewById(R.id.top_tv);
		top_tv.setText(title);
		webView = (WebView)findViewById(R.id.webView);
		productIv = (ImageView)findViewById(R.id.detial_iv);
		category = (TextView)findViewById(R.id.tv_category);
		productIv.setOnClickListener(this);
		nameTv = (TextView)findViewById(R.id.detail_name_tv);
		priceTv = (TextView)findViewById(R.id.detial_price_tv);
		nameTv.setText(title);
		priceTv.setText("¥"+price);
		// Only for that one listing is the category TextView made visible; otherwise it keeps
		// whatever visibility the layout gives it.
		if(name!=null&&name.equals(getString(R.string.text_dangao))){
			category.setVisibility(View.VISIBLE);
			category.setText(category_title);
		}
		// The content text itself is never displayed; a non-empty value only decides whether the
		// server page for this id is loaded.
		if(content!=null && !"".equals(content)){
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.loadUrl("http://shop.example/InterFace/GetPhoneContext.aspx?goodsID=" + id);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Without a network the image task is skipped and a toast is shown, so the ImageView keeps
		// its layout size and source.
		if(NetWorkHelper.isNetWorkAvailble(this)){
			new LoadImgTask().execute();
		}else{
			Utils.showToastMsg(this, getString(R.string.toast_check_network));
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_buy:
			Intent intent = new Intent(this,ProductPayActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			intent.putExtra("price", price);
			intent.putExtra("expr", expr);
			intent.putExtra("category_id", category_id);
			// 256 is the request code that onActivityResult matches.
			startActivityForResult(intent, 256);
			break;
		case R.id.detial_iv:  //点击图片，进入图片界面
			startActivity(new Intent(this,GoodsPicture.class).putExtra("pictureUrl", "http://shop.example"+url).putExtra("title", title));
			break;
		case R.id.top_ib:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the 256/257 pair forwards the result; any other return, such as backing out of
		// payment, leaves this screen open.
		if(requestCode == 256 && resultCode == 257){
			setResult(258, data);
			finish();
		}
	}
	class LoadImgTask extends AsyncTask<Void, Void, BitmapFactory.Options>{
		@Override
		protected BitmapFactory.Options doInBackground(Void... arg0) {
			String img_url = "http://shop.example" + url;
			HttpURLConnection conn = null;
			BufferedInputStream in = null;
			try {
				URL u = new URL(img_url);
				conn = (HttpURLConnection)u.openConnection();
				conn.setDoInput(true);
				// Connect and read each time out after 10 seconds, which then goes through the
				// catch and returns null.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				in = new BufferedInputStream(conn.getInputStream(), 1024 * 32);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				return options;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs on both the success and failure paths; a failure while closing the stream
				// is ignored.
				if(conn != null){
					conn.disconnect();
				}
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(BitmapFactory.Options result) {
			super.onPostExecute(result);
			// On success the view is resized to full width and a height of half the screen width,
			// and BaseBitmap then loads and shows the image.
			if(result != null){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) productIv.getLayoutParams();
				lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
				// Height is half the screen width, e.g. a 1080 px wide screen gives a 540 px tall
				// image area.
				lp.height = width/2;
				productIv.setLayoutParams(lp);
				productIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				BaseBitmap bbm = BaseBitmap.create(ProductDetailActivity.this);
				bbm.display(productIv, "http://shop.example" + url,BitmapFactory.decodeResource(getResources(), R.drawable.picture_load));
			}
		}
	}
}
