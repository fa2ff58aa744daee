/*
 * Runs a two-level car lookup. When the view is created, the brand list is fetched over HTTP into
 * a pinned-header list. Tapping a brand stores its FID in carID and fetches that brand's models
 * into a second list. Tapping a model opens PhoneListFragment of type "4S", with the model name in
 * its arguments, on the back stack. The title string comes from the factory through a field and
 * the arguments bundle. The header back button pops the back stack.
 */
package com.db.surfing_car_friend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.CustomAdapter;
import com.db.surfing_car_friend.adapter.Shop4SCarAdapter;
import com.db.surfing_car_friend.bean.Shop4SCarBean;
import com.db.surfing_car_friend.bean.Shop4SCarName_Bean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 4S点查询
 */
public class Shop4SFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	PinnedHeaderListView phlvListView;
	CustomAdapter cityAdapter;
	TextView top_tv;
	ImageButton top_ib;
	private ListView lvCar;
	Shop4SCarAdapter adapter;
	String type;
	ComCallBack callBack;
	/**
	 * This is written by a brand tap just before getCarData reads it to build the model query.
	 */
	private String carID;
	ProgressBar pbCenterParBar;
	View vXian;
	
	/**
	 * 4S点查询
	 */
	public static Shop4SFragment getInstance(String type) {

		Shop4SFragment fragment = new Shop4SFragment();
		// type is also kept in the arguments, so a fragment that the system recreates reads it
		// back in onCreate and keeps its title.
		fragment.type = type;
		Bundle b = new Bundle();
		b.putString("type", type);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the system recreates the fragment, the field is null and only the arguments still
		// hold the value.
		if (type == null) {
			type = getArguments().getString("type");
		}
	}

	// 初始化界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_shop4s, container, false);
		return view;
	}

	/**
	 * This is assigned in onCreateView. onViewCreated's parameter of the same name shadows it
	 * there.
	 */
	View view;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		List<Shop4SCarName_Bean> carName_Beans = new ArrayList<Shop4SCarName_Bean>();

		// 汽车品牌
		phlvListView = (PinnedHeaderListView) view.findViewById(R.id.phlv_carName);
		lvCar = (ListView) view.findViewById(R.id.lv_car);

		// 标题
		top_tv = (TextView) view.findViewById(R.id.top_tv);
		top_ib = (ImageButton) view.findViewById(R.id.top_ib);
		top_tv.setText(type);
		top_ib.setOnClickListener(this);

		// 加载数据
		pbCenterParBar = (ProgressBar) view.findViewById(R.id.pb_proBar);
		vXian = view.findViewById(R.id.v_xian);
		
		// The request is asynchronous and its return value is ignored. The brands reach the list
		// when the success callback calls cityAdapter.addAllData, so cityAdapter must be set by
		// then.
		getCityData();
		// The adapter starts with an empty list, so the list is blank until the brand response
		// arrives.
		cityAdapter = new CustomAdapter(getActivity(), carName_Beans);

		View headerView = getActivity().getLayoutInflater().inflate(R.layout.item_4s_city_head,
				phlvListView, false);

		phlvListView.setPinnedHeader(headerView);
		phlvListView.setAdapter(cityAdapter);
		// cityAdapter also receives scroll events in addition to supplying the rows, alongside the
		// pinned header set above.
		phlvListView.setOnScrollListener(cityAdapter);

		List<Shop4SCarBean> carBeans = new ArrayList<Shop4SCarBean>();
		adapter = new Shop4SCarAdapter(getActivity(), carBeans);
		lvCar.setAdapter(adapter);
		phlvListView.setOnItemClickListener(this);
		lvCar.setOnItemClickListener(this);

	}

	// 获取汽车品牌信息
	private List<Shop4SCarName_Bean> getCityData() {
		List<Shop4SCarName_Bean> beans = new ArrayList<Shop4SCarName_Bean>();
		// The progress bar is hidden only on success. After a parse error or network failure it
		// stays visible next to the toast.
		pbCenterParBar.setVisibility(View.VISIBLE);
		String url = "http://car.backend.example/CarInterface/InterfaceByCar.asmx/GetCarBrand?types=car";
		BaseHttp http = new BaseHttp();
		http.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				Log.e("Shop4S", "getSellerInfo_t:获取汽车名称" + t);
				try {
					String json = Utils.getJson(t.toString());
					JSONObject jsonObject = new JSONObject(json);
					// Each element of "js" must have FID, FNAME and FPY. One missing key throws,
					// and then nothing from this response is added to the adapter.
					JSONArray array = jsonObject.getJSONArray("js");
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						Shop4SCarName_Bean d = new Shop4SCarName_Bean();

						d.setFID(o.getString("FID"));
						d.setFNAME(o.getString("FNAME"));
						d.setFPY(o.getString("FPY"));

						beans.add(d);
						Log.e(Shop4SFragment.class.getSimpleName(), d.getFNAME() + "汽车种类已完成数据加载");
					}

					// The parsed brands are added in one call. Only then are the progress bar
					// hidden and the divider shown.
					cityAdapter.addAllData(beans);
					pbCenterParBar.setVisibility(View.GONE);
					vXian.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Utils.showToastMsg(getActivity(), "数据解析异常");
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");

			}
		});

		return beans;
	}

	// 获取第二层的列表信息
	private List<Shop4SCarBean> getCarData() {
		List<Shop4SCarBean> beans = new ArrayList<Shop4SCarBean>();
		// This hides the bar instead of showing it, so model loading has no progress indicator.
		pbCenterParBar.setVisibility(View.GONE);
		// carID is appended as is. It holds the FID from the last brand tap.
		String url = "http://car.backend.example/CarInterface/InterfaceByCar.asmx/GetCarType?brandid="
				+ carID;
		Log.e("Shop4SFragment", "汽车种类ID||" + carID);
		BaseHttp http = new BaseHttp();
		http.get(url, new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				Log.e("ShopCar4S", "getSellerInfo_t:获取汽车品牌" + t);
				try {
					String json = Utils.getJson(t.toString());
					JSONObject jsonObject = new JSONObject(json);
					JSONArray array = jsonObject.getJSONArray("js");
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						Shop4SCarBean bean = new Shop4SCarBean();

						// Only FNAME is read for a model. That name is the one later passed to
						// PhoneListFragment.
						bean.setFNAME(o.getString("FNAME"));
						beans.add(bean);
					}

					adapter.addAllData(beans);
				} catch (Exception e) {
					Utils.showToastMsg(getActivity(), "数据解析异常");
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");

			}
		});

		return beans;
	}

	// 监听,获取品牌信息
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.phlv_carName:
			// The tapped brand's FID becomes the query parameter for the model request.
			carID = cityAdapter.getItem(position).getFID();

			getCarData();

			break;
		case R.id.lv_car://跳转到phlistfragment

			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			// The car name is added to PhoneListFragment's arguments bundle under the key
			// "carName".
			Bundle carName = new Bundle();
			// This relies on getInstance having already set an arguments bundle, since
			// getArguments() is used directly to add the car name.
			PhoneListFragment fragment = PhoneListFragment.getInstance("4S", false, "gettype");
			carName.putString("carName", adapter.getItem(position).getFNAME());
			fragment.getArguments().putAll(carName);

			// The fragment replaces whatever is in R.id.content and is added to the back stack, so
			// Back returns to this lookup.
			transaction.replace(R.id.content, fragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.addToBackStack(null);
			transaction.commit();
			break;

		}

	}

	@Override
	public void onClick(View v) {
		// The header button pops the back stack, which returns to the screen that pushed this
		// fragment.
		getFragmentManager().popBackStack();

	}

}
