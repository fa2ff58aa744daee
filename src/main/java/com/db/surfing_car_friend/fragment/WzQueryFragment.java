/*
 * Runs a violation lookup screen with two modes chosen by a spinner: one form takes a plate and a
 * four-character code, the other an ID string and a four-character code. A valid form posts to one
 * remote endpoint. The reply's "SelectCarbreak" array becomes WzDetailBean lists, which are saved
 * through Utils.write under "jdc" or "JSZ", shown as a history list, and handed to the host
 * through ComCallBack to open QueryCarFragment. The field pos, set from the spinner, decides which
 * form shows, the request's "types" value, which stored list is read and written, and which list
 * the delete dialog edits.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.QueryRecordAdapter;
import com.db.surfing_car_friend.bean.WzDetailBean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.AllCapTransformationMethod;
import com.db.surfing_car_friend.common.Constance;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.fragment.dialog.DeteleDialogFragment;
import com.db.surfing_car_friend.fragment.dialog.PopDialogFragment;
import com.db.surfing_car_friend.widget.HomeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose views are looked up once in onViewCreated; every listener and network callback
 * afterwards reads those fields.
 */
public class WzQueryFragment extends Fragment {
	private TextView topTv;
	private ImageButton topIb;
	private Spinner queryTypeSpinner, flapperTypeSpinner, carNumberSpinner;
	private Button queryBtn;
	private LinearLayout jdcLayout, jszLayout;
	private ImageButton dmsbIb, dabhIb;
	private HomeListView listView;
	private EditText cphmEt, dmsbEt, sfzhEt, dabhEt;

	/**
	 * Set in onAttach from the host activity; used to swap in the result screen after a query or a
	 * history tap.
	 */
	private ComCallBack callBack;
	/**
	 * Index of the selected query type. 0 picks the first form, the "jdc" store and adapter mode
	 * 1; any other value picks the second form, the "JSZ" store and mode 2. It is also sent as the
	 * "types" request parameter.
	 */
	private int pos = 0;

	public static WzQueryFragment getInstance() {
		WzQueryFragment fragment = new WzQueryFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException at attach time if the host activity does not
		// implement ComCallBack.
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.peccany_search_new, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Order matters: initViews and initListeners dereference the fields that findViews fills
		// from getView(), which is only non-null from this callback on.
		findViews();
		// 初始化界面
		initViews();
		// 初始化监听
		initListeners();
	}

	private void initViews() {
		topTv.setText("违章查询");
		cphmEt.setTransformationMethod(new AllCapTransformationMethod());
		// Clearing the adapter first means an empty or missing stored list leaves the list blank
		// instead of showing stale rows.
		listView.setAdapter(null);
		// Reads the spinner's current position, so the matching history shows before any selection
		// event arrives.
		pos = queryTypeSpinner.getSelectedItemPosition();
		if (pos == 0) {
			List<HashMap<String, List<WzDetailBean>>> list = Utils.read(getActivity(), "jdc");
			if (list != null && list.size() > 0) {
				QueryRecordAdapter adapter = new QueryRecordAdapter(getActivity(), list,1);
				listView.setAdapter(adapter);
			}
		} else {
			List<HashMap<String, List<WzDetailBean>>> list = Utils.read(getActivity(), "JSZ");
			if (list != null && list.size() > 0) {
				QueryRecordAdapter adapter = new QueryRecordAdapter(getActivity(), list,2);
				listView.setAdapter(adapter);
			}
		}
	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		queryTypeSpinner = (Spinner) getView().findViewById(
				R.id.wz_query_type_spinner);
		flapperTypeSpinner = (Spinner) getView().findViewById(
				R.id.wz_flapper_type_spinner);
		carNumberSpinner = (Spinner) getView().findViewById(
				R.id.wz_car_number_spinner);
		queryBtn = (Button) getView().findViewById(R.id.wz_query_btn);
		jdcLayout = (LinearLayout) getView().findViewById(R.id.jdc_layout);
		jszLayout = (LinearLayout) getView().findViewById(R.id.jsz_layout);
		dmsbIb = (ImageButton) getView().findViewById(R.id.wz_dmsb_ib);
		dabhIb = (ImageButton) getView().findViewById(R.id.wz_dabh_ib);
		cphmEt = (EditText) getView().findViewById(R.id.wz_cphm_et);
		dmsbEt = (EditText) getView().findViewById(R.id.wz_dmsb_et);
		sfzhEt = (EditText) getView().findViewById(R.id.wz_sfzh_et);
		dabhEt = (EditText) getView().findViewById(R.id.wz_dabh_et);
		listView = (HomeListView) getView().findViewById(R.id.home_list_view);
	}

