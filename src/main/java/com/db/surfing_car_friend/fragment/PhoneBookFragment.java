/*
 * Shows the phone-book home screen: category tiles and a search box, each leading to another
 * screen through the host activity's ComCallBack.change. Most tiles open PhoneListFragment for a
 * category name, the 4S tile opens CartypelistviewFragment, and the flower and cake tiles first
 * fetch a class list and look up a matching id before opening PhoneList2Fragment. Each edit in the
 * search box posts a query; getData keeps only the reply matching the current text, initData turns
 * it into TypeBean entries and a dropdown, and picking an entry opens SingPhoneFragment with that
 * bean. The searching flag, set by the keyboard search action and cleared in onCreateView and
 * onResume, keeps late replies from opening the dropdown.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.TypeBean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.DensityUtil;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the single onClick switch handles every tile, the search label and
 * the back button by view id.
 */
public class PhoneBookFragment extends Fragment implements OnClickListener {
	private TextView topTv;
	private ImageButton topIb;// 回退按钮
	private LinearLayout bjLayout;// 搬家布局
	private LinearLayout jzLayout;// 家政布局
	private LinearLayout djLayout;// 代驾布局
	private LinearLayout ssdLayout;// 4S店布局
	private LinearLayout zcLayout;// 租车布局
	private LinearLayout kdLayout;// 快递布局
	private LinearLayout dgLayout;// 蛋糕布局
	private LinearLayout jjdLayout;// 交警队
	private LinearLayout bxLayout;// 保险布局
	private LinearLayout xhLayout;// 鲜花布局
	private LinearLayout jyzLayout;// 加油站布局
	private LinearLayout jyLayout;// 救援布局
	private LinearLayout escLayout;// 二手车布局
	private LinearLayout ksLayout;// 开锁布局
	private PopupWindow popupWindow;
	private TextView sousuo;// 搜索
	private AutoCompleteTextView searchAcTv;
	private ProgressDialog progressDialog;
	private ListView listView;
	/**
	 * True from the keyboard search action until the view is recreated or the fragment resumes;
	 * while true, initData still replaces lists but does not show the dropdown.
	 */
	private boolean searching = false;
	private ComCallBack callBack;
	/**
	 * Beans from the latest accepted search reply, in server order; it is null until the first
	 * reply is parsed, and the dropdown click looks up the picked name here.
	 */
	private List<TypeBean> lists;
	/**
	 * One sixth of the screen width in pixels, by integer division: a 1080 px wide screen gives
	 * 180.
	 */
	int width;

