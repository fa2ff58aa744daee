/*
 * Home screen: inflates the home layout, fills a ViewPager with the service pages and sends taps
 * on four entry views to ComCallBack.change, which the host activity supplies. The boolean
 * argument "type" set by getInstance decides whether onViewCreated also opens a page on top. That
 * page is WelcomeFragment when the login flag is stored, or LoginFragment otherwise. onViewCreated
 * then writes true back into the arguments, so this happens once per fragment instance.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.Constance;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;

import java.util.ArrayList;

/**
 * 首页：服务分页和各项服务入口
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

	private ComCallBack callBack;

	/**
	 * @param type 是否为跳转主页面，false时（点击了广告）在首页之上打开礼遇页
	 */
	public static HomeFragment getInstance(boolean type) {
		HomeFragment fragment = new HomeFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ComCallBack, or this cast throws ClassCastException
		// when the fragment attaches.
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		((TextView) view.findViewById(R.id.top_tv)).setText("首页");

		// Only one page is added, so the pager shows Service1Fragment alone.
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(Service1Fragment.getInstance());
		ViewPager pager = (ViewPager) view.findViewById(R.id.home_pager);
		// Uses the child fragment manager because the pages live inside this fragment's view.
		pager.setAdapter(new ServicePagerAdapter(getChildFragmentManager(), list));

		view.findViewById(R.id.home_wz).setOnClickListener(this);
		view.findViewById(R.id.home_check).setOnClickListener(this);
		view.findViewById(R.id.home_phone_book).setOnClickListener(this);
		view.findViewById(R.id.home_car_master).setOnClickListener(this);

		// 广告页进入时只打开一次礼遇页，返回首页后不再打开
		if (!getArguments().getBoolean("type")) {
			// The arguments Bundle outlives the view, so a later onViewCreated on the same
			// instance finds true and skips this block.
			getArguments().putBoolean("type", true);
			// Reads "is_login" from the "phone_file" preferences and treats a value that was never
			// written as logged out.
			if (!PreferenceHelper.readBoolean(getActivity(), "phone_file", "is_login", false)) {
				Utils.showToastMsg(getActivity(), "请先登录");
				callBack.change(LoginFragment.getInstance(Constance.WELCOM_LINK), true);
			} else {
				callBack.change(WelcomeFragment.getInstance(), true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 违章查询
		case R.id.home_wz:
			callBack.change(WzQueryFragment.getInstance(), true);
			break;
		// 检车
		case R.id.home_check:
			callBack.change(CheckCarFragment.getInstance(), true);
			break;
		// 号码百事通
		case R.id.home_phone_book:
			callBack.change(PhoneBookFragment.getInstance(), true);
			break;
		// 车主服务
		case R.id.home_car_master:
			callBack.change(CarMasterFragment.getInstance(), true);
			break;
		}
	}
}
