/*
 * Shows one expiry date for a vehicle or a driving licence: type 0 annual inspection, 1 compulsory
 * insurance, and any other value the licence review. initViews reads the arguments and, if a
 * network is available, getData posts the stored phone number to the Getliyu service. initData
 * reads the first element of the "Getliyu" array, fills the labels for the type, then hides the
 * progress bar and reveals the result layout. Any failure hides the progress bar and shows a toast
 * instead, so the result layout is only revealed on success.
 */
package com.db.surfing_car_friend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年检与保险的fragment
 * 
 */
public class QueryResultFragment extends Fragment implements View.OnClickListener {

	private TextView topTv;
	private ImageButton topIb;
	private TextView timeTv;// 保险和年检的有效期
	private TextView noticeTv;// 提示信息
	private LinearLayout layout;
	private ProgressBar progressBar;
	private TextView cphmTv;

	/**
	 * A plate number for types 0 and 1; for other types it holds a licence number, which initData
	 * masks.
	 */
	private String cphm;// 车牌号码
	private int type;// 0年检 1保险 其他驾驶证年审

	public static QueryResultFragment getInstance(String title, int type, String cphm) {
		QueryResultFragment fragment = new QueryResultFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putInt("type", type);
		b.putString("cphm", cphm);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_query_result, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		findViews();
		initViews();
		initListeners();
	}

	private void initViews() {
		Bundle b = getArguments();
		String title = b.getString("title");
		cphm = b.getString("cphm");
		topTv.setText(title);
		type = b.getInt("type");

		// Without a network only a toast appears; the progress bar is never shown and no request
		// is made.
		if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
			Utils.showToastMsg(getActivity(), "请检查您的网络连接");
		} else {
			getData();
		}
	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);

		timeTv = (TextView) getView().findViewById(R.id.query_result_time_tv);
		noticeTv = (TextView) getView().findViewById(R.id.query_result_notice_tv);
		layout = (LinearLayout) getView().findViewById(R.id.query_result_layout);
		progressBar = (ProgressBar) getView().findViewById(R.id.query_result_progressBar);
		cphmTv = (TextView) getView().findViewById(R.id.query_result_cphm_tv);
	}

	private void initListeners() {
		topIb.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_ib:// 返回
			getFragmentManager().popBackStack();
			break;
		}
	}

	private void getData() {
		progressBar.setVisibility(View.VISIBLE);

		// Falls back to "" when no phone is stored. Only the phone number identifies the query,
		// since cphm is not sent.
		String p = PreferenceHelper.readString(getActivity(), "phone_file", "phone", "");
		String url = "http://car.example/CarInterface/InterfaceByCar.asmx/Getliyu";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("userid", p);
		params.put("p", p);
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// isAdded guards the view and activity access below when the reply arrives after
				// the fragment has left.
				if (!isAdded()) return;
				try {
					// A JSONException from initData, or any other exception, lands in the catch
					// below, which hides the progress bar and shows the query-failure toast.
					String json = Utils.getJson(t.toString());
					initData(json);
				} catch (Exception e) {
					e.printStackTrace();
					progressBar.setVisibility(View.INVISIBLE);
					Utils.showToastMsg(getActivity(), "查询失败，请核对信息后重试");
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (!isAdded()) return;
				progressBar.setVisibility(View.INVISIBLE);
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}
		});
	}

	private void initData(String json) throws JSONException {
		// Expects an object whose "Getliyu" key holds an array. An empty array makes
		// getJSONObject(0) throw, and a missing key makes getString throw; both reach getData's
		// catch.
		JSONArray arrays = new JSONObject(json).getJSONArray("Getliyu");
		JSONObject o = arrays.getJSONObject(0);

		String text;
		if (type == 0) {// 年检
			cphmTv.setText("车牌号码 : " + cphm);
			text = o.getString("YXQZ");
			// split(" ")[0] keeps only the text before the first space, dropping a time part that
			// follows the date.
			timeTv.setText("年检到期日 : " + text.split(" ")[0]);
			noticeTv.setText("请关注您的车辆年检到期日，避免逾期检车造成违章");
		} else if (1 == type) {// 保险
			cphmTv.setText("车牌号码 : " + cphm);
			text = o.getString("BXZZRQ");
			timeTv.setText("交强险到期日 : " + text.split(" ")[0]);
			noticeTv.setText("请关注您的交强险到期日，避免逾期保险给您带来不便");
		}else{//驾驶证年检
			// Keeps the first 4 and last 4 characters and stars each one in between, e.g. 18
			// characters give 10 stars. Under 8 characters the loop adds none, and under 4
			// subSequence throws, which getData turns into the failure toast.
			int length = cphm.length();
			String x = "";
			for (int i = 0; i < length-8; i++) {
				x+="*";
			}
			cphmTv.setText("驾驶证号 : "+cphm.subSequence(0, 4)+x+cphm.substring(length-4));
			text = o.getString("DQSJ");
			timeTv.setText("驾驶证年审到期日 : "+text.split(" ")[0]);
			noticeTv.setText("请关注您的驾驶证年审到期日，避免逾期年审造成违章");
		}
		// Reached only after every label is set, so the layout is never revealed half filled.
		progressBar.setVisibility(View.INVISIBLE);
		layout.setVisibility(View.VISIBLE);
	}

}
