/*
 * Serves a caller-supplied list of fragments to a ViewPager by position, with the count equal to
 * the list size. The empty destroyItem means pages that scroll out of range are not detached.
 */
package com.db.surfing_car_friend.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 服务页面Pager
 */
class ServicePagerAdapter extends FragmentPagerAdapter {

	ArrayList<Fragment> servicelist;

	public ServicePagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		servicelist = list;
	}

	@Override
	public Fragment getItem(int position) {
		return servicelist.get(position);
	}

	/**
	 * This skips FragmentPagerAdapter's own destroyItem, so fragments stay attached after leaving
	 * the offscreen range.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public int getCount() {
		return servicelist.size();
	}
}
