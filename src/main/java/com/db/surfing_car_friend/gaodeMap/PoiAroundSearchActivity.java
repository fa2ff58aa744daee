/*
 * Nearby search screen. It takes the centre either from the device location or from the GPSY and
 * GPSX double extras. It then runs PoiSearch.searchAround for the "type" keyword within RADIUS,
 * marks each result on the map and lists its name, address and distance.
 */
package com.db.surfing_car_friend.gaodeMap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.widget.TopView;

import java.util.ArrayList;
import java.util.List;

import map.MapView;
import map.PoiSearch;

/**
 * 周边搜索：isGPS为true时以当前位置为中心，否则以传入的GPSY纬度、GPSX经度为中心，查找type类的地点
 */
public class PoiAroundSearchActivity extends Activity {

	private static final int RADIUS = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_around);
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");

		new TopView(this).setTitleText("附近的" + type);
		MapView mapView = (MapView) findViewById(R.id.poi_map);
		double lat, lng;
		if (intent.getBooleanExtra("isGPS", false)) {
			// Index 0 is read as latitude and index 1 as longitude, and the user's own position
			// also gets a marker.
			double[] my = mapView.getMyLocation();
			lat = my[0];
			lng = my[1];
			mapView.addMarker(lat, lng, "我的位置");
		} else {
			// When the extras are missing, the centre falls back to 0, 0.
			lat = intent.getDoubleExtra("GPSY", 0);
			lng = intent.getDoubleExtra("GPSX", 0);
		}

		List<PoiSearch.Poi> pois = PoiSearch.searchAround(type, lat, lng, RADIUS);
		List<String> rows = new ArrayList<String>();
		for (PoiSearch.Poi poi : pois) {
			mapView.addMarker(poi.lat, poi.lng, poi.name);
			// Each row has two lines: the name, then the address and the distance in metres.
			rows.add(poi.name + "\n" + poi.address + "  " + poi.distance + "米");
		}
		ListView lv = (ListView) findViewById(R.id.poi_list);
		// The empty view shows in place of the list when the search returns no results.
		lv.setEmptyView(findViewById(R.id.poi_empty_tv));
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