	public static PhoneBookFragment getInstance() {
		PhoneBookFragment fragment = new PhoneBookFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ComCallBack, otherwise this cast throws
		// ClassCastException; every navigation in this class goes through it.
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears the flag whenever the view is rebuilt, so a returning user sees search
		// suggestions again.
		setM(false);
		return inflater.inflate(R.layout.activity_phone_book, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		setM(false);
	}

	private void jump(String type) {// 按类型跳转到电话列表
		// Category tiles pass false and "gettype", while both search paths pass true and "null"
		// with the typed text.
		callBack.change(PhoneListFragment.getInstance(type, false, "gettype"),
				true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division drops the remainder, so 1081 px also gives 180.
		width = dm.widthPixels / 6;
		// findViews must run first because initViews and addListeners use the fields it fills from
		// getView().
		findViews();
		initViews();
		addListeners();
	}

	private void addListeners() {
		jyzLayout.setOnClickListener(this);
		jjdLayout.setOnClickListener(this);
		bxLayout.setOnClickListener(this);
		ssdLayout.setOnClickListener(this);
		djLayout.setOnClickListener(this);
		jyLayout.setOnClickListener(this);
		zcLayout.setOnClickListener(this);
		escLayout.setOnClickListener(this);// 二手车定点布局
		ksLayout.setOnClickListener(this);
		jzLayout.setOnClickListener(this);// 家政定点布局
		bjLayout.setOnClickListener(this);// 搬家定点布局
		kdLayout.setOnClickListener(this);// 快递定点布局
		xhLayout.setOnClickListener(this);// 鲜花定点布局
		dgLayout.setOnClickListener(this);// 蛋糕定点布局
		topIb.setOnClickListener(this);
		sousuo.setOnClickListener(this);
		/*搜索框内容改变事件*/
		searchAcTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Every non-empty edit posts a request; only the reply for the text still in the box
				// replaces lists and the adapter. Clearing the box with setText("") gives length 0, so it
				// sends nothing.
				if (s.length() > 0)
					getData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		
		/*设置搜索框编辑事件*/
		searchAcTv.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean sousuo = false;
				// Returns true only for the search action, consuming it; any other action is left
				// to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					/*隐藏键盘*/
					InputMethodManager imm = (InputMethodManager) searchAcTv.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Set before leaving the screen so replies still in flight from earlier
					// keystrokes do not pop the dropdown over the next screen.
					setM(true);
					searchAcTv.dismissDropDown();
					// The text is read and trimmed here before setText("") clears it on the next
					// line.
					callBack.change(PhoneListFragment.getInstance(searchAcTv.getText().toString().trim(), true, "null"), true);
					searchAcTv.setText("");
					sousuo = true;
				}
				return sousuo;
			}
		});
		
		/*搜索下拉列表轻触事件*/
		searchAcTv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				TextView view2 = (TextView) view;
				String selectStr = view2.getText().toString();
				/*声明列表中的对象*/
				TypeBean bean1 = new TypeBean();
				// The first bean whose name equals the tapped text wins; if none matches, the new
				// empty TypeBean is passed on.
				for (TypeBean bean : lists) {
					if (bean.getName().equals(selectStr)) {
						bean1 = bean;
						break;
					}
				}
				searchAcTv.setText("");
				searchAcTv.dismissDropDown();
				Utils.hiddeSoftInput(getActivity());
				callBack.change(SingPhoneFragment.getInstance(bean1), true);
			}
		});
	}

	/**
	 * Synchronized on the fragment, pairing with setM, because the flag is written by UI events
	 * and read in reply handling.
	 */
	private synchronized boolean getM() {
		return searching;
	}

	private synchronized void setM(boolean m) {
		this.searching = m;
	}

	private void initViews() {
		
		topTv.setText("电话薄");
		listView = (ListView) LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_menu, null);
		// The popup is 80 dp wide, as tall as its list, and focusable through the last argument.
		popupWindow = new PopupWindow(listView,
				DensityUtil.dip2px(getActivity(), 80),
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.PopWindowStyle);
	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		sousuo = (TextView) getView().findViewById(R.id.sousuo);// 搜索
		jyzLayout = (LinearLayout) getView().findViewById(R.id.dhb_jiayouzhan);
		jjdLayout = (LinearLayout) getView().findViewById(R.id.dhb_jiaojingdui);
		bxLayout = (LinearLayout) getView().findViewById(R.id.dhb_baoxian);
		ssdLayout = (LinearLayout) getView().findViewById(R.id.dhb_4Sdian);
		djLayout = (LinearLayout) getView().findViewById(R.id.dhb_daijia);
		jyLayout = (LinearLayout) getView().findViewById(R.id.dhb_jiuyuan);
		zcLayout = (LinearLayout) getView().findViewById(R.id.dhb_zuche);
		escLayout = (LinearLayout) getView().findViewById(R.id.dhb_ershouche);
		bjLayout = (LinearLayout) getView().findViewById(R.id.dhb_banjia);
		jzLayout = (LinearLayout) getView().findViewById(R.id.dhb_jiazheng);
		ksLayout = (LinearLayout) getView().findViewById(R.id.dhb_kaisuo);
		kdLayout = (LinearLayout) getView().findViewById(R.id.dhb_kuaidi);
		xhLayout = (LinearLayout) getView().findViewById(R.id.dhb_xianhua);
		dgLayout = (LinearLayout) getView().findViewById(R.id.dhb_dangao);

		searchAcTv = (AutoCompleteTextView) getView().findViewById(
				R.id.phone_book_search_et);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dhb_jiayouzhan:
			jump(getString(R.string.jiayouzhan));
			break;
		case R.id.dhb_jiaojingdui:
			jump(getString(R.string.jiaojingdui));
			break;
		case R.id.dhb_4Sdian:
			callBack.change(CartypelistviewFragment.getInstance(), true);
			break;
		case R.id.dhb_jiuyuan:
			jump(getString(R.string.jiuyuan));
			break;
		case R.id.dhb_xianhua:
			selectProductEntrance(getString(R.string.xianhua));
			break;
		case R.id.dhb_dangao:
			selectProductEntrance(getString(R.string.dangao));
			break;
		case R.id.dhb_zuche:
			jump(getString(R.string.zuche));
			break;
		case R.id.sousuo: // 搜索
			// An empty or blank query only shows a toast and stays on this screen.
			if (searchAcTv.getText().toString().trim().equals("")) {
				Utils.showToastMsg(getActivity(), "请输入要查询信息的关键字");
				return;
			}
			// Unlike the keyboard search action, this path leaves the text and the searching flag
			// as they are.
			callBack.change(
					PhoneListFragment.getInstance(searchAcTv.getText()
							.toString().trim(), true, "null"), true);
			break;
		case R.id.dhb_baoxian:
			jump(getString(R.string.baoxian));
			break;
		case R.id.dhb_daijia:
			jump(getString(R.string.daijia));
			break;
		case R.id.dhb_ershouche: // 二手车
			jump(getString(R.string.ershouche));
			break;
		case R.id.dhb_banjia: // 搬家
			jump(getString(R.string.banjia));
			break;
		case R.id.dhb_jiazheng:
			jump(getString(R.string.jiazheng));
			break;
		case R.id.dhb_kaisuo:
			jump(getString(R.string.kaisuo));
			break;
		case R.id.dhb_kuaidi:
			jump(getString(R.string.kuaidi));
			break;

		case R.id.top_ib:
			Utils.hiddeSoftInput(getActivity());
			// Hides the keyboard before popping so it does not remain over the previous screen.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	private void getData(final String key) {
		String url = "http://car.telbook.example/CarInterface/InterfaceByCar.asmx/SelectTelBook";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("selectText", key);
		// The remaining parameters are always sent as the literal string "null".
		params.put("cs", "null");
		params.put("p", "null");
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Discards stale replies: typing "a" then "ab" posts two requests, and if the
				// reply for "a" arrives while the box holds "ab" it is ignored.
				if (!key.equals(searchAcTv.getText().toString())) {
					return;
				}
				// A failure inside Utils.getJson or initData toasts the generic message.
				String json = "网络异常，请稍后重试";
				try {
					json = Utils.getJson(t.toString());
					initData(json);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Returns early once the fragment is detached, since getActivity() then has no
				// activity for the toast.
				if (!isAdded()) {
					return;
				}
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}
		});
	}

	protected void initData(String s) throws JSONException {
		// Each accepted reply builds a fresh list instead of adding to the previous one.
		lists = new ArrayList<TypeBean>();
		JSONObject jsonObject = new JSONObject(s);
		// Expects an object with a "js" array whose items all carry the seven keys read below; a
		// missing key makes getString throw JSONException, which getData turns into a toast.
		JSONArray arrays = jsonObject.getJSONArray("js");
		String[] array = new String[arrays.length()];
		for (int i = 0; i < arrays.length(); i++) {
			JSONObject object = arrays.getJSONObject(i);
			TypeBean bean = new TypeBean();
			bean.setName(object.getString("FUSERNAME2"));
			bean.setTel(object.getString("FTELNO"));
			bean.setAddress(object.getString("FTELADRESS"));
			bean.setMemo(object.getString("FDISCRIPT"));
			bean.setUrl(object.getString("FPICTURE"));
			bean.setRade(object.getString("FTRADE"));
			bean.setRn(object.getString("RN"));
			lists.add(bean);
			// Index i keeps the dropdown names in the same order as lists.
			array[i] = object.getString("FUSERNAME2");
		}
		// The dropdown appears only when no keyboard search is under way and the fragment is on
		// screen.
		if (!getM()) {// 必须是屏幕显示出来的时候才能下拉显示
			if(isVisible()){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_dropdown_item_1line,
					array);
			searchAcTv.setAdapter(adapter);
			searchAcTv.showDropDown();
			}
		}
	}

	/**
	 * 按商品名称查询分类id并进入商品列表
	 */
	private void selectProductEntrance(String productName) {
		// When offline, this returns before any dialog is shown or request sent.
		if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
			Utils.showToastMsg(getActivity(), "请检查网络连接");
			return;
		}
		// The dialog is created once and reused; it cannot be cancelled by the user, so each reply
		// path in getProductId dismisses it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle("正在加载中...");
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
		getProductId(productName);

	}

	private void getProductId(final String productName) {
		String url = "http://test.telbook.example/InterFace/IDTcms.asmx/ArticleLv1Class";
		BaseHttp http = new BaseHttp();
		http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// Dismissed before the isAdded check so the dialog closes even when the result is
				// then ignored.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				if (!isAdded()) {
					return;
				}
				String json = "网络异常，请稍后重试";
				try {
					json = Utils.getJson(t.toString());
					resolveData(json, productName);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				if (!isAdded()) {
					return;
				}
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}
		});
	}

	private void resolveData(String result, String productName) throws Exception {
		// The literal "null" marks that no matching title was found.
		String id = "null";
		JSONObject object = new JSONObject(result);
		JSONArray array = object.getJSONArray("ArticleLv2Class");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// Titles are trimmed before comparison with the tile's string resource, and the first
			// match supplies the id.
			if (o.getString("title").trim().equals(productName)) {
				id = o.getString("id");
				break;
			}
		}
		// With no match, a toast is shown and the user stays on this screen.
		if ("null".equals(id)) {
			Utils.showToastMsg(getActivity(), "查看失败请稍后重试");
		} else {
			callBack.change(PhoneList2Fragment.getInstance(productName, id),
					true);
		}
	}
}
