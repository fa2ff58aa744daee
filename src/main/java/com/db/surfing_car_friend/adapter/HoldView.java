package com.db.surfing_car_friend.adapter;

import android.widget.TextView;

/**
 * 
 * @className: HoldView
 * @classDescription: 服务类别tv类对象
 */
class HoldView{
	/**
	 * CustomAdapter's getView uses its own nested HoldView, not this class.
	 */
	TextView showCategory;
}
