/*
 * Lets the user pick a car brand, then a car type, and then opens a phone list filtered by that
 * type. When the view is created, and only if the network check passes, brands are fetched by HTTP
 * POST and parsed from a "js" JSON array into the left list. A side bar of letters scrolls that
 * list. Tapping a brand posts its ID to a second endpoint, and initData parses the reply into the
 * type list. Tapping a type passes its name as "carName" to a PhoneListFragment, which is shown
 * through the host's ComCallBack. Both requests share one flag that controls the progress bar.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.SortAdapter;
import com.db.surfing_car_friend.adapter.SortTypeAdapter;
import com.db.surfing_car_friend.bean.listview4SSort;
import com.db.surfing_car_friend.bean.listview4STypes;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.pulltorefresh.RYListView;
import com.db.surfing_car_friend.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartypelistviewFragment extends Fragment implements View.OnClickListener,
        RYListView.IRYListViewListener {
    private ComCallBack callBack;
    private TextView topTv;
    private ImageButton topIb;
    private ListView carbrandListView;
    private ListView cartypeListView;
    private SideBar sideBar;
    private ProgressBar progressBar;
    /**
     * Stays null until the brand request succeeds. The side bar listener and the brand click
     * listener both read it, and only the side bar checks for null.
     */
    private SortAdapter adapter;
    private SortTypeAdapter caradapter;
    private Activity activity;
    /**
     * Shared by both requests. The progress bar is shown only while isFirst is true, and the first
     * success or failure callback of either request clears it. After that, later requests run with
     * no indicator.
     */
    private boolean isFirst = true;

    public CartypelistviewFragment() {
    }

    public static CartypelistviewFragment getInstance() {
        CartypelistviewFragment fragment = new CartypelistviewFragment();
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the response callbacks can build adapters. The cast below requires the host to
        // implement ComCallBack.
        this.activity = activity;
        callBack = (ComCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_4s, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews();
        initViews();
        initListeners();
    }

    private void initViews() {
        topTv.setText(getString(R.string.ssdian));
        // On first creation adapter is still null here, so the brand list starts empty. It gets
        // its real adapter in the success callback of getDatabrand.
        carbrandListView.setAdapter(adapter);
        // The brand request starts only when the network check passes. Otherwise a toast is shown,
        // and nothing in this class retries the request.
        if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
            Utils.showToastMsg(getActivity(), "请检查网络连接");
        } else {
            getDatabrand();
        }
    }

    private void initListeners() {
        topIb.setOnClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // brand list not loaded yet
                if (adapter == null) {
                    return;
                }
                // Finds the first brand row for the first character of the touched letter. A
                // result of -1 is treated as no match, and the list is left where it was.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    carbrandListView.setSelection(position);
                }

            }
        });
        carbrandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped brand's ID becomes the brandid parameter of the type request. Rows
                // exist only after adapter has been set, so adapter is non-null here.
                getDatatype(((listview4SSort) adapter.getItem(position)).getID());
            }
        });
        cartypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String cartype = ((listview4STypes) caradapter.getItem(position)).getName();
                PhoneListFragment fragment = PhoneListFragment.getInstance("4S", false, "gettype");
                // Puts the chosen type name into the arguments bundle of the new fragment before
                // it is handed to the host.
                fragment.getArguments().putString("carName", cartype);
                callBack.change(fragment, true);
            }
        });
    }

    protected void initData(String json) throws JSONException {
        List<listview4STypes> SourceDateList = new ArrayList<>();
        // The response must be an object holding a "js" array, and each entry must have an "FNAME"
        // field. A missing key throws JSONException, which reaches the catch in getDatatype.
        JSONArray arrays = new JSONObject(json).getJSONArray("js");
        for (int i = 0; i < arrays.length(); i++) {
            JSONObject object = arrays.getJSONObject(i);
            listview4STypes bean = new listview4STypes();
            bean.setName(object.getString("FNAME"));
            SourceDateList.add(bean);
        }
        // A fresh adapter replaces the old one on each call, so the type list shows only the most
        // recently tapped brand. An empty "js" array empties the list.
        caradapter = new SortTypeAdapter(activity, SourceDateList);
        cartypeListView.setAdapter(caradapter);
    }

    private void onLoad() {

    }

    private void findViews() {
        topTv = (TextView) getView().findViewById(R.id.top_tv);
        topIb = (ImageButton) getView().findViewById(R.id.top_ib);
        carbrandListView = (ListView) getView().findViewById(R.id.carbrandlist);
        cartypeListView = (ListView) getView().findViewById(R.id.cartypelist);
        sideBar = (SideBar) getView().findViewById(R.id.sidebar);
        progressBar = (ProgressBar) getView().findViewById(R.id.phone_list_progressBar);
    }

    private void getDatabrand() {
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String url = "http://service.example/CarInterface/InterfaceByCar.asmx/GetCarBrand";
        BaseHttp http = new BaseHttp();
        AjaxParams params = new AjaxParams();
        // The parameter is sent as the literal text "null", not left out.
        params.put("types", "null");
        http.post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (isFirst) {
                    // The bar is hidden on both the success and the failure path, so it never
                    // stays visible after the first response.
                    progressBar.setVisibility(View.INVISIBLE);
                    isFirst = false;
                }
                try {
                    String json = Utils.getJson(t.toString());
                    ArrayList<listview4SSort> list = new ArrayList<listview4SSort>();
                    // Each brand entry needs "FID", "FPY" and "FNAME". FPY becomes the sort
                    // letters that the side bar lookup searches.
                    JSONArray arrays = new JSONObject(json).getJSONArray("js");
                    for (int i = 0; i < arrays.length(); i++) {
                        JSONObject object = arrays.getJSONObject(i);
                        listview4SSort bean = new listview4SSort();
                        bean.setID(object.getString("FID"));
                        bean.setSortLetters(object.getString("FPY"));
                        bean.setName(object.getString("FNAME"));
                        list.add(bean);
                    }
                    // This is the only place adapter is assigned. Once it runs, the side bar and
                    // brand clicks start to work.
                    adapter = new SortAdapter(activity, list);
                    carbrandListView.setAdapter(adapter);
                } catch (Exception e) {
                    // Any failure while parsing shows a toast and leaves the brand list as it was
                    // before.
                    e.printStackTrace();
                    Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (isFirst) {
                    progressBar.setVisibility(View.INVISIBLE);
                    isFirst = false;
                }
                Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
            }
        });
    }

    private void getDatatype(String brandid) {
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String url = "http://service.example/CarInterface/InterfaceByCar.asmx/GetCarType";
        BaseHttp http = new BaseHttp();
        AjaxParams params = new AjaxParams();
        params.put("brandid", brandid);
        http.post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (isFirst) {
                    progressBar.setVisibility(View.INVISIBLE);
                    isFirst = false;
                }
                // json is preset to the error message. If Utils.getJson throws, the toast shows
                // that message. If initData throws instead, json already holds the extracted
                // response text, and the toast shows that text.
                String json = "网络异常，请稍后重试";
                try {
                    json = Utils.getJson(t.toString());
                    initData(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToastMsg(getActivity(), json);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (isFirst) {
                    progressBar.setVisibility(View.INVISIBLE);
                    isFirst = false;
                }
                // A failed type request leaves the current type list unchanged and only shows a
                // toast.
                Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
            }
        });
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    @Override
    public void onLoadMore() {
        onLoad();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so it is the only case handled.
        switch (v.getId()) {
            // 返回按钮
            case R.id.top_ib:
                getFragmentManager().popBackStack();
                break;
        }
    }
}
