/*
 * A paged, pull-to-refresh list of the logged-in user's messages, fetched by the phone number
 * saved in preferences at login. onViewCreated clears the booking-notice preference, sets up the
 * list and adapter, makes the first request if the network is up, and broadcasts that there are no
 * unread messages. Pull-to-refresh and load-more share the page and flag fields with the network
 * callbacks. A refresh sets page to 0 and clears the adapter, load-more moves to the next page and
 * keeps the existing rows, and a failed load-more moves page back. The progress bar shows only for
 * the first request.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.MessageAdapter;
import com.db.surfing_car_friend.bean.MsgBean;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.pulltorefresh.RYListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MessageFragment extends Fragment implements RYListView.IRYListViewListener {

	private RYListView listView;
	private List<MsgBean> list;
	private MessageAdapter adapter;
	private ProgressBar progressBar;
	private TextView topTv;
	private ImageButton topIb;

	/**
	 * True only until the first response, success or failure, so the spinner shows once.
	 */
	private boolean isFist;

	/**
	 * Zero-based page index, sent to the server as parameter "i".
	 */
	private int page = 0;

	private boolean flag = true;// true 刷新，false加载更多

	public static MessageFragment getInstance() {
		MessageFragment fragment = new MessageFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 提示订车状态关闭
		PreferenceHelper.write(getActivity(), "booking", "phone",
				false);
		// Marks the coming request as the first one, so getMsgData shows the progress bar.
		isFist = true;
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		topTv.setText("我的消息");
		listView = (RYListView) getView().findViewById(R.id.message_list_view);
		progressBar = (ProgressBar) getView().findViewById(
				R.id.msg_progressBar);

		listView.setPullRefreshEnable(true);
		// Load-more stays off until the first successful refresh enables it in initData.
		listView.setPullLoadEnable(false);
		listView.setRYListViewListener(this);
		listView.setRefreshTime(Utils.getCurrentTime());
		listView.setVerticalScrollBarEnabled(false);

		list = new ArrayList<MsgBean>();
		adapter = new MessageAdapter(getActivity(), 1, list);
		listView.setAdapter(adapter);
		// When offline nothing is fetched and the spinner is never shown; the user can still pull
		// to refresh later.
		if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
			Utils.showToastMsg(getActivity(), "请检查网络连接");
		} else {
			getMsgData();
		}

		topIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getFragmentManager().popBackStack();
			}
		});

		// 清除是否有新消息标志
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		// Local broadcast with data=false, received only by listeners registered in this app
		// process for this action.
		Intent intent = new Intent(
				"com.example.localbroadcastdemo.LOCALBROADCAST");
		intent.putExtra("data", false);
		localBroadcastManager.sendBroadcast(intent);
	}

	// 获取消息数据
	private void getMsgData() {
		if (isFist) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// Falls back to an empty string when no phone number has been saved.
		String p = PreferenceHelper.readString(getActivity(),
				"phone_file", "phone", "");
		String url = "http://car.service.example/CarInterface/InterfaceByCar.asmx/GetNew";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("userid", p);
		params.put("i", page + "");
		params.put("p", p);// 手机号
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (getActivity() == null) return;
				// Stops both the refresh and the load-more indicators, since either one may have
				// started the request.
				onLoad();
				if (isFist) {
					progressBar.setVisibility(View.INVISIBLE);
					isFist = false;
				}

				try {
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
				if (getActivity() == null) return;
				onLoad();
				// A failed load-more moves the page back, e.g. page 2 fails and becomes 1, so the
				// next load-more asks for 2 again.
				if (!flag) {
					page--;
				}
				if (isFist) {
					progressBar.setVisibility(View.INVISIBLE);
					isFist = false;
				}
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}

		});
	}

	// 解析数据
	private void initData(String json) throws JSONException {

		List<MsgBean> list2 = new ArrayList<MsgBean>();
		JSONObject jsonObject = new JSONObject(json);
		// Expects an object holding a "GetNew" array; getString throws JSONException on any
		// missing key, and the caller shows that as a network error.
		JSONArray arrays = jsonObject.getJSONArray("GetNew");
		for (int i = 0; i < arrays.length(); i++) {
			JSONObject o = arrays.getJSONObject(i);
			MsgBean bean = new MsgBean();
			bean.setRn(o.getString("RN"));
			bean.setFid(o.getString("FID"));
			bean.setFtel(o.getString("FTEL"));
			bean.setFcontent(o.getString("FCONTENT"));
			bean.setFflag(o.getString("FFLAG"));
			bean.setFdate(o.getString("FDATE"));
			bean.setFtype(o.getString("FTYPE"));
			bean.setFisread(o.getString("FISREAD"));
			list2.add(bean);
		}

		// On a refresh the old rows are dropped before the new page is set; on load-more they are
		// kept.
		if (flag) {
			listView.setPullLoadEnable(true);
			adapter.clear();
		} else {
			// An empty load-more page only shows a toast, and page is not rolled back.
			if (list2.size() == 0) {
				Utils.showToastMsg(getActivity(), "没有更多数据了");
			}
		}
		adapter.setListData(list2);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Utils.getCurrentTime());
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from page 0 and replaces the list.
		page = 0;
		flag = true;
		getMsgData();
	}

	@Override
	public void onLoadMore() {
		page++;
		flag = false;
		getMsgData();
	}
}
