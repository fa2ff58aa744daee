/*
 * Full-screen viewer for one goods picture. It reads the image URL and the title from the
 * launching intent and shows the title in the top bar. It loads the image into the view through
 * BaseBitmap, with a placeholder drawable until the image arrives; the back button only finishes
 * the activity.
 */
package com.db.surfing_car_friend;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.wideroad.BaseBitmap;

public class GoodsPicture extends Activity implements View.OnClickListener{
	private ImageView picture;
	private ImageButton back;
	
	private int width;
	
	String pictureUrl;
	private TextView title;
	private String goodsName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_picture);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		pictureUrl = getIntent().getStringExtra("pictureUrl");
		goodsName = getIntent().getStringExtra("title");
		// findID must run before addListener and initView, because both use the views it looks up.
		findID();
		addListener();
		initView();
	}
	
	private void addListener() {
		back.setOnClickListener(this);
	}


	private void findID() {
		picture = (ImageView) findViewById(R.id.iv_goods_picture);
		back = (ImageButton) findViewById(R.id.top_ib);
		title = (TextView) findViewById(R.id.top_tv);
	}
	
	private void initView(){
		title.setText(goodsName);
		BaseBitmap bbm = BaseBitmap.create(GoodsPicture.this);
		bbm.display(picture, pictureUrl, BitmapFactory.decodeResource(getResources(), R.drawable.picture_load));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_ib:
			finish();
			break;

		default:
			break;
		}
		
	}

}
