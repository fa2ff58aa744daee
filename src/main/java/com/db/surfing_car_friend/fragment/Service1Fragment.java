/*
 * Shows a grid of service entries and routes each tap to a destination. Most taps hand a new
 * fragment to the host activity through ComCallBack. Other taps launch an installed payment app or
 * the POI search activity. The travel and flower entries check a login flag, which is read from
 * preferences once when the view is built. The flower entry first fetches a category list over
 * HTTP behind a non-cancelable progress dialog. It then opens PhoneList2Fragment with the id of
 * the category whose trimmed title equals the product name.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务分页中的第一个界面
 */
public class Service1Fragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach by casting the host activity, so the activity must implement ComCallBack or
	 * attaching throws ClassCastException.
	 */
	ComCallBack callBack;
	private boolean isLogin = false;
	private ProgressDialog progressDialog;

	public static Service1Fragment getInstance() {

		Service1Fragment fragment = new Service1Fragment();

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.item_pager_service1, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView();
	}

	private void initView() {

		TextView tvShjf = (TextView) getView().findViewById(R.id.tv_shjf);

		TextView tvLy = (TextView) getView().findViewById(R.id.tv_ly);
		TextView tvChm = (TextView) getView().findViewById(R.id.tv_chm);
		TextView tvXh = (TextView) getView().findViewById(R.id.tv_xh);
		TextView tvJyz = (TextView) getView().findViewById(R.id.tv_jyz);
		TextView tvJjd = (TextView) getView().findViewById(R.id.tv_jjd);
		TextView tvYh = (TextView) getView().findViewById(R.id.tv_yh);
		TextView tv4Sdian = (TextView) getView().findViewById(R.id.tv_4Sdian);

		tvShjf.setOnClickListener(this);
		tvLy.setOnClickListener(this);
		tvChm.setOnClickListener(this);
		tvXh.setOnClickListener(this);
		tvJyz.setOnClickListener(this);
		tvJjd.setOnClickListener(this);
		tvYh.setOnClickListener(this);
		tv4Sdian.setOnClickListener(this);

		// The login flag is read only here, so a login that happens while this view exists is not
		// seen until the view is recreated.
		isLogin = PreferenceHelper.readBoolean(getActivity(), "phone_file", "is_login", false);

	}

	private void jump(String type) {
		callBack.change(PhoneListFragment.getInstance(type, false, "gettype"), true);
	}

	/**
	 * Checks the network before anything else. With no connection it shows a toast and makes no
	 * request.
	 */
	private void selectProductEntrance(String productName) {
		if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
			Utils.showToastMsg(getActivity(), "请检查网络连接");
		} else {
			// The dialog is created lazily on first use and reused afterwards. Because it is not
			// cancelable, it stays up until one of the HTTP callbacks dismisses it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setTitle("正在加载中...");
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
			// The call returns at once. The dialog is dismissed and the result handled later, in
			// the success or failure callback.
			getProductId(productName);

		}
	}

	private void getProductId(final String productName) {
		String url = "http://shop.backend.example/InterFace/IDTcms.asmx/ArticleLv1Class";
		BaseHttp http = new BaseHttp();
		http.get(url, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// json starts as the network-error text. If Utils.getJson throws, that text is
				// what the toast shows. If resolveData throws after extraction, the toast shows
				// the extracted text instead.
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
				// The dialog is dismissed on failure as well as on success, so the non-cancelable
				// dialog does not stay on screen.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Utils.showToastMsg(getActivity(), getString(R.string.network_erro));
			}
		});
	}

	public String getBestPayPackName() {
		// 在已安装的应用中查找翼支付的包名
		String packageName = "";
		// Passing 0 as flags asks for the plain package list. Only each package's applicationInfo
		// and label are used below.
		List<PackageInfo> paklist = getActivity().getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// 判断是否为非系统预装的应用程序
			if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {
				// Labels are loaded only for non-system apps. The first label equal to the fixed
				// name wins, and "" is returned when none matches.
				String appName = pak.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
				if ("翼支付".equals(appName)) {
					packageName = pak.applicationInfo.packageName;
					break;
				}
			}
		}
		return packageName;
	}

	private void resolveData(String json, String productName) throws Exception {

		// The string "null" marks "not found". If no title matches, it survives the loop and the
		// check_failed toast is shown.
		String id = "null";

		JSONObject jsonObject = new JSONObject(json);
		// getJSONArray and getString throw if a key is missing. The exception reaches the catch in
		// getProductId, which shows a toast.
		JSONArray array = jsonObject.getJSONArray("ArticleLv2Class");

		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			String name = o.getString("title");
			// Only the server title is trimmed. For example, a title of " abc " matches a
			// productName of "abc", but not the reverse.
			if (name.trim().equals(productName)) {
				id = o.getString("id");
				break;
			}
		}

		if ("null".equals(id)) {
			Utils.showToastMsg(getActivity(), getString(R.string.check_failed));
		} else {
			callBack.change(PhoneList2Fragment.getInstance(productName, id), true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 生活缴费
		case R.id.tv_shjf:
			// An empty package name means no matching app was found, so the in-app LifeFragment is
			// shown instead.
			String packageName = getBestPayPackName();

			if ("".equals(packageName)) {
				callBack.change(LifeFragment.getInstance(), true);
			} else {
				Intent intent = new Intent();
				PackageManager packageManager = getActivity().getPackageManager();
				intent = packageManager.getLaunchIntentForPackage(packageName);
				// These flags start the app in its own task, bring it to the front and clear any
				// activities above its root.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				getActivity().startActivity(intent);
			}

			break;

		// 旅游
		case R.id.tv_ly:

			// Without login, the user is sent to LoginFragment with WELCOM_LINK and the method
			// returns before the destination opens.
			if (!isLogin) {
				Utils.showToastMsg(getActivity(), "请先登录");
				callBack.change(LoginFragment.getInstance(Constance.WELCOM_LINK), true);
				return;
			}
			callBack.change(WelcomeFragment.getInstance(), true);

			break;

		// 车后盟
		case R.id.tv_chm:
			callBack.change(FindNumberFragment.getInstance(), true);
			break;

		// 鲜花
		case R.id.tv_xh:

			if (!isLogin) {
				Utils.showToastMsg(getActivity(), "请先登录");
				callBack.change(LoginFragment.getInstance(Constance.WELCOM_LINK), true);
				return;
			}
			selectProductEntrance(getString(R.string.xianhua));

			break;

		// 加油站
		case R.id.tv_jyz:

			// The search activity receives the keyword through the "type" extra and isGPS=true
			// through the "isGPS" extra.
			Intent intent = new Intent(getActivity(), PoiAroundSearchActivity.class);
			intent.putExtra("type", getString(R.string.jiayouzhan));
			intent.putExtra("isGPS", true);

			ToastUtil.showShortToast(getActivity(), "正在为您搜索附近的加油站！！！");
			startActivity(intent);
			break;

		// 交警队
		case R.id.tv_jjd:

			callBack.change(TwoListFragment.getInstance(getString(R.string.jiao_jing_dui)), true);
			break;

		// 银行信息
		case R.id.tv_yh:

			callBack.change(BankFragment.getInstance(getString(R.string.yinghang)), true);
			break;

		// 4s点信息
		case R.id.tv_4Sdian:

			callBack.change(Shop4SFragment.getInstance(getString(R.string.ssdian)), true);
			break;

		default:
			break;
		}

	}
}
