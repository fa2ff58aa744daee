/*
 * Shows the list of inspection stations with a banner image above it. When the view is created,
 * two independent GET requests start: one loads the banner's first advert picture, and the other
 * fills the list from the CheckCarList reply. Tapping a station checks the stored login flag. A
 * logged-in user is sent through the host's ComCallBack to CheckCarDetailFragment with that
 * station's name, phone and id, and anyone else is sent to the login screen.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.wideroad.BaseBitmap;
import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.CheckCarAdapter;
import com.db.surfing_car_friend.bean.CheckCarBean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCarFragment extends Fragment {
	private ListView listView;
	/**
	 * Taken from the host in onAttach, so the host must implement ComCallBack.
	 */
	private ComCallBack callBack;
	private CheckCarAdapter adapter;
	/**
	 * The screen width in pixels. It sizes the banner and is also passed to the list adapter.
	 */
	private int width;
	private ImageView iv;
	/**
	 * Rebuilt from scratch each time initData parses a reply, and the adapter holds this list.
	 */
	private List<CheckCarBean> list;
	private ImageButton topIb;
	private TextView topTv;

	public static CheckCarFragment getInstance() {
		CheckCarFragment f = new CheckCarFragment();

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_check_car, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView = (ListView) getView().findViewById(R.id.check_car_list_view);
		iv = (ImageView) getView().findViewById(R.id.check_car_iv);
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		topTv.setText("预约检车");

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
		width = dm.widthPixels;
		params.width = width;
		// Keeps the banner at a 1004:385 width-to-height ratio. Multiplying before dividing limits
		// integer truncation: for example, a width of 1080 gives 415800 / 1004 = 414.
		params.height = (385 * width) / 1004;
		iv.setLayoutParams(params);

		// Both requests run asynchronously, so the list stays empty until getData's reply is
		// parsed, and items can only be tapped once the adapter is set.
		getImgDate();
		getData();
		topIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFragmentManager().popBackStack();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The login flag is read from the "phone_file" preferences at tap time and
				// defaults to false when it has never been written.
				boolean isLogin = PreferenceHelper.readBoolean(getActivity(),
						"phone_file", "is_login", false);
				if (isLogin) {
					// position indexes the adapter, which is built from the same list that
					// initData parsed.
					CheckCarBean bean = adapter.getItem(position);

					callBack.change(
							CheckCarDetailFragment.getInstance(bean.getName(),
									bean.getTel(), bean.getId()), true);
				} else {
					Utils.showToastMsg(getActivity(), "请先登录");
					// The login screen is pushed in place of the station's detail screen.
					callBack.change(LoginFragment.getInstance(8), true);
				}
			}
		});

	}

	// 获取图片资源
	private void getImgDate() {
		String url = "http://service.example/CarInterface/InterfaceByCar.asmx/"
				+ "GetAdvPicture?Module=checkcaradv";
		final List<String> lists = new ArrayList<String>();
		BaseHttp http = new BaseHttp();

		http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Skips all handling if the fragment is no longer attached, because the code below
				// needs the activity.
				if (getActivity() == null) return;
				try {
					String json = Utils.getJson(t.toString());

					JSONObject json_obj = new JSONObject(json);
					JSONArray array = json_obj.getJSONArray("GetAdvPicture");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String imgUrl = obj.getString("FPICTURE");
						Log.e("HomeFragment", imgUrl);
						lists.add(imgUrl);
					}

					Bitmap bmp = BitmapFactory.decodeResource(getActivity()
							.getResources(), R.drawable.picture_load);
					BaseBitmap bbm = BaseBitmap.create(getActivity());
					// Only the first picture URL is used. With no pictures, the bundled
					// placeholder bitmap is shown directly.
					if (lists.isEmpty()) {
						iv.setImageBitmap(bmp);
					} else {
						// The placeholder bitmap is passed to display along with the URL.
						bbm.display(iv, lists.get(0), bmp);
					}
				} catch (Exception e) {
					// A parse error, such as a missing GetAdvPicture key, shows the network-error
					// string resource instead of an image.
					Utils.showToastMsg(getActivity(),
							getActivity().getString(
									R.string.network_erro));
					e.printStackTrace();
				}

			}

		});

	}

	// 获取检车站点列表
	private void getData() {
		String url = "http://service.example/CarInterface/InterfaceByCar.asmx/"
				+ "CheckCarList?p=null&e=null";
		BaseHttp http = new BaseHttp();

		http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (getActivity() == null) return;
				try {
					String json = Utils.getJson(t.toString());
					// Any JSONException from initData ends up here and shows the toast, and in
					// that case no adapter is set.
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
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}
		});
	}

	private void initData(String json) throws JSONException {
		list = new ArrayList<CheckCarBean>();
		JSONObject json_obj = new JSONObject(json);
		// Every listed key is read with getString, so one missing field in any entry throws and
		// the whole list is discarded.
		JSONArray array = json_obj.getJSONArray("CheckCarList");
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			CheckCarBean bean = new CheckCarBean();
			bean.setId(jsonObject.getString("FID"));
			bean.setName(jsonObject.getString("FNAME"));
			bean.setTel(jsonObject.getString("FTEL"));
			bean.setAddress(jsonObject.getString("FADDRESS"));
			bean.setMemo(jsonObject.getString("FMEMO"));
			bean.setTimes(jsonObject.getString("TIMES"));
			bean.setLinkMan(jsonObject.getString("FLINKMAN"));
			bean.setGPSX(jsonObject.getString("GPSX"));
			bean.setGPSY(jsonObject.getString("GPSY"));
			list.add(bean);
		}
		// The adapter receives the parsed list and the screen width.
		adapter = new CheckCarAdapter(getActivity(), 1, list, width);
		listView.setAdapter(adapter);
	}

}
