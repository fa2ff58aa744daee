/*
 * Loads a list of directory entries of one type from a web service and shows it as two lists: city
 * names on the left, from the city_list string array, and on the right the entries whose name
 * starts with the selected city. The type comes from getInstance, is sent as the request's "types"
 * parameter and is also shown as the title. initData parses the response into the shared lists
 * field and first shows the entries for a fixed city name. Each tap on a left-list city rebuilds
 * the right list from that same field, with no new request. isFirst limits the progress bar to the
 * first load.
 */
package com.db.surfing_car_friend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.core.Arrays;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.TwoListLeftAdapter;
import com.db.surfing_car_friend.adapter.TwoListRightAdapter;
import com.db.surfing_car_friend.bean.TypeBean;
import com.db.surfing_car_friend.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwoListFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	ListView leftList;//左边listView容器
	ListView rightList;//有边listView容器
	ImageView top_lib;//顶部返回图标
	TextView top_tv;//顶部文本标题
	TwoListLeftAdapter leftAdapter;//左边的listview的appdater
	TwoListRightAdapter rightAdapter;////右边的listview的appdater
	private ProgressBar progressBar;
	/**
	 * True until the first response, success or failure, has been handled; that handling is the
	 * only place the progress bar is hidden.
	 */
	private boolean isFirst = true;
	String type;
	/**
	 * Filled by initData from the full response; every city filter reads from it.
	 */
	List<TypeBean> lists=new ArrayList<TypeBean>();//存放数据的集合
	
	/**
	 * 获取实例
	 * 
	 * @param type
	 *            这个标志用于区分是哪个查询点的列表
	 * @return
	 */
	public static TwoListFragment getInstance(String type) {
		TwoListFragment f = new TwoListFragment();
		// The field serves the fresh instance, and the argument lets onCreate restore the type
		// when the system recreates the fragment with this field null.
		f.type = type;
		Bundle b = new Bundle();
		b.putString("type", type);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (type == null) {
			type = getArguments().getString("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		List<String>city=new ArrayList<String>();
		return inflater.inflate(
				R.layout.fragment_traffic_police_force_list, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews();
		initViews();
		addListener();

	}

	private void addListener() {
		top_lib.setOnClickListener(this);
		leftList.setOnItemClickListener(this);
		rightList.setOnItemClickListener(this);
	}

	private void initViews() {
		// The request only starts here; its result arrives later through the callback, after the
		// title and city list are already set up.
		getData();
		top_tv.setText(type);
		addCity();
		
	}
	/**
	 * 按城市筛选右边ListView的数据
	 * @param city 城市
	 * @param cityJiaoDui 省城的查询信息
	 */
	private void addCityJiaoJingDui(String city,List<TypeBean>cityJiaoDui){
		// Keeps only entries whose name starts with the city string, e.g. city "AB" keeps "ABC"
		// and "AB" but drops "BAB". A new adapter is set on each call, so the right list is
		// replaced, not added to; an empty source gives an empty right list.
		List<TypeBean> JiaoJing=new ArrayList<TypeBean>();
		for (int i = 0; i < cityJiaoDui.size(); i++) {
			Log.e(city+"地方交警队列表", cityJiaoDui.get(i).getName());
			if(cityJiaoDui.get(i).getName().startsWith(city)){
				JiaoJing.add(cityJiaoDui.get(i));
				
			}
		}
		rightAdapter = new TwoListRightAdapter(getActivity());
		rightAdapter.addAllData(JiaoJing);
		rightList.setAdapter(rightAdapter);
	}
	private void findViews() {
		top_lib = (ImageView) getView().findViewById(R.id.top_ib);
		top_tv = (TextView) getView().findViewById(R.id.top_tv);
		leftList = (ListView) getView().findViewById(R.id.lv_city_list);
		rightList = (ListView) getView().findViewById(R.id.lv_traffic_police_list);
		progressBar = (ProgressBar) getView().findViewById(
				R.id.phone_gride_progressBar);
	}

	

	private void addCity() {
		// Left adapter positions follow the order of this resource array, which onItemClick uses
		// to read the city back; the log line reads the first name, so the array must not be
		// empty.
		String cityList[]=getResources().getStringArray(R.array.city_list);
		List<String> city=Arrays.asList(cityList);
		leftAdapter = new TwoListLeftAdapter(getActivity());
		leftAdapter.addAllData(city);
		leftList.setAdapter(leftAdapter);
		Log.e("TwoListLeft", city.get(0));
	}
	
	private void getData() {

		// The bar is shown only before the first response; later loads run without it.
		if (isFirst == true) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// 调用访问网络的方法
		String url = "http://carservice.example/CarInterface/InterfaceByCar.asmx/TelBook";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("types", type);
		params.put("i", "-1");
		params.put("p", "gettype");
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The callback can arrive after the fragment is detached; getString and
				// getActivity need an attached fragment, so the result is dropped then.
				if (!isAdded()) {
					return;
				}
				// Any exception from Utils.getJson or from parsing hides the progress bar on the
				// first load and shows the network error toast instead of a list.
				try {
					String str = Utils.getJson(t.toString());
					initData(str);
					
				}catch(Exception e){
					e.printStackTrace();
					if (isFirst == true) {
						progressBar.setVisibility(View.INVISIBLE);
						isFirst = false;
					}
					Utils.showToastMsg(getActivity(),
							getString(R.string.network_erro));
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (!isAdded()) {
					return;
				}
				
				if (isFirst == true) {
					progressBar.setVisibility(View.INVISIBLE);
					isFirst = false;
				}
				Utils.showToastMsg(getActivity(),
						getString(R.string.network_erro));
			}
		});

	}
	protected void initData(String str) throws JSONException {
			JSONObject object = new JSONObject(str);
			// Expects an object whose "js" array holds one record per entry; getString throws on
			// any missing key, which aborts the parse and leaves lists partly filled.
			JSONArray arrays = object.getJSONArray("js");
			// Clearing first makes a reload replace the earlier results rather than add to them.
			lists.clear();
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject info = arrays.getJSONObject(i);
				TypeBean info_1 = new TypeBean();
				info_1.setName(info.getString("FUSERNAME2"));
				info_1.setTel(info.getString("FTELNO"));
				info_1.setGpsy(info.getString("GPSY"));
				info_1.setGpsx(info.getString("GPSX"));
				info_1.setAddress(info.getString("FTELADRESS"));
				info_1.setMemo(info.getString("FDISCRIPT"));
				info_1.setUrl(info.getString("FPICTURE"));
				info_1.setRade(info.getString("FTRADE"));
				info_1.setRn(info.getString("RN"));
				lists.add(info_1);
				Log.e("GrideViewINfo----", info_1.getName());
			}
			// The first display is filtered by a fixed city name, not by a tap on the left list.
			addCityJiaoJingDui("长春市", lists);
			if (isFirst == true) {
				progressBar.setVisibility(View.INVISIBLE);
				isFirst = false;
			}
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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the right list are handed on to the row's own click handling; only left-list
		// taps change the filter.
		if (parent == rightList) {
			view.performClick();
			return;
		}
		// getChildAt counts only visible rows, so adding getFirstVisiblePosition gives the adapter
		// position; e.g. with first visible 3, child 1 is position 4. Every visible row but the
		// tapped one shows its third child, so each row must be a LinearLayout whose third child
		// is an ImageView.
		for (int i = 0; i < parent.getChildCount(); i++) {
            LinearLayout childView = (LinearLayout) parent.getChildAt(i);
            ImageView zhiXiangIco=(ImageView) childView.getChildAt(2);
            if(i + parent.getFirstVisiblePosition() != position){
            	zhiXiangIco.setVisibility(View.VISIBLE);
            }
        }
		// The tapped row hides its hou_ico view and the right list is refiltered by the tapped
		// city name.
		view.findViewById(R.id.hou_ico).setVisibility(View.INVISIBLE);
		addCityJiaoJingDui(leftAdapter.getItem(position), lists);
	}


}