	/**
	 * Posts a plate-based lookup, sending "null" or empty strings for the other mode's fields. The
	 * progress dialog is dismissed in both callbacks, and any reply other than "0" is parsed by
	 * initData1.
	 */
	private void jdcWzQuery(String hpType, String cphm, String sbdm) {
		Utils.hiddeSoftInput(getActivity());
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在查询中...");
		pd.show();
		String url = "https://api.example/CarInterface/InterfaceByCar.asmx/SelectCarbreak";
		BaseHttp http = new BaseHttp();

		AjaxParams params = new AjaxParams();
		params.put("types", pos + "");
		params.put("hpzl", hpType.trim());
		params.put("hphm", cphm.trim());
		params.put("clsbdm", sbdm.trim());
		params.put("mobile_tel", "");
		params.put("idcard", "null");
		params.put("dabh", "null");
		params.put("userName", "");
		params.put("p", "");
		params.put("e", "null");

		http.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pd.dismiss();
				// Dismissing before this check keeps the dialog from lingering. Returning if
				// detached avoids using getActivity(), which is null once the fragment has left
				// its activity.
				if (!isAdded()) return;
				Log.e("sssssss", "t:" + t.toString());
				try {
					String json = Utils.getJson(t.toString());
					// An extracted body of "0" is treated as a failed lookup. Any other body goes
					// to parsing, and a parse error lands in the catch with the same message.
					if ("0".equals(json)) {
						Utils.showToastMsg(getActivity(), "查询失败，请核对信息后重试");
					} else {
						initData1(json, cphm);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "查询失败，请核对信息后重试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				if (!isAdded()) return;
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}
		});
	}

	/**
	 * Builds one WzDetailBean per element of "SelectCarbreak"; a missing key throws JSONException
	 * to the caller's catch. The result is then upserted into the "jdc" history, keyed by the
	 * plate string, and redrawn and saved before the result screen opens.
	 */
	protected void initData1(String json, final String cphm) throws JSONException {
		List<WzDetailBean> list = new ArrayList<WzDetailBean>();
		JSONObject object = new JSONObject(json);
		JSONArray arrays = object.getJSONArray("SelectCarbreak");
		for (int i = 0; i < arrays.length(); i++) {
			JSONObject o = arrays.getJSONObject(i);
			WzDetailBean bean = new WzDetailBean();
			bean.setWzrs(o.getString("WZRS"));
			bean.setWfsj(o.getString("WFSJ"));
			bean.setWfdz(o.getString("WFDZ"));
			bean.setWfjfs(o.getString("WFJFS"));
			bean.setWfxw(o.getString("WFXW"));
			bean.setFkje_dut(o.getString("FKJE_DUT"));
			bean.setJkbj(o.getString("JKBJ"));
			list.add(bean);
		}
		List<HashMap<String, List<WzDetailBean>>> mList = Utils.read(getActivity(), "jdc");
		if(mList==null){
			mList=new ArrayList<HashMap<String,List<WzDetailBean>>>();
		}
		HashMap<String, List<WzDetailBean>> hashMap = new HashMap<String, List<WzDetailBean>>();
		hashMap.put(cphm, list);
		// Finds the first stored map that already holds this key. For stored [{A},{B}] and key A,
		// f becomes 0, so A is removed and the new entry appended, giving [{B},{A}]. A repeated
		// query therefore moves to the end instead of being duplicated.
		int f = -1;
		if (mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				HashMap<String, List<WzDetailBean>> h = mList.get(i);
				if (h.containsKey(cphm)) {
					f = i;
					break;
				}
			}
		}
		if (-1 != f) {
			mList.remove(f);
		}
		mList.add(hashMap);
		listView.setAdapter(null);
		QueryRecordAdapter adapter = new QueryRecordAdapter(getActivity(), mList,1);
		listView.setAdapter(adapter);
		// Saved after the in-memory list is updated, so the stored history matches what the list
		// shows.
		Utils.write(getActivity(), mList, "jdc");
		// Opens the result screen with the freshly parsed list, not the stored copy.
		callBack.change(QueryCarFragment.getInstance(cphm, list, 1), true);
	}
	
	/**
	 * Same flow as initData1 for the second mode. It reads extra fields, keys the entry by the ID
	 * string, saves under "JSZ" and uses adapter mode 2.
	 */
	protected void initData2(String json, final String sfzh) throws JSONException {
		List<WzDetailBean> list = new ArrayList<WzDetailBean>();
		JSONObject object = new JSONObject(json);
		JSONArray arrays = object.getJSONArray("SelectCarbreak");
		for (int i = 0; i < arrays.length(); i++) {
			JSONObject o = arrays.getJSONObject(i);
			WzDetailBean bean = new WzDetailBean();
			bean.setWzrs(o.getString("WZRS"));
			bean.setJszh(o.getString("JSZH"));
			bean.setWfsj(o.getString("WFSJ"));
			bean.setWfdz(o.getString("WFDZ"));
			bean.setFkje(o.getString("FKJE"));
			bean.setWfjfs(o.getString("WFJFS"));
			bean.setWfxw(o.getString("WFXW"));
			bean.setFkje_dut(o.getString("FKJE_DUT"));
			bean.setWfjsf_dut(o.getString("WFJSF_DUT"));
			bean.setJkbj(o.getString("JKBJ"));
			// Only rows whose JKBJ equals "0" are kept; the rest are dropped from both the stored
			// history and the result screen. If none match, an empty list is still saved under the
			// key.
			if("0".equals(bean.getJkbj())){
				list.add(bean);
			}
		}
		List<HashMap<String, List<WzDetailBean>>> mList = Utils.read(getActivity(), "JSZ");
		if(mList==null){
			mList=new ArrayList<HashMap<String,List<WzDetailBean>>>();
		}
		HashMap<String, List<WzDetailBean>> hashMap = new HashMap<String, List<WzDetailBean>>();
		hashMap.put(sfzh, list);
		int f = -1;
		if (mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				HashMap<String, List<WzDetailBean>> h = mList.get(i);
				if (h.containsKey(sfzh)) {
					f = i;
					break;
				}
			}
		}
		if (-1 != f) {
			mList.remove(f);
		}
		mList.add(hashMap);
		listView.setAdapter(null);
		QueryRecordAdapter adapter = new QueryRecordAdapter(getActivity(), mList,2);
		listView.setAdapter(adapter);
		Utils.write(getActivity(), mList, "JSZ");
		callBack.change(QueryCarFragment.getInstance(sfzh, list, 1), true);
	}

	/**
	 * Posts a lookup by ID string and four-character code, sending "null" for the plate fields.
	 * Replies are handled as in jdcWzQuery but go to initData2.
	 */
	private void jszWzQuery(String sfzh, String dabh) {
		Utils.hiddeSoftInput(getActivity());
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在查询中...");
		pd.show();
		String url = "https://api.example/CarInterface/InterfaceByCar.asmx/SelectCarbreak";
		BaseHttp http = new BaseHttp();

		AjaxParams params = new AjaxParams();
		params.put("types", pos + "");
		params.put("hpzl", "null");
		params.put("hphm", "null");
		params.put("clsbdm", "null");
		params.put("idcard", sfzh);
		params.put("dabh", dabh);
		params.put("mobile_tel", "");
		params.put("userName", "");
		params.put("p", "");
		params.put("e", "null");

		http.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pd.dismiss();
				if (!isAdded()) return;
				try {
					String json = Utils.getJson(t.toString());
					if ("0".equals(json)) {
						Utils.showToastMsg(getActivity(), "查询失败，请核对信息后重试");
					} else {
						initData2(json, sfzh);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "查询失败，请核对信息后重试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				if (!isAdded()) return;
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}
		});
	}

	/**
	 * Wires the spinner, the query button, the back button, two help buttons and the history list.
	 * All handlers share pos, so they act on the mode currently shown.
	 */
	private void initListeners() {
		queryTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Updated first, so the query button and the delete dialog see the new
						// mode.
						pos = position;
						if (position == 0) {
							jszLayout.setVisibility(View.GONE);
							jdcLayout.setVisibility(View.VISIBLE);
						} else {
							jdcLayout.setVisibility(View.GONE);
							jszLayout.setVisibility(View.VISIBLE);
						}
						listView.setAdapter(null);
						if (pos == 0) {
							List<HashMap<String, List<WzDetailBean>>> list = Utils.read(
									getActivity(), "jdc");
							if (list != null && list.size() > 0) {
								QueryRecordAdapter adapter = new QueryRecordAdapter(
										getActivity(), list,1);
								listView.setAdapter(adapter);
							}
						} else {
							List<HashMap<String, List<WzDetailBean>>> list = Utils.read(
									getActivity(), "JSZ");
							if (list != null && list.size() > 0) {
								QueryRecordAdapter adapter = new QueryRecordAdapter(
										getActivity(), list,2);
								listView.setAdapter(adapter);
							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		queryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pos == 0) {
					String cphm = getString(cphmEt);
					// Uppercased to match the caps transformation applied to the field, so the
					// shown text and the sent text agree.
					cphm=cphm.toUpperCase();
					if (TextUtils.isEmpty(cphm)) {
						Utils.showToastMsg(getActivity(), "请输入车牌号码");
					} else {
						// Prefixes the selected spinner item to the typed text; for example, item
						// "X" and text "AB123" give "XAB123". This combined string is what gets
						// validated, sent and used as the history key.
						String cp = carNumberSpinner.getSelectedItem()
								.toString()
								+ cphm;
						if (!Utils.isCphm(cp)) {
							Utils.showToastMsg(getActivity(), "请输入正确的车牌号码");
						} else {
							String sbdm = getString(dmsbEt);
							if (TextUtils.isEmpty(sbdm)) {
								Utils.showToastMsg(getActivity(), "请输入识别代码后四位");
							} else if (sbdm.length() != 4) {
								Utils.showToastMsg(getActivity(), "请输入四位识别代码");
							} else {
								// 网络查询
								if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
									Utils.showToastMsg(getActivity(),
											"请检查网络连接");
								} else {
									// Only spinner position 0 sends "02" as hpzl; every other
									// position sends "01".
									int typePos = flapperTypeSpinner
											.getSelectedItemPosition();
									String type = "";
									if (typePos == 0) {
										type = "02";
									} else {
										type = "01";
									}
									jdcWzQuery(type, cp, sbdm);
								}
							}
						}
					}
				} else {
					// Checks run in order and stop at the first failure, each with its own toast.
					// Network availability is checked last, right before the request.
					String sfzh = getString(sfzhEt);
					if (TextUtils.isEmpty(sfzh)) {
						Utils.showToastMsg(getActivity(), "请输入驾驶证号");
					} else {
						String dabh = getString(dabhEt);
						if (TextUtils.isEmpty(dabh)) {
							Utils.showToastMsg(getActivity(), "请输入档案编号后四位");
						} else if (dabh.length() != 4) {
							Utils.showToastMsg(getActivity(), "请输入四位档案编号");
						} else {
							// 网络查询
							if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
								Utils.showToastMsg(getActivity(), "请检查网络连接");
							} else {
								jszWzQuery(sfzh, dabh);
							}
						}
					}
				}
			}
		});

		topIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hiddeSoftInput(getActivity());
				// Returns to the previous back-stack entry rather than finishing the activity.
				getFragmentManager().popBackStack();
			}
		});

		dmsbIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows a help dialog whose content is picked by the Constance value passed in.
				showDialog(Constance.XING_SHI_ZHENG);
			}
		});

		dabhIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(Constance.JIA_SHI_ZHENG);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each map written by initData1 or initData2 holds a single key, so the iterator's
				// first entry is that record's identifier and its violations.
				HashMap<String, List<WzDetailBean>> h = (HashMap<String, List<WzDetailBean>>) parent.getAdapter()
						.getItem(position);
				if(h!=null){
					Iterator<Map.Entry<String, List<WzDetailBean>>> iter = h
							.entrySet().iterator();
					Map.Entry<String, List<WzDetailBean>> entry = iter.next();
					List<WzDetailBean> value = entry.getValue();
					String key = entry.getKey();
					callBack.change(QueryCarFragment.getInstance(key, value, 1), true);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembered so the confirm listener knows which row to remove.
				deletePos = position;
				dialog = DeteleDialogFragment.newInstance(listen);
				dialog.show(getActivity().getSupportFragmentManager(), "dialog");
				return true;
			}
		});
	}

	private int deletePos;
	/**
	 * Handles both dialog buttons. On confirm it rereads the current mode's stored list, removes
	 * the remembered index, saves the list and rebuilds the view, so the index must match the
	 * stored order that the adapter shows.
	 */
	private View.OnClickListener listen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_sure_btn:
				if(pos==0){
					List<HashMap<String, List<WzDetailBean>>> list = Utils.read(getActivity(), "jdc");
					list.remove(deletePos);
					Utils.write(getActivity(), list, "jdc");
					listView.setAdapter(null);
					QueryRecordAdapter adapter = new QueryRecordAdapter(
							getActivity(), list,1);
					listView.setAdapter(adapter);
				}else{
					List<HashMap<String, List<WzDetailBean>>> list = Utils.read(getActivity(), "JSZ");
					list.remove(deletePos);
					Utils.write(getActivity(), list, "JSZ");
					QueryRecordAdapter adapter = new QueryRecordAdapter(
							getActivity(), list,2);
					listView.setAdapter(adapter);
				}
				// Either button closes the dialog held in the dialog field, which the long-click
				// handler sets before showing it.
				dialog.dismiss();
				break;
			case R.id.delete_cancel_btn:
				dialog.dismiss();
				break;
			}
		}
	};
	DialogFragment dialog;

	/**
	 * Returns trimmed text, so a field holding only spaces counts as empty in the form checks.
	 */
	private String getString(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * Uses the same "dialog" tag as the delete confirmation.
	 */
	private void showDialog(int type) {
		DialogFragment fragment = PopDialogFragment.newInstance(type);
		fragment.show(getActivity().getSupportFragmentManager(), "dialog");
	}
}
