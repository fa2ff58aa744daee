/*
 * Shows the user's shop orders in a pull-to-refresh list and opens a paid or unpaid detail screen
 * when an order is tapped. onActivityCreated writes an "order" preference, binds the views and
 * creates the adapter over an empty list. It then starts a GET request keyed by the stored phone
 * number when the network is available, attaches listeners and sends a local broadcast.
 * initOrderJson parses the response, copying each JSON key into the same-named public OrderBean
 * field by reflection, and hands the finished list to the adapter. Row taps choose the detail
 * fragment from payment_status and pass it to the host through ComCallBack.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.OrderAdapter;
import com.db.surfing_car_friend.bean.OrderBean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.pulltorefresh.RYListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 * <p>
 * 返回数据的字段名与bean里面的字段一一对应，通过反射赋值。
 */
public class MyOrderFragment extends Fragment implements RYListView.IRYListViewListener {
    private ImageButton topIb;
    private OrderAdapter adapter;
    private RYListView listView;
    private ProgressBar progressBar;
    //订单list
    private List<OrderBean> list = new ArrayList<>();
    private ComCallBack callBack;
    //请求成功的返回消息
    private String resMsg;
    private TextView topTv;


    public static MyOrderFragment getInstance() {
        MyOrderFragment fragment = new MyOrderFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ComCallBack, or this cast throws ClassCastException on
        // attach.
        callBack = (ComCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_order, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stores false through PreferenceHelper under "order" and "phone" before anything loads.
        PreferenceHelper.write(getActivity(), "order", "phone", false);
        findViews();
        // initViews must come before getData because initOrderJson calls adapter.SetList, and
        // adapter is only created in initViews.
        initViews();
        if (NetWorkHelper.isNetWorkAvailble(getActivity())) {
            getData();
        } else {
            Utils.showToastMsg(getActivity(), "请检查网络连接");
        }
        addListeners();
        //发出广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The broadcast carries a boolean extra "data" set to false. It reaches only receivers
        // registered with LocalBroadcastManager for this action.
        Intent intent = new Intent("com.example.localbroadcastdemo.LOCALBROADCAST");
        intent.putExtra("data", false);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        String p = PreferenceHelper.readString(getActivity(), "phone_file", "phone", "");
        Log.d("p.......", p);
        // The stored phone number is appended to the query string as dgrsjh; an empty value still
        // sends the request.
        String url = "http://shop.service.example/InterFace/IDTcms.asmx/GetUserOrders" + "?" + "dgrsjh=" + p;
        Log.e("MyOrderFragment", "用户账户名称：" + p);
        BaseHttp http = new BaseHttp();
        http.get(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The bar is hidden before parsing so it goes away even when parsing fails.
                progressBar.setVisibility(View.INVISIBLE);
                Log.e("MyOrderFragment", "--->t:" + t);
                try {
                    t = Utils.getJson(t);
                    initOrderJson(t);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToastMsg(getActivity(), "数据解析异常");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    protected void initOrderJson(String json) {
        Log.e("MyOrderFragment", "XML解析正确");
        try {
            JSONObject object = new JSONObject(json);
            JSONArray orderJSON = object.getJSONArray("GetUserOrders");
            // This local list shadows the field of the same name and is the one passed to the
            // adapter.
            List<OrderBean> list = new ArrayList<>();
            for (int j = 0; j < orderJSON.length(); j++) {
                JSONObject jj = orderJSON.getJSONObject(j);
                Log.e("MyOrderFragment", " " + j + "json解析正确" + jj.toString());
                OrderBean bean = new OrderBean();
                int l = 0;
                Iterator<String> strings = jj.keys();
                //按字段名把JSON的值赋给bean的同名字段
                while (strings.hasNext()) {
                    String string = strings.next();
                    // getField finds only public fields, including inherited ones. A key with no
                    // matching public field throws NoSuchFieldException, which the outer catch
                    // turns into the parse-error toast, so one unknown key in any record means no
                    // orders are shown.
                    Field field = bean.getClass().getField(string);
                    field.setAccessible(true);
                    // The value is assigned as org.json produced it, so each field's type must
                    // accept that object, for example String for text. A mismatch throws
                    // IllegalArgumentException and also aborts the whole parse.
                    field.set(bean, jj.get(string));
                    // l only counts the fields set so far in this record, for the log line.
                    l++;
                    Log.e("MyOrderFragment", "json赋值正确==" + l + "==" + jj.get(string).toString());
                    Log.e("MyOrderFragment", "订单支付结果：\n" + "\tpayment_status:" + bean.payment_status + "\n\tstatus:" + bean.status);
                }
                Log.e("MyOrderFragment", "json解析完成" + bean.toString());
                list.add(bean);

            }
            // An empty GetUserOrders array leaves the adapter untouched and shows a no-orders
            // toast.
            if (list.size() > 0) {
                adapter.SetList(list);
            } else {
                Utils.showToastMsg(getActivity(), "暂无订单");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("哪报错啊", "initOrderJson: " + e.toString());
            Utils.showToastMsg(getActivity(), "数据解析异常");
        }

    }

    private void addListeners() {
        topIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderBean l = (OrderBean) parent.getAdapter().getItem(position);
                // Only a payment_status equal to the String "2" counts as paid. Any other value,
                // including null or a number 2, opens NoPayFragment.
                if ("2".equals(l.payment_status)) {
                    //2 已支付
                    callBack.change(AlreadyPayFragment.getInstance(l.goods_title, l.goods_price, l.DeliveryTime, l.xdName, l.user_name, l.express_fee, l.real_amount, l.PayID, l.Addr, l.message, l.ShopName, l.pwd, l.keys, l.Uids, l.Quantity, l.class_list), true);
                } else {//未支付
                    // Both detail screens receive the same sixteen order values in the same order.
                    callBack.change(NoPayFragment.getInstance(l.goods_title, l.goods_price, l.DeliveryTime, l.xdName, l.user_name, l.express_fee, l.real_amount, l.PayID, l.Addr, l.message, l.ShopName, l.pwd, l.keys, l.Uids, l.Quantity, l.class_list), true);
                }
            }
        });
    }

    private void initViews() {
        topTv.setText("我的订单");
        // Pull-to-refresh is turned on and load-more is turned off, and onLoadMore below is empty.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setRYListViewListener(this);
        listView.setRefreshTime(Utils.getCurrentTime());
        listView.setVerticalScrollBarEnabled(false);
        // The adapter is created over the empty field list, so the list view is empty until
        // SetList is called.
        adapter = new OrderAdapter(getActivity(), 1, list);
        listView.setAdapter(adapter);
    }

    private void findViews() {
        topTv = (TextView) getView().findViewById(R.id.top_tv);
        topIb = (ImageButton) getView().findViewById(R.id.top_ib);
        listView = (RYListView) getView().findViewById(R.id.order_list_view);
        progressBar = (ProgressBar) getView().findViewById(R.id.oder_progressbar);
    }

    /**
     * Stops both the refresh and load-more indicators and stamps the current time as the last
     * refresh time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(Utils.getCurrentTime());
    }

    @Override
    public void onRefresh() {
        // A pull only resets the indicators through onLoad. getData is not called again, so the
        // rows keep the data from the first load.
        onLoad();
    }

    @Override
    public void onLoadMore() {

    }
}
