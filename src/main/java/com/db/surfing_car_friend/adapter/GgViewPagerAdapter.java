/*
 * Feeds a fixed list of ready-made views to a ViewPager. instantiateItem adds the view at the
 * given position to the container and returns that same view as the page key. isViewFromObject
 * matches that key by identity, and destroyItem removes the view again.
 */
package com.db.surfing_car_friend.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.db.surfing_car_friend.callback.ComCallBack;

import java.util.List;

/**
 * Pages of the guide: one given view per page.
 */
public class GgViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private ComCallBack callBack;

	public GgViewPagerAdapter(ComCallBack callBack, List<View> views) {
		this.callBack = callBack;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
