/*
 * Lets the user search a phone directory. Each edit of the auto-complete field posts the text to a
 * lookup service and shows the matching names as a drop-down, while the grid is filled from a
 * separate hot-keyword request. Picking a suggestion opens a single-entry screen, and the search
 * key, the search button or a hot keyword opens a list screen; each does this by passing a new
 * fragment to the host activity through ComCallBack.change. The searchSubmitted flag is cleared on
 * view creation and on resume, and set on an IME search, so that late suggestion replies cannot
 * reopen the drop-down after a search has been sent. lists holds the beans from the latest
 * suggestion reply, and the suggestion click handler searches it by name.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.ListHotGrideViewAdapter;
import com.db.surfing_car_friend.bean.TypeBean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.DensityUtil;
import com.db.surfing_car_friend.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindNumberFragment extends Fragment implements OnClickListener,OnItemClickListener{
	private TextView topTv;
	private ImageButton topIb;
	private AutoCompleteTextView searchAcTv;
	private ComCallBack callBack;
	private ListView listView;
	private PopupWindow popupWindow;
	private List<TypeBean> lists;
	private TextView sousuo;
	GridView hot_list;
	ListHotGrideViewAdapter hotGrideViewAdapter;
	int width;
	private boolean searchSubmitted;
	public static FindNumberFragment getInstance(){
		FindNumberFragment findNumberFragment=new FindNumberFragment();
		return findNumberFragment;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ComCallBack; otherwise this cast throws
		// ClassCastException during attach.
		callBack=(ComCallBack) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The flag is reset here and in onResume, so coming back from the list screen re-enables
		// the suggestion drop-downs.
		setSearchSubmitted(false);
		return inflater.inflate(R.layout.activity_find_number, container, false);
	}

	@Override
    public void onResume() {
        super.onResume();
        setSearchSubmitted(false);
    }
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 获取屏幕宽高px
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // One sixth of the screen width in pixels; for example, 1080 px gives 180.
        width = dm.widthPixels / 6;
		// findViews must run before initViews and addListeners, because both use the fields it
		// assigns.
		findViews();
		initViews();
		addListeners();
	}

	private void addListeners() {
		topIb.setOnClickListener(this);
		sousuo.setOnClickListener(this);
		hot_list.setOnItemClickListener(this);
		searchAcTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty sequence sends no request. This includes the setText("") calls that
				// clear the field after a search or a pick, so clearing does not start a lookup.
				if (s.length() > 0) {
					getData(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchAcTv
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					// 虚拟键盘中点击是、返回后回调
					@Override
					public boolean onEditorAction(TextView arg0, int actionId,
							KeyEvent arg2) {
						// Only the search action is consumed. Returning false for other actions
						// leaves them to the editor's default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
							InputMethodManager imm = (InputMethodManager) searchAcTv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
							imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);           
							// The flag is set before the screen switch, so a suggestion reply
							// still in flight sees it in initData and keeps the drop-down closed.
							setSearchSubmitted(true);
							searchAcTv.dismissDropDown();
							// Opens the list screen with the trimmed text, flag true and tag
							// "null". The text is read here, before setText clears the field
							// below.
							callBack.change(PhoneListFragment.getInstance(
									searchAcTv.getText().toString().trim(), true,"null"), true);
							searchAcTv.setText("");
							return true;
						}
						return false;
					}
				});
		searchAcTv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Matches the tapped row's text against the names in lists. If no name matches,
				// bean1 stays an empty new TypeBean; if several share the name, the first one
				// wins.
				TextView tv = (TextView) view;
				String selectStr = tv.getText().toString();
				TypeBean bean1 = new TypeBean();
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
	 * Both accessors are synchronized, so the flag is read and written under the fragment's lock
	 * from initData and from the lifecycle and editor callbacks.
	 */
	private synchronized boolean getSearchSubmitted() {
        return searchSubmitted;
    }

    private synchronized void setSearchSubmitted(boolean searchSubmitted) {
        this.searchSubmitted = searchSubmitted;
    }
	private void initViews() {
		topTv.setText("查号码");
		listView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu, null);
		// 设置popupwindow
		popupWindow = new PopupWindow(listView, DensityUtil.dip2px(getActivity(), 80), LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.PopWindowStyle);
		hotGrideViewAdapter=new ListHotGrideViewAdapter(getActivity());
		// getHotData only starts an asynchronous request. The adapter is attached to the grid
		// right after, still empty, and its rows arrive later through addAllData.
		getHotData();
		hot_list.setAdapter(hotGrideViewAdapter);
	}
	private void findViews() {
		topTv = (TextView)getView().findViewById(R.id.top_tv);
		topIb = (ImageButton)getView().findViewById(R.id.top_ib);
		sousuo = (TextView)getView().findViewById(R.id.sousuo);
		searchAcTv = (AutoCompleteTextView) getView().findViewById(R.id.phone_book_search_et);
		hot_list = (GridView)getView().findViewById(R.id.hot_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_ib:
			Utils.hiddeSoftInput(getActivity());
			getFragmentManager().popBackStack();
			break;
		case R.id.sousuo:
			// Empty or whitespace-only input shows a prompt instead of opening the list screen.
			if (searchAcTv.getText().toString().trim().equals("")) {
				Utils.showToastMsg(getActivity(), "请输入要查询信息的关键字");
			} else {
				callBack.change(PhoneListFragment.getInstance(searchAcTv
						.getText().toString().trim(), true,"sousuo"), true);
			}
			break;
		}
	}
	/**
	 * Every non-empty edit starts its own request, and each reply captures the key it was sent
	 * with.
	 */
	private void getData(final String key) {
		String url="http://backend.example/CarInterface/InterfaceByCar.asmx/SelectTelBook";
		BaseHttp http=new BaseHttp();
		AjaxParams params=new AjaxParams();
		params.put("selectText", key);
		params.put("cs", "null");
		params.put("p", "null");
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // Drops replies whose key no longer equals the field text, so only the reply for
                // the current text fills the drop-down. For example, after typing "ab" and then
                // "abc", the reply for "ab" is ignored.
                if (!key.equals(searchAcTv.getText().toString())) {
                	return;
                }
                String json="网络异常，请稍后重试";
                try {
                	// Utils.getJson converts the raw reply string before initData parses it. Any
                	// exception in either lands in the catch and shows a network-error toast.
                	json=Utils.getJson(t.toString());
                	 initData(json);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
				}
               
              
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failure that arrives after the fragment is detached returns here, before the
                // toast would need getActivity.
                if (!isAdded()) {
                	return;
                }
                Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
            }
        });
	}
	private void getHotData(){
		String url="http://backend.example/CarInterface/InterfaceByCar.asmx/GetKeyWords";
		BaseHttp http=new BaseHttp();
		http.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try 
                {   
                	// Keywords are collected first and handed to the adapter in one addAllData
                	// call after the whole array parses. A malformed element aborts the loop, and
                	// nothing is added.
                	List<String> list=new ArrayList<>();
                	String json=Utils.getJson(t.toString());
	                JSONObject jsonObject = new JSONObject(json);
	                JSONArray jsonArray=jsonObject.getJSONArray("GetHotKeyWords");
	                for (int i=0;i<jsonArray.length(); i++) {
	                	JSONObject object = jsonArray.getJSONObject(i);
						String hot_name=object.getString("FKEYWORDS");
						list.add(hot_name);
						Log.e("热门名称是：+++++", hot_name);
                	}
	                hotGrideViewAdapter.addAllData(list);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (!isAdded()) {
                	return;
                }
                Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
            }
        });
		
		
		
	}
	
	/**
	 * Rebuilds lists together with a parallel name array, so array[i] is the name of lists.get(i),
	 * and the drop-down rows line up with the beans.
	 */
	protected void initData(String json) throws JSONException {
		lists = new ArrayList<TypeBean>();
		JSONObject jsonObject = new JSONObject(json);
		// getString throws JSONException if any of the seven fields is missing from an element,
		// which aborts the whole reply.
		JSONArray jsonArray=jsonObject.getJSONArray("js");
		String[] array = new String[jsonArray.length()];
		for (int i=0;i<jsonArray.length(); i++)
		{
			JSONObject object = jsonArray.getJSONObject(i);
			TypeBean bean=new TypeBean();
			bean.setName(object.getString("FUSERNAME2"));
			bean.setTel(object.getString("FTELNO"));
			bean.setAddress(object.getString("FTELADRESS"));
			bean.setMemo(object.getString("FDISCRIPT"));
			bean.setUrl(object.getString("FPICTURE"));
			bean.setRade(object.getString("FTRADE"));
			bean.setRn(object.getString("RN"));
			lists.add(bean);
			array[i] = object.getString("FUSERNAME2");
		}
		// The drop-down is replaced and shown only while no search has been submitted and the
		// fragment is visible. A reply that arrives after the list screen opened therefore changes
		// nothing on screen.
		if (!getSearchSubmitted() && isVisible()) {
			searchAcTv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, array));
			searchAcTv.showDropDown();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String type=hotGrideViewAdapter.getItem(position);
		// One particular keyword is sent with tag "hot1" and every other keyword with "hot". Both
		// pass false as the second argument, whereas typed searches pass true.
		if (type.equals("社区")) {
			callBack.change(PhoneListFragment.getInstance(type, false,"hot1"), true);
		} else {
			callBack.change(PhoneListFragment.getInstance(type, false, "hot"), true);
		}
		
	}
	
}
