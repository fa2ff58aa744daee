/*
 * Lists the user's vehicle-check records. Once the activity is created, the fragment finds its
 * views and, if a network is available, getData posts the stored phone number; initData fills the
 * list from the JSON reply. Tapping a row opens CheckCarSureFragment with that record's plate,
 * name and date through the host's ComCallBack, and the top button pops the back stack. The host
 * activity must implement ComCallBack, because onAttach casts it.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.MyCheckListAdapter;
import com.db.surfing_car_friend.bean.CheckBean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的检车列表
 * */
public class MyCheckListFragment extends Fragment implements View.OnClickListener{
    private TextView topTv;
    private ImageButton topIb;
	private ListView listView;
	private ProgressBar progressBar;
	private List<CheckBean> list;
	private MyCheckListAdapter adapter;
	private ComCallBack callBack;
	
	public static MyCheckListFragment getInstance(){
		MyCheckListFragment fragment = new MyCheckListFragment();
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callBack = (ComCallBack)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.check_car_history, container ,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The views are set up here; getView() already returns the inflated layout because
		// onCreateView has run.
		super.onActivityCreated(savedInstanceState);
		findViews();
		initViews();
		initListeners();
	}
	
	private void initViews(){
		topTv.setText("我的检车");
		// When offline, only a toast is shown: no request is made, and the list stays empty with
		// no retry.
		if(!NetWorkHelper.isNetWorkAvailble(getActivity())){
			Utils.showToastMsg(getActivity(), "请检查您的网络连接");
		}else{
			getData();
		}
	}
	
	private void getData(){
		// The progress bar is shown before the request and set to INVISIBLE in both callbacks.
		progressBar.setVisibility(View.VISIBLE);
		String p = PreferenceHelper.readString(getActivity(), "phone_file", "phone", "");
		String url = "http://car.service.example/CarInterface/InterfaceByCar.asmx/MyJianche";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("userid", p);
		params.put("p", p);
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>(){
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				progressBar.setVisibility(View.INVISIBLE);
				try {
					// A parse error, a missing key or a null reply all reach the catch and show
					// the network error toast, leaving the current adapter unchanged.
					String json = Utils.getJson(t.toString());
					initData(json);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressBar.setVisibility(View.INVISIBLE);
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}
		});
	}
	
	private void initData(String json) throws JSONException{
		// Each call builds a new list and a new adapter, replacing whatever was shown before.
		list = new ArrayList<>();
		// Expects an object holding the array "MyJianche". Every element must have FPLATENO,
		// FCHECKDATE, NAME and FLINKTEL, or getString throws JSONException and no list is shown.
		JSONArray arrays = new JSONObject(json).getJSONArray("MyJianche");
		for (int i = 0; i < arrays.length(); i++) {
			JSONObject o = arrays.getJSONObject(i);
			CheckBean bean = new CheckBean();
			bean.setCp(o.getString("FPLATENO"));
			bean.setDate(o.getString("FCHECKDATE"));
			bean.setName(o.getString("NAME"));
			bean.setPhone(o.getString("FLINKTEL"));
			list.add(bean);
		}
		
		adapter = new MyCheckListAdapter(getActivity(), 1, list);
		listView.setAdapter(adapter);
		
	}
	
	private void findViews(){
	    topTv = (TextView) getView().findViewById(R.id.top_tv);
        topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		listView = (ListView) getView().findViewById(R.id.check_history_list_view);
		progressBar = (ProgressBar) getView().findViewById(R.id.check_history_progress);
	}
	
	private void initListeners(){
	    topIb.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			    // arg2 is the clicked row's position. adapter is already set whenever rows exist,
			    // since only it supplies them.
			    CheckBean bean = adapter.getItem(arg2);
				callBack.change(CheckCarSureFragment.getInstance(bean.getCp(), bean.getName(), bean.getDate()), true);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.top_ib:
            getFragmentManager().popBackStack();
            break;

        default:
            break;
        }
	}
}
