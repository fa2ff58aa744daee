/*
 * Shows a pull-to-refresh list of products for one category, fetched from a web service, with a
 * category popup and a sort-order popup. getInstance stores the name and id both in fields and in
 * the arguments bundle, so onCreate can restore them after the system recreates the fragment.
 * onViewCreated finds the views, sets up the list and sends the first request. Both popups share
 * one PopupWindow and one ListView whose adapter is swapped, and kongZhi records which popup was
 * opened last. A choice in either popup changes id or paiXu and calls getData again, which
 * replaces the whole list.
 */
package com.db.surfing_car_friend.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.PhoneList2Adapter;
import com.db.surfing_car_friend.adapter.StringAdapter;
import com.db.surfing_car_friend.adapter.TopListAdapter;
import com.db.surfing_car_friend.bean.Category;
import com.db.surfing_car_friend.bean.Product;
import com.db.surfing_car_friend.callback.ShowDotMy;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.pulltorefresh.RYListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the back button and both filter bars, as the RYListView refresh
 * listener, and as item listener for the shared popup list.
 */
public class PhoneList2Fragment extends Fragment implements View.OnClickListener,
		RYListView.IRYListViewListener, AdapterView.OnItemClickListener {

	private TextView topTv;
	private ImageButton topIb;
	private RYListView listView;
	private ProgressBar progressBar;

	private String name;
	private String id;

	/**
	 * The spinner shows only while this is true; it is cleared after the first success or failure,
	 * so later reloads after a popup choice show no spinner.
	 */
	private boolean isFirst = true; // 判断ListView 是否加载成功
	private PhoneList2Adapter adapter; // 手机列表适配器

	private List<Product> list;
	private int width;
	TextView category;
	TextView order;
	PopupWindow popupWindow;
	public ListView popupListView;
	public TopListAdapter topAdapter;
	RelativeLayout layCategory, layOrder;
	private String lodId;
	/**
	 * Sent as the sx query parameter: "true" only for the high-to-low choice, "false" otherwise.
	 */
	private String paiXu = "false";
	private StringAdapter listAdapter;
	/**
	 * True after the category bar was tapped, false after the order bar; onItemClick uses it to
	 * decide which adapter the clicked position belongs to.
	 */
	private boolean kongZhi = false;
	List<Category> categories = new ArrayList<Category>();
	/**
	 * lodId keeps the top-level id even after onItemClick replaces id with a subcategory.
	 */
	public static PhoneList2Fragment getInstance(String name, String id) {
		PhoneList2Fragment f = new PhoneList2Fragment();
		f.name = name;
		f.id = id;
		f.lodId=id;
		Bundle b = new Bundle();
		b.putString("name", name);
		b.putString("id", id);
		f.setArguments(b);
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null id means the fragment was recreated without going through getInstance, so the
		// values are read back from the arguments.
		if (id == null) {
			name = getArguments().getString("name");
			id = lodId = getArguments().getString("id");
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels; the popups use half of it and it is passed on to both popup
		// adapters.
		width = dm.widthPixels;
	}

	private ShowDotMy goodsCategory;
	private View phoneList2View;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		phoneList2View = inflater.inflate(R.layout.fragment_phone_list,
				container, false);

		return phoneList2View;
	}

	public void
			onViewCreated(View view, Bundle savedInstanceState) {

		findViews();
		initViews();
		initListeners();
	}

	private void initViews() {
		topTv.setText(name);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setRYListViewListener(this);
		listView.setRefreshTime(Utils.getCurrentTime());
		listView.setVerticalScrollBarEnabled(true);
		list = new ArrayList<Product>();
		// Only category "14" builds the adapter with its flag set to true.
		if (id.equals("14")) {
			adapter = new PhoneList2Adapter(getActivity(), list, true);
		} else {
			adapter = new PhoneList2Adapter(getActivity(), list, false);
		}
		listView.setAdapter(adapter);
		adapter.setName(name);
		// 无网络
		if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
			Utils.showToastMsg(getActivity(),
					getString(R.string.please_check_network));
		}

		// 有网络则请求数据
		else {
			getData();
		}
	}

	private void getData() {
		if (isFirst) {
			progressBar.setVisibility(View.VISIBLE);
		}
		String url = "http://shop.example/InterFace/IDTcms.asmx/GetArticleByClass?category=" + id + "&sx="
				+ paiXu;
		BaseHttp _http = new BaseHttp();
		_http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The response can arrive after the fragment has left its activity; returning
				// early avoids getString and view updates with no activity.
				if (getActivity() == null) {
					return;
				}

				try {
					String json = Utils.getJson(t.toString());
					initData(json);
				} catch (Exception e) {
					e.printStackTrace();
					if (isFirst) {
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
				if (getActivity() == null) {
					return;
				}
				if (isFirst) {
					progressBar.setVisibility(View.INVISIBLE);
					isFirst = false;
				}
				Utils.showToastMsg(getActivity(),
						getString(R.string.network_erro));

			}
		});

	}

	/**
	 * Builds a fresh list and hands it to the adapter, so each request replaces the shown rows
	 * rather than appending to them.
	 */
	protected void initData(String json) throws Exception {
		List<Product> lists = new ArrayList<Product>();
		JSONObject jsobjs = new JSONObject(json);
		JSONArray array = jsobjs.getJSONArray("GetArticleByClass");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Product d = new Product();
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = o.keys();
			// 按 JSON 键名通过反射填充 Product 的同名字段
			while (iterator.hasNext()) {
				String key = iterator.next();
				// getField finds only public fields; a key with no such field throws, which drops
				// the whole response, not just that row. field.set also throws if the JSON value
				// cannot be assigned to the field's type.
				Field field = d.getClass().getField(key);
				field.setAccessible(true);
				field.set(d, o.get(key));

			}
			lists.add(d);
		}
		if (isFirst) {
			progressBar.setVisibility(View.INVISIBLE);
			isFirst = false;
		}
		adapter.setListData(lists);
	}

	/**
	 * 停止刷新和加载，更新列表刷新时间
	 */
	private void onLoad() {
		// Ends both the refresh and load-more indicators; onRefresh calls only this, so a pull
		// gesture does not send a new request.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Utils.getCurrentTime());
	}

	public void onRefresh() {
		onLoad();
	}

	public void onLoadMore() {

	}

	/**
	 * Uses getView(), so it must run after onCreateView has returned, which is why onViewCreated
	 * calls it first.
	 */
	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		category = (TextView) getView().findViewById(R.id.category);
		order = (TextView) getView().findViewById(R.id.order);
		layCategory = (RelativeLayout) getView()
				.findViewById(R.id.layCategory);
		layOrder = (RelativeLayout) getView().findViewById(R.id.layOrder);
		// 显示顶部标题栏
		if (id.equals("14") || id.equals("68")) {
			phoneList2View.findViewById(R.id.ly_topTitle).setVisibility(
					View.VISIBLE);
		}
		listView = (RYListView) getView().findViewById(R.id.phone_list_view);
		progressBar = (ProgressBar) getView().findViewById(
				R.id.phone_list_progressBar);
		// Inflated with no parent because it becomes the content of the PopupWindow, not of the
		// fragment's own view.
		popupListView = (ListView) LayoutInflater.from(getActivity()).inflate(
				R.layout.order_list, null);
	}

	public void categoriesList() {
		if (listAdapter != null) {
			listAdapter.clear();
		}
		// Asks with the top-level id from getInstance, because onItemClick overwrites id with the
		// chosen subcategory, which stays the list's filter until another is picked.
		String uriAPI = "http://shop.example/InterFace/IDTcms.asmx/ArticleLv2Class?id=" + lodId;
		BaseHttp _http = new BaseHttp();
		_http.get(uriAPI, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (getActivity() == null) {
					return;
				}
				try {
					String json = Utils.getJson(t.toString());
					JSONObject jsonObject = new JSONObject(json);
					JSONArray array = jsonObject.getJSONArray("ArticleLv2Class");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject2 = array.getJSONObject(i);
						Category c = new Category();
						c.setId(jsonObject2.getString("id"));
						c.setTitle(jsonObject2.getString("title"));
						categories.add(c);
					}
					// Put at position 0 with the top-level id, so choosing it resets the filter to
					// the whole category.
					Category c = new Category();
					c.setId(lodId);
					c.setTitle("全部种类");
					categories.add(0, c);
					topAdapter = new TopListAdapter(getActivity(),
							categories, width);
					popupListView.setAdapter(topAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "数据解析异常");
				} catch (Exception e) {

					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "数据错误");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) {
					return;
				}
				Utils.showToastMsg(getActivity(), "请检查网络连接");
			}

		});
		if (topAdapter != null) {
			topAdapter.clear();
		}
	}

	/**
	 * The order of the three labels matters: onItemClick compares the clicked label with these
	 * exact strings.
	 */
	public void orderList() {
		List<String> orderList = new ArrayList<String>();
		orderList.add("默认排序");
		orderList.add("从低到高");
		orderList.add("从高到低");
		listAdapter = new StringAdapter(orderList, getActivity(),
				width);
		popupListView.setAdapter(listAdapter);
	}

	public void showLeftPopupWindow() {
		categoriesList();

		// Created on first use by either popup and then reused, so both popups share its size and
		// its anchor changes per call.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupListView, width / 2,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		popupWindow.setBackgroundDrawable(new ColorDrawable(0xf2f2f2));
		popupWindow.showAsDropDown(layCategory);
	}

	public void showRightPopupWindow() {
		orderList();
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupListView, width / 2,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xf2f2f2));
		popupWindow.showAsDropDown(layOrder);
	}

	private void initListeners() {
		topIb.setOnClickListener(this);
		layCategory.setOnClickListener(this);
		layOrder.setOnClickListener(this);
		popupListView.setOnItemClickListener(this);
	}

	/**
	 * Both the category and order handlers set kongZhi before any popup item can be clicked, so
	 * the point at which each sets it does not matter.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layCategory:
			showLeftPopupWindow();
			kongZhi = true;
			break;
		case R.id.layOrder:
			kongZhi = false;
			showRightPopupWindow();
			break;
		case R.id.top_ib:
			getFragmentManager().popBackStack();
			break;
		}
	}

	/**
	 * The parameter named id shadows the field, hence this.id below.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dismissed first because the same window serves both popups and the list is reloaded
		// right after.
		popupWindow.dismiss();
		if (kongZhi) {
			this.id = topAdapter.getItem(position).getId();
			category.setText(topAdapter.getItem(position).getTitle());
			adapter.setCategory(topAdapter.getItem(position).getTitle());
		} else {
			// Only "从高到低" sends "true"; the default order and "从低到高" both send "false" and differ
			// only in the label shown.
			if (listAdapter.getItem(position) == "从高到低") {
				paiXu = "true";
				order.setText("从高到低");
			} else if (listAdapter.getItem(position) == "从低到高") {
				paiXu = "false";
				order.setText("从低到高");
			} else {
				paiXu = "false";
				order.setText("默认排序");
			}
		}
		// Reloads with both the current id and paiXu, so the two choices combine; for example,
		// picking a subcategory and then "从高到低" requests that subcategory's id with sx=true.
		getData();
	}
}
