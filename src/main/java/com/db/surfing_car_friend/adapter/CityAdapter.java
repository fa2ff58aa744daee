/*
 * Shows each City as a single text row, with the city id stored in the row's TextView tag.
 */
package com.db.surfing_car_friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.City;

import java.util.List;

public class CityAdapter extends ArrayAdapter<City> {
	private List<City> list;
	private LayoutInflater inflater;
	public CityAdapter(Context context, int resource,List<City> objects) {
		super(context, resource, objects);
		list = objects;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.simple_tv_layout, parent, false);
		}
		City city = list.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.simple_tv);
		tv.setText(city.getName());
		// The tag carries the city id so a click handler can read it straight from the view.
		tv.setTag(city.getId());
		return convertView;
	}

}
