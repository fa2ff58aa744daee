/*
 * Presents a grid of service entries and routes each tap to another screen. Most taps build a
 * fragment and hand it to the host activity's ComCallBack.change with true, one entry starts
 * PoiAroundSearchActivity instead, and the back button pops the fragment back stack. The two
 * login-gated entries run a three-step chain: selectProductEntrance shows a shared progress
 * dialog, getProductId downloads the category JSON, and resolveData finds the matching id and
 * opens PhoneList2Fragment. Views are looked up and listeners wired only in onViewCreated, after
 * the layout from onCreateView exists.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.Constance;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.ToastUtil;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.gaodeMap.PoiAroundSearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarMasterFragment extends Fragment implements View.OnClickListener {
	private boolean busy;
	LinearLayout jiaYouzZhan, jiaoJingDui, tingCheChang, yinhang, dian_4S,
			jiuYuan, flower, cake, xueDiTai, carWash, carRent;
	ImageButton top_lib;
	ComCallBack callBack;
	TextView top_tv;
	/**
	 * Set to the full screen width in pixels in onCreate, then replaced by one sixth of it in
	 * onViewCreated; on a 1080-pixel-wide display it ends at 180.
	 */
	public int width;
	/**
	 * Read once from the phone_file preference key is_login in onViewCreated, defaulting to false;
	 * onResume does not re-read it, so it reflects the login state at the time the view was
	 * created.
	 */
	private boolean isLogin = false;
	/**
	 * Created lazily on the first networked tap and reused for later ones; both HTTP callbacks
	 * dismiss it only if it is currently showing.
	 */
	private ProgressDialog progressDialog;

	public static CarMasterFragment getInstance() {
		CarMasterFragment f = new CarMasterFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement ComCallBack;
		// most navigation in this fragment goes through this reference.
		this.callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setM(false);
		return inflater.inflate(R.layout.activity_car, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels / 6;
		isLogin = PreferenceHelper.readBoolean(getActivity(), "phone_file",
				"is_login", false);
		// findViews relies on getView(), which is only non-null once onCreateView has returned, so
		// it runs here; addListeners must come after it because it dereferences the fields
		// findViews fills.
		findViews();
		addListeners();
	}

	private void addListeners() {
		jiaYouzZhan.setOnClickListener(this);
		jiaoJingDui.setOnClickListener(this);
		tingCheChang.setOnClickListener(this);
		yinhang.setOnClickListener(this);
		dian_4S.setOnClickListener(this);
		jiuYuan.setOnClickListener(this);
		flower.setOnClickListener(this);
		cake.setOnClickListener(this);
		xueDiTai.setOnClickListener(this);
		carWash.setOnClickListener(this);
		carRent.setOnClickListener(this);
		top_lib.setOnClickListener(this);
	}

	private void findViews() {
		jiaYouzZhan = (LinearLayout) getView().findViewById(
				R.id.dhb_jiayouzhan);
		jiaoJingDui = (LinearLayout) getView()
				.findViewById(R.id.dhb_jiaojingdui);
		tingCheChang = (LinearLayout) getView().findViewById(
				R.id.dhb_tingchechang);
		yinhang = (LinearLayout) getView().findViewById(R.id.dhb_yinghang);
		dian_4S = (LinearLayout) getView().findViewById(R.id.dhb_4Sdian);
		jiuYuan = (LinearLayout) getView().findViewById(R.id.dhb_jiuyuan);
		flower = (LinearLayout) getView().findViewById(R.id.dhb_xianhua);
		cake = (LinearLayout) getView().findViewById(R.id.dhb_dangao);
		xueDiTai = (LinearLayout) getView().findViewById(R.id.dhb_xueditai);
		carWash = (LinearLayout) getView().findViewById(R.id.dhb_xiche);
		carRent = (LinearLayout) getView().findViewById(R.id.dhb_zuche);
		top_lib = (ImageButton) getView().findViewById(R.id.top_ib);
		top_tv = (TextView) getView().findViewById(R.id.top_tv);
		top_tv.setText("车主范");
	}

	@Override
	public void onResume() {
		super.onResume();
		setM(false);
	}

	/**
	 * Used by the two entries whose target is a PhoneListFragment built from a resource string;
	 * the new fragment is handed to the host with true.
	 */
	private void jump(String type) {
		PhoneListFragment f = PhoneListFragment.getInstance(type, false,
				"gettype");
		callBack.change(f, true);
	}

	/**
	 * Connectivity is checked first, so no dialog or request starts while offline; otherwise the
	 * non-cancelable dialog stays up until a callback in getProductId dismisses it.
	 */
	private void selectProductEntrance(String productName) {
		if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
			Utils.showToastMsg(getActivity(), "请检查网络连接");
		} else {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setTitle("正在加载中...");
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
			getProductId(productName);
		}
	}

	/**
	 * Fetches the whole category list with a GET and leaves the choice of entry to resolveData,
	 * carrying productName into the anonymous callback through the final parameter.
	 */
	private void getProductId(final String productName) {
		String url = "http://shop.carservice.example/InterFace/IDTcms.asmx/ArticleLv1Class";
		BaseHttp http = new BaseHttp();
		http.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Pre-loaded with the generic error text, so the toast in the catch shows it if
				// Utils.getJson throws; if resolveData throws instead, json already holds the
				// extracted response and that text is shown.
				String json = getString(R.string.network_erro);
				try {
					json = Utils.getJson(t.toString());
					resolveData(json, productName);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), json);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Utils.showToastMsg(getActivity(), getString(R.string.network_erro));
			}
		});
	}

	/**
	 * Scans the ArticleLv2Class array in order and takes the id of the first entry whose trimmed
	 * title equals productName exactly; productName itself is not trimmed. An entry whose title
	 * has surrounding spaces still matches, and a later entry with the same title is never
	 * reached. A missing array, title or id field throws to the caller's catch.
	 */
	private void resolveData(String json,String productName) throws Exception {
		// The string null marks not found, so an id whose text is exactly null is treated the same
		// way and produces the check_failed toast.
		String id = "null";
		JSONObject jsonOb = new JSONObject(json);
		JSONArray array = jsonOb.getJSONArray("ArticleLv2Class");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			if (o.getString("title").trim().equals(productName)) {
				id = o.getString("id");
				break;
			}
		}
		if ("null".equals(id)) {
			Utils.showToastMsg(getActivity(), getString(R.string.check_failed));
		}else{
			PhoneList2Fragment f = PhoneList2Fragment.getInstance(productName, id);
			callBack.change(f, true);
		}
	}

	synchronized private boolean getM() {
		return busy;
	}

	synchronized private void setM(boolean busy) {
		this.busy = busy;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dhb_jiayouzhan:
			// Starts a separate activity rather than swapping fragments, passing the search type
			// from resources and isGPS set to true.
			Intent intent = new Intent(getActivity(),
					PoiAroundSearchActivity.class);
			intent.putExtra("type", getString(R.string.jiayouzhan));
			intent.putExtra("isGPS", true);
			ToastUtil.showShortToast(getActivity(), "正在为您搜索附近的加油站！！！");
			startActivity(intent);
			break;
		case R.id.dhb_jiaojingdui:
			TwoListFragment t = TwoListFragment.getInstance(getString(R.string.jiao_jing_dui));
			callBack.change(t, true);
			break;
		case R.id.dhb_tingchechang:
			GrideViewFragment g = GrideViewFragment.getInstance(getString(R.string.tingchechang));
			callBack.change(g, true);
			break;
		case R.id.dhb_yinghang:
			BankFragment b = BankFragment.getInstance(getString(R.string.yinghang));
			callBack.change(b, true);
			break;
		case R.id.dhb_4Sdian:
			Shop4SFragment s = Shop4SFragment.getInstance(getString(R.string.ssdian));
			callBack.change(s, true);
			break;
		case R.id.dhb_jiuyuan:
			jump(getString(R.string.jiu_yuan));
			break;
		case R.id.dhb_zuche:
			jump(getString(R.string.zuche));
			break;
		case R.id.dhb_xianhua:
			// Login gate: without a stored login the user is sent to LoginFragment with
			// Constance.WELCOM_LINK, and the product list is not loaded.
			if(!isLogin){
				Utils.showToastMsg(getActivity(), "请先登录");
				callBack.change(LoginFragment.getInstance(Constance.WELCOM_LINK),
						true);
				break;
			}else{
				selectProductEntrance(getString(R.string.xianhua));
			}
			break;
		case R.id.dhb_dangao:
			if(!isLogin){
				Utils.showToastMsg(getActivity(), "请先登录");
				callBack.change(LoginFragment.getInstance(Constance.WELCOM_LINK),true);
				break;
			}else{
				selectProductEntrance(getString(R.string.dangao));
			}
			break;
		case R.id.top_ib:
			// The keyboard is hidden before popping so it does not stay open over the previous
			// screen.
			Utils.hiddeSoftInput(getActivity());
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
}
