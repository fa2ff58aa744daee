/*
 * Shows one place from intent extras. It parses the GPSX longitude and GPSY latitude strings,
 * places a marker titled with Name on the map, and fills the name, address and phone text views.
 */
package com.db.surfing_car_friend.gaodeMap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.widget.TopView;

import map.MapView;

/**
 * 在地图上标出一个地点（GPSX经度、GPSY纬度），并显示名称、地址和电话
 */
public class MarkerLocationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marker_location);
		Intent intent = getIntent();
		String name = intent.getStringExtra("Name");
		// The coordinates arrive as strings and are trimmed before parsing; a missing or
		// non-numeric extra throws here and ends onCreate.
		double lng = Double.parseDouble(intent.getStringExtra("GPSX").trim());
		double lat = Double.parseDouble(intent.getStringExtra("GPSY").trim());

		new TopView(this).setTitleText(name);
		MapView mapView = (MapView) findViewById(R.id.marker_map);
		mapView.addMarker(lat, lng, name);

		((TextView) findViewById(R.id.marker_name_tv)).setText(name);
		((TextView) findViewById(R.id.marker_addr_tv)).setText(intent.getStringExtra("addr"));
		((TextView) findViewById(R.id.marker_phone_tv)).setText(intent.getStringExtra("phoneNum"));
	}
}
