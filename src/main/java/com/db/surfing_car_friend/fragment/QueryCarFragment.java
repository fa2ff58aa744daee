/*
 * Lists violation records passed in as arguments, filtered by their handling state. getInstance
 * packs the title, type and list into a Bundle; initViews unpacks them, keeps records whose
 * getJkbj() is "1" when type is 2 or "0" for any other type, and hands them to QueryResultAdapter.
 * Which notice, bottom bar, typeTv and hisLay are shown depends on whether the filtered list is
 * empty and whether type is 1. The host activity must implement ComCallBack, which the click-me
 * layout uses to switch to NoticeFragment.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.QueryResultAdapter;
import com.db.surfing_car_friend.bean.WzDetailBean;
import com.db.surfing_car_friend.callback.ComCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果的fragment
 * 
 */
public class QueryCarFragment extends Fragment {

	private TextView topTv;
	private ImageButton topIb;
	private ListView listView;

	private RelativeLayout layout;
	/**
	 * Set in onAttach by casting the host activity; a host that does not implement ComCallBack
	 * makes that cast throw ClassCastException.
	 */
	private ComCallBack callBack;
	private LinearLayout noticeLayout;
	private LinearLayout bottomLay;

	private QueryResultAdapter adapter;
	private TextView typeTv;
	/**
	 * 2 selects handled records ("1"); any other value selects "0" records; 1 additionally hides
	 * typeTv or hisLay.
	 */
	private int type;
	private LinearLayout hisLay;

	/**
	 * The list is stored with putSerializable, so its runtime class must implement Serializable
	 * (an ArrayList does) or the cast throws ClassCastException.
	 */
	public static QueryCarFragment getInstance(String title, List<WzDetailBean> list, int type) {
		QueryCarFragment fragment = new QueryCarFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putInt("type", type);
		b.putSerializable("list", (Serializable) list);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.peccany_result, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		findViews();
		initViews();
		initListeners();
	}

	private void initViews() {
		Bundle b = getArguments();
		topTv.setText(b.getString("title"));
		// 获取所有的违章数据并按处理状态筛选
		type = b.getInt("type");
		@SuppressWarnings("unchecked")
		List<WzDetailBean> list = (List<WzDetailBean>) b.getSerializable("list");
		// The filtered records go into a new list, leaving the list stored in the arguments
		// unchanged.
		List<WzDetailBean> lists = new ArrayList<WzDetailBean>();

		for (int i = 0; i < list.size(); i++) {
			WzDetailBean bean = list.get(i);
			String isHandle = bean.getJkbj();// 是否处理
			// type is compared through its string form, so only type 2 matches "2". Records whose
			// flag is neither "1" nor "0", or is null, are dropped in both branches.
			if("2".equals(String.valueOf(type))){
				if("1".equals(isHandle)){
					lists.add(bean);
				}
			}else{
				if("0".equals(isHandle)){
					lists.add(bean);
				}
			}
		}

		adapter = new QueryResultAdapter(getActivity(), 1, lists);
		listView.setAdapter(adapter);

		// When the list is empty the notice is shown, the bottom bar is removed, and typeTv is
		// shown unless type is 1. Otherwise the notice is made INVISIBLE (it still takes space),
		// the bottom bar is shown, and hisLay is hidden for type 1.
		if (lists.size() == 0) {
			noticeLayout.setVisibility(View.VISIBLE);
			bottomLay.setVisibility(View.GONE);
			if (1==type) {
				typeTv.setVisibility(View.GONE);
			} else {
				typeTv.setVisibility(View.VISIBLE);
			}
		} else {
			noticeLayout.setVisibility(View.INVISIBLE);
			bottomLay.setVisibility(View.VISIBLE);
			if (1==type) {
				hisLay.setVisibility(View.GONE);
			} else {
				hisLay.setVisibility(View.VISIBLE);
			}
		}

	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);

		listView = (ListView) getView().findViewById(R.id.result_list);
		layout = (RelativeLayout) getView().findViewById(R.id.click_me_layout);

		noticeLayout = (LinearLayout) getView().findViewById(R.id.query_car_notice_layout);
		bottomLay = (LinearLayout) getView().findViewById(R.id.tttttt);
		typeTv = (TextView) getView().findViewById(R.id.query_type_tv);
		hisLay = (LinearLayout) getView().findViewById(R.id.his_layout);
	}

	private void initListeners() {
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				callBack.change(NoticeFragment.getInstance(), true);
			}
		});

		topIb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				getFragmentManager().popBackStack();
			}
		});
	}

}
