/*
 * Shows the signed-in user's profile. The phone number comes from local preferences, and the plate
 * number, licence number, device code and file number come from one POST request; the modify
 * button is enabled once that request succeeds. onViewCreated looks up the views, fills the static
 * parts and starts the request only when a network is available, then wires the back and modify
 * clicks. The phone value in p is used both by the request and by the modify click, which forwards
 * it with the four loaded fields to ChangeInfoFragment through the host's ComCallBack.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.db.surfing_car_friend.bean.CarInfoBean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的资料：修改按钮在该界面展示，资料加载成功后才可点击
 */

public class MyInfoFragment extends Fragment implements View.OnClickListener {
    private ImageButton topIb;
    //修改资料按钮
    private Button modifyBtn;
    //手机号码
    private TextView phoneTv;
    /**
     * Phone number read in initViews. It is an empty string when nothing is stored, and the
     * request is still sent with that empty id.
     */
    private String p;
    //车牌号码
    private TextView cphmTv;
    //驾驶证号
    private TextView jszhTv;
    //设备代码
    private TextView sbdmTv;
    //档案号
    private TextView dabhTv;
    //标题
    private TextView topTv;
    private ComCallBack callBack;


    public static MyInfoFragment getInstance() {
        MyInfoFragment fragment = new MyInfoFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ComCallBack, or this cast throws ClassCastException
        // when the fragment is attached.
        callBack = (ComCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findViews must run first because initViews and initListeners use the fields it sets, and
        // getView() is only available after onCreateView has returned.
        findViews();
        initViews();
        initListeners();

    }

    private void initViews() {
        topTv.setText("我的资料");
        // The button starts disabled and is enabled only after a successful parse, so the modify
        // screen is not opened before the profile fields are filled.
        modifyBtn.setEnabled(false);
        p = PreferenceHelper.readString(getActivity(), "phone_file", "phone", "");
        phoneTv.setText(p);
        // With no network only a toast is shown: the fields stay empty and the button stays
        // disabled.
        if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
            Utils.showToastMsg(getActivity(), "请检查您的网络连接");
        } else {
            getInfo();
        }
    }

    /**
     * 获取个人信息
     */
    private void getInfo() {
        String url = "http://car.service.example/CarInterface/InterfaceByCar.asmx/SelectMyZL";
        BaseHttp http = new BaseHttp();
        AjaxParams params = new AjaxParams();
        // The phone number is sent both as userid and as p, and e is sent as the literal text
        // "null".
        params.put("userid", p);
        params.put("p", p);
        params.put("e", "null");
        http.post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    String json = Utils.getJson(t.toString());
                    JSONObject object = new JSONObject(json);
                    JSONArray arrays = object.getJSONArray("SelectMyZL");
                    // Only the first record is used. An empty array makes getJSONObject(0) throw,
                    // which reaches the catch below, shows the toast and leaves the button
                    // disabled.
                    JSONObject jsonObject = arrays.getJSONObject(0);
                    CarInfoBean bean = new CarInfoBean();
                    // getString throws if any of the four keys is missing, and that happens before
                    // any TextView is set, so none of them is updated.
                    bean.setCphm(jsonObject.getString("FPLATENO"));
                    bean.setJszh(jsonObject.getString("FIDCARD"));
                    bean.setSbdm(jsonObject.getString("SBDM"));
                    bean.setDabh(jsonObject.getString("DAHM"));
                    cphmTv.setText(bean.getCphm());
                    jszhTv.setText(bean.getJszh());
                    sbdmTv.setText(bean.getSbdm());
                    dabhTv.setText(bean.getDabh());
                    modifyBtn.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
            }
        });
    }

    private void findViews() {
        topTv = (TextView) getView().findViewById(R.id.top_tv);
        topIb = (ImageButton) getView().findViewById(R.id.top_ib);
        modifyBtn = (Button) getView().findViewById(R.id.my_info_btn);
        phoneTv = (TextView) getView().findViewById(R.id.info_phone_tv);
        cphmTv = (TextView) getView().findViewById(R.id.info_cphm_tv);
        jszhTv = (TextView) getView().findViewById(R.id.info_jszh_tv);
        sbdmTv = (TextView) getView().findViewById(R.id.info_sbdm_tv);
        dabhTv = (TextView) getView().findViewById(R.id.info_dabh_tv);
    }

    private void initListeners() {
        topIb.setOnClickListener(this);
        modifyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_ib:
                getFragmentManager().popBackStack();
                break;
            case R.id.my_info_btn:
                // The arguments go in the order phone, 2, plate, device code, licence number, file
                // number, which is not the on-screen order (licence before device code). The
                // values are read back from the TextViews, so they are what the last successful
                // load displayed.
                callBack.change(ChangeInfoFragment.getInstance(p, 2, cphmTv.getText().toString(), sbdmTv.getText().toString(), jszhTv.getText().toString(), dabhTv.getText().toString()), true);
                break;
        }
    }
}
