/*
 * Lists directory entries of one category fetched from the car service. getInstance stores the
 * category, which becomes the screen title and the types parameter of a POST to the TelBook
 * method. onViewCreated runs findViews, initView and addListeners in that order, and initView
 * creates the adapter before calling getData, so parsed results always have an adapter to go to.
 * Each successful response is unwrapped by Utils.getJson, parsed into TypeBean items and appended
 * to the adapter. The isFirst flag shows the progress bar only for the first request and clears it
 * once that request succeeds, fails, or fails to parse.
 */
package com.db.surfing_car_friend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.BankAdapter;
import com.db.surfing_car_friend.bean.TypeBean;
import com.db.surfing_car_friend.common.Constance;
import com.db.surfing_car_friend.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 银行列表fragment
public class BankFragment extends Fragment implements View.OnClickListener{

	ImageView top_lib;
	TextView top_tv;
	ListView bankList;
	BankAdapter adapter;
	/**
	 * Page index sent as the i parameter; nothing here changes it, so every request asks for page
	 * 0.
	 */
	private int page = 0;
	String type;
	/**
	 * Stays true until the first request finishes, so only that request toggles the progress bar
	 * and the divider.
	 */
	private boolean isFirst = true;
	private ProgressBar progressBar;
	private View zhongxianV;
	public static BankFragment getInstance(String type){
		BankFragment fragment = new BankFragment();
		fragment.type = type;
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_two_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews();
		initView();
		addListeners();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		top_tv.setText(type);
		adapter = new BankAdapter(getActivity());
		getData();
		bankList.setAdapter(adapter);
	}

	/**
	 * 添加监听器
	 */
	private void addListeners() {
		top_lib.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		top_lib = (ImageView) getView().findViewById(R.id.top_ib);
		top_tv = (TextView) getView().findViewById(R.id.top_tv);
		bankList = (ListView) getView().findViewById(R.id.lv_city_list);
		progressBar = (ProgressBar) getView().findViewById(R.id.phone_gride_progressBar);
		zhongxianV = getView().findViewById(R.id.zhongXian);
	}
	
	private void getData() {
		// Hides the divider while the spinner is shown and restores it once loading ends.
		if (isFirst) {
			progressBar.setVisibility(View.VISIBLE);
			zhongxianV.setVisibility(View.GONE);
		}
		String url = Constance.CAR_URL+"TelBook";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("types", type);
		// The page number is turned into a string by concatenation, giving "0" for the first page.
		params.put("i", ""+page);
		params.put("p", "gettype");
		// Sends the literal text null, not an absent value.
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("bank_object", "onSuccess: "+t);
				try {
					// Any exception from unwrapping or parsing, such as a missing js key or field,
					// lands in the catch below and is reported as a network error. Because
					// initData builds the whole list before adding it, the adapter stays
					// unchanged.
					String json = Utils.getJson(t.toString());
					initData(json);
				} catch (Exception e1) {
					e1.printStackTrace();
					// After a parse failure the divider is shown again, while onFailure below
					// leaves it hidden.
					if (isFirst) {
						progressBar.setVisibility(View.INVISIBLE);
						zhongxianV.setVisibility(View.VISIBLE);
						isFirst = false;
					}
					Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A transport failure only shows a toast; the adapter keeps whatever it already
				// holds.
				super.onFailure(t, errorNo, strMsg);
				if (isFirst) {
					progressBar.setVisibility(View.INVISIBLE);
					zhongxianV.setVisibility(View.GONE);
					isFirst = false;
				}
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}
		});
	}
	
	protected void initData(String json) throws JSONException { 
		List<TypeBean> lists = new ArrayList<TypeBean>(); 
		// Expects an object whose js array holds one entry per listing. getString throws if any of
		// the seven keys read below is missing, so one incomplete entry aborts the whole response.
		JSONArray arrays = new JSONObject(json).getJSONArray("js");
		for (int i = 0; i < arrays.length(); i++) {
			JSONObject object = arrays.getJSONObject(i);
			TypeBean bean = new TypeBean();
			bean.setName(object.getString("FUSERNAME2"));
			bean.setTel(object.getString("FTELNO"));
			bean.setAddress(object.getString("FTELADRESS"));
			bean.setMemo(object.getString("FDISCRIPT"));
			bean.setUrl(object.getString("FPICTURE"));
			bean.setRade(object.getString("FTRADE"));
			bean.setRn(object.getString("RN"));
			
			lists.add(bean);
		}
		// Reached only when every entry has parsed, so the spinner is cleared after the list has
		// been built.
		if (isFirst) {
			progressBar.setVisibility(View.INVISIBLE);
			zhongxianV.setVisibility(View.VISIBLE);
			isFirst = false;
		}
		// An empty js array is not treated as an error: the toast says there is no data, and the
		// adapter receives an empty list.
		if (lists.size()==0) {
			Utils.showToastMsg(getActivity(), "暂无数据");
		}
		// Appends rather than replaces, so each call to getData adds its results to the rows
		// already shown.
		adapter.addAllData(lists);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_ib:
			// Returns to the previous screen by popping the back stack.
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}

}
