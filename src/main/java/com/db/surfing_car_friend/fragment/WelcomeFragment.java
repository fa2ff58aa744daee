/*
 * Shows a screen of six buttons. The first opens CarServerFragment through the host's ComCallBack;
 * each of the other five starts a lookup of the user's saved record from a web service, keyed by
 * the phone number stored in preferences. judge checks that the record has the fields the chosen
 * lookup needs. If any is empty it opens ChangeInfoFragment with the values it has; otherwise it
 * opens QueryResultFragment, or, for JDCLSWZ and JSZLSWZ, sends a second request whose records
 * open in QueryCarFragment. One ProgressDialog in pd stays up from the first request until one of
 * these outcomes, and each path dismisses it.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.WzDetailBean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeFragment extends Fragment implements View.OnClickListener {

	private ImageButton topIb;
	private TextView topTv;
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	/**
	 * One sixth of the screen width in pixels, set in onViewCreated before initView uses it to
	 * size the button icons.
	 */
	int width;
	private ComCallBack callBack;
	private String phone;
	private ProgressDialog pd;

	// 查询类型代号
	public static final int CLNJ = 0;
	public static final int JQX = 1;
	public static final int JSZNS = 2;
	public static final int JDCLSWZ = 4;
	public static final int JSZLSWZ = 8;

	public static WelcomeFragment getInstance() {
		WelcomeFragment f = new WelcomeFragment();
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ComCallBack, or this cast throws on attach;
		// callBack.change is how this fragment opens every next screen.
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_welcome_link, container,
				false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Computed before initView, because setDrawable reads it.
		width = dm.widthPixels / 6;
		findViews();
		initView();
		addListeners();
	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		btn0 = (Button) getView().findViewById(R.id.ly_btn0);
		btn1 = (Button) getView().findViewById(R.id.ly_btn1);
		btn2 = (Button) getView().findViewById(R.id.ly_btn2);
		btn3 = (Button) getView().findViewById(R.id.ly_btn3);
		btn4 = (Button) getView().findViewById(R.id.ly_btn4);
		btn5 = (Button) getView().findViewById(R.id.ly_btn5);
	}

	private void addListeners() {
		topIb.setOnClickListener(this);
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
	}

	private void initView() {
		topTv.setText("礼遇");
		Drawable drawable0 = getResources().getDrawable(R.drawable.ncccc);
		setDrawable(drawable0, btn0);

		Drawable drawable1 = getResources().getDrawable(R.drawable.ly_1);
		setDrawable(drawable1, btn1);

		Drawable drawable2 = getResources().getDrawable(R.drawable.ly_2);
		setDrawable(drawable2, btn2);

		Drawable drawable3 = getResources().getDrawable(R.drawable.ly_3);
		setDrawable(drawable3, btn3);

		Drawable drawable4 = getResources().getDrawable(R.drawable.ly_4);
		setDrawable(drawable4, btn4);

		Drawable drawable5 = getResources().getDrawable(R.drawable.ly_5);
		setDrawable(drawable5, btn5);

		// The stored phone number is sent as the user id and as other parameters in both requests.
		phone = PreferenceHelper.readString(getActivity(), "phone_file",
				"phone", "");
	}

	private void setDrawable(Drawable drawable, Button btn) {
		// Sizes the left icon to width by width*157/145, keeping that ratio; e.g. a 1080 px screen
		// gives width 180 and height 28260/145 = 194 with integer division.
		drawable.setBounds(0, 0, width, width * 157 / 145);
		btn.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_btn0:
			callBack.change(CarServerFragment.getInstance(), true);
			break;
		case R.id.ly_btn1:
			getInfo(CLNJ);
			break;
		case R.id.ly_btn2:
			getInfo(JQX);
			break;
		case R.id.ly_btn3:
			getInfo(JSZNS);
			break;
		case R.id.ly_btn4:
			getInfo(JDCLSWZ);
			break;
		case R.id.ly_btn5:
			getInfo(JSZLSWZ);
			break;
		case R.id.top_ib:
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	/**
	 * type is final so the anonymous callback can hand it to judge once the response arrives.
	 */
	private void getInfo(final int type) {
		pd = new ProgressDialog(getActivity());
		// Touches outside do not close the dialog; each callback path dismisses it itself.
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在查询中...");
		pd.show();
		String url = "http://carservice.example/CarInterface/InterfaceByCar.asmx/SelectMyZL";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("userid", phone);
		params.put("p", phone);
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					String response = Utils.getJson(t.toString());
					// Only the first record of the "SelectMyZL" array is used; an empty array, a
					// missing key or a JSONException thrown in judge lands in the catch below,
					// which closes the dialog and shows the error toast.
					JSONObject o = new JSONObject(response).getJSONArray(
							"SelectMyZL").getJSONObject(0);
					judge(o, type);
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}
		});
	}

	/**
	 * 对json数据进行解析
	 */
	private void judge(JSONObject o, int type) throws JSONException {
		String types = o.getString("FPLATETYPE");
		final String cphm = o.getString("FPLATENO");
		String sbdm = o.getString("SBDM");
		String jszh = o.getString("FIDCARD");
		String dabh = o.getString("DAHM");
		// Vehicle lookups (CLNJ, JQX, JDCLSWZ) need FPLATETYPE, FPLATENO and SBDM; licence lookups
		// (JSZNS, JSZLSWZ) need FIDCARD and DAHM. If any needed value is empty the user goes to
		// ChangeInfoFragment instead.
		if (type == CLNJ) {
			pd.dismiss();
			if ("".equals(types) || "".equals(cphm)
					|| "".equals(sbdm)) {
				callBack.change(
						ChangeInfoFragment.getInstance(phone, 1, cphm, sbdm,
								jszh, dabh), true);
			}else{
				// The result screen gets the button's label, the lookup code and the plate number.
				Fragment f = QueryResultFragment.getInstance(btn1.getText()
						.toString(), CLNJ, cphm);
				callBack.change(f, true);
			}
			
		} else if (JQX == type) {
			pd.dismiss();
			if ("".equals(types) || "".equals(cphm)
					|| "".equals(sbdm)) {
				callBack.change(
						ChangeInfoFragment.getInstance(phone, 1, cphm, sbdm,
								jszh, dabh), true);
			}else{
				Fragment f = QueryResultFragment.getInstance(btn2.getText()
						.toString(), JQX, cphm);
				callBack.change(f, true);
			}
		} else if (JDCLSWZ == type) {
			// On the complete branch pd stays open, because wzQuery runs another request whose
			// callbacks dismiss it.
			if ("".equals(types) || "".equals(cphm)
					|| "".equals(sbdm)) {
				pd.dismiss();
				callBack.change(
						ChangeInfoFragment.getInstance(phone, 1, cphm, sbdm,
								jszh, dabh), true);
			}else{
				// pos "0" selects the vehicle lookup; the licence fields are sent as the literal
				// string "null".
				wzQuery("0", types, cphm, sbdm, "null", "null");
			}
		} else if (JSZNS == type) {
			pd.dismiss();
			if ("".equals(jszh) || "".equals(dabh)) {
				callBack.change(
						ChangeInfoFragment.getInstance(phone, 1, cphm, sbdm,
								jszh, dabh), true);
			}else{
				Fragment f = QueryResultFragment.getInstance(btn3.getText()
						.toString(), JSZNS, jszh);
				callBack.change(f, true);
			}
		} else if (JSZLSWZ == type) {
			if ("".equals(jszh) || "".equals(dabh)) {
				pd.dismiss();
				callBack.change(
						ChangeInfoFragment.getInstance(phone, 1, cphm, sbdm,
								jszh, dabh), true);
			}else{
				// pos "1" selects the licence lookup; the vehicle fields are sent as "null" and
				// the results are labelled with jszh.
				wzQuery("1", "null", "null", "null", jszh, dabh);
			}
		}
	}

	/**
	 * 违章查询方法
	 */
	private void wzQuery(final String pos, final String hpType,
			final String cphm, final String sbdm, final String sfzh,
			final String dabh) {
		String url = "https://carservice.example/CarInterface/InterfaceByCar.asmx/SelectCarbreak";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("types", pos);
		params.put("hpzl", hpType);
		params.put("hphm", cphm);
		params.put("clsbdm", sbdm);
		params.put("idcard", sfzh);
		params.put("dabh", dabh);
		params.put("mobile_tel", phone);
		params.put("userName", phone);
		params.put("p", phone);
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pd.dismiss();
				// Starts as the generic error text, so a failure inside Utils.getJson shows that;
				// if getJson succeeds but parsing fails, the toast shows the returned response
				// text instead.
				String response = "网络异常，请稍后重试";
				try {
					response = Utils.getJson(t.toString());
					// pos "0" labels the results with the plate number; any other value labels
					// them with the id card number.
					if ("0".equals(pos)) {
						initData(response, cphm);
					} else {
						initData(response, sfzh);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), response);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}
		});

	}

	private void initData(String t, String s) throws JSONException {
		List<WzDetailBean> list = new ArrayList<WzDetailBean>();
		JSONObject o = new JSONObject(t);
		// Each record of the "SelectCarbreak" array becomes one WzDetailBean; a missing key throws
		// and no screen opens. An empty array still opens QueryCarFragment, with an empty list.
		JSONArray arrays = o.getJSONArray("SelectCarbreak");
		for (int i = 0; i < arrays.length(); i++) {
			o = arrays.getJSONObject(i);
			WzDetailBean detail = new WzDetailBean();
			detail.setWzrs(o.getString("WZRS"));
			detail.setWfsj(o.getString("WFSJ"));
			detail.setWfdz(o.getString("WFDZ"));
			detail.setWfjfs(o.getString("WFJFS"));
			detail.setWfxw(o.getString("WFXW"));
			detail.setFkje_dut(o.getString("FKJE_DUT"));
			detail.setJkbj(o.getString("JKBJ"));
			list.add(detail);
		}
		Fragment f = QueryCarFragment.getInstance(s, list, 2);
		callBack.change(f, true);
	}
}
