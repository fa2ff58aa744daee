/*
 * Lists the user's past move-car records. A POST request keyed by the stored phone number returns
 * an array, which initData turns into MyMoveBean items (plate type, plate number and caller phone)
 * and binds to a MyMoveListAdapter. A progress bar is shown while the request runs and hidden on
 * success or failure. The fragment passes itself to the adapter as ShowNoData, so the adapter can
 * call noticeNoData, which re-runs ref to show or hide the empty-list notice.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.MyMoveListAdapter;
import com.db.surfing_car_friend.bean.MyMoveBean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的移车历史
 */
public class MyMoveListFragment extends Fragment implements View.OnClickListener, MyMoveListAdapter.ShowNoData {
    //移车list
    private List<MyMoveBean> list;
    private TextView topTv;
    private ImageButton topIb;
    private ProgressBar progressBar;
    private MyMoveListAdapter adapter;
    private ComCallBack callBack;
    private ListView listView;
    /**
     * Empty-state layout that ref shows when the list has no entries.
     */
    private LinearLayout noticeTv;

    public static MyMoveListFragment getInstance() {
        MyMoveListFragment fragment = new MyMoveListFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callBack = (ComCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.move_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findViews runs first, since the other two calls use the fields it fills from getView().
        findViews();
        initViews();
        initListeners();
    }

    private void initViews() {
        topTv.setText("我的挪车");
        // With no network the request is skipped. list then stays null, and the empty notice keeps
        // the visibility set in the layout.
        if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
            Utils.showToastMsg(getActivity(), "请检查网络连接");
        } else {
            getData();
        }
    }

    /**
     * 从网络获取历史的移车信息
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        // Same stored phone number as the profile screen, sent both as userid and as p.
        String p = PreferenceHelper.readString(getActivity(), "phone_file", "phone", "");
        String url = "http://car.service.example/CarInterface/InterfaceByCar.asmx/SelectNuoche";
        BaseHttp http = new BaseHttp();
        AjaxParams params = new AjaxParams();
        params.put("userid", p);
        params.put("p", p);
        params.put("e", "null");
        http.post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The bar is hidden before parsing so it disappears even if parsing throws.
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    // Any exception from getJson or initData, including a missing key, ends in the
                    // same toast, and no new adapter is set.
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
                progressBar.setVisibility(View.INVISIBLE);
                Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
            }
        });
    }

    private void initData(String json) throws JSONException {
        // A new list is built on each call. For example, an empty SelectNuoche array gives 0 items
        // and ref makes the notice VISIBLE, while 3 records make it INVISIBLE.
        list = new ArrayList<MyMoveBean>();
        JSONObject object = new JSONObject(json);
        JSONArray array = object.getJSONArray("SelectNuoche");
        for (int i = 0; i < array.length(); i++) {
            JSONObject job = array.getJSONObject(i);
            MyMoveBean bean = new MyMoveBean();
            // getString throws if FHPZL, FHPHM or FCALLTEL is missing, which aborts the whole
            // list, not only that row.
            bean.setHpzl(job.getString("FHPZL"));
            bean.setCphm(job.getString("FHPHM"));
            bean.setPhone(job.getString("FCALLTEL"));
            list.add(bean);
        }
        // ref runs before the adapter is attached, so the notice already matches the data when the
        // rows appear.
        ref();
        // The adapter receives the host callback and this fragment as its ShowNoData listener.
        adapter = new MyMoveListAdapter(getActivity(), 1, list, callBack, this);
        //添加listView的adapter
        listView.setAdapter(adapter);
    }

    public void ref() {
        // Relies on initData having set list, which is null until the first successful response.
        if (list.size() == 0) {
            noticeTv.setVisibility(View.VISIBLE);
        } else {
            noticeTv.setVisibility(View.INVISIBLE);
        }
    }

    private void findViews() {
        topTv = (TextView) getView().findViewById(R.id.top_tv);
        topIb = (ImageButton) getView().findViewById(R.id.top_ib);
        listView = (ListView) getView().findViewById(R.id.move_history_list_view);
        progressBar = (ProgressBar) getView().findViewById(R.id.move_history_progressBar);
        noticeTv = (LinearLayout) getView().findViewById(R.id.move_his_notice_tv);
    }

    private void initListeners() {
        topIb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_ib:
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void noticeNoData() {
        ref();
    }
}
