/*
 * Shows an unpaid order and starts its payment. A factory sets the fields and also stores them in
 * a string array argument, so onCreate can rebuild them after the fragment is recreated. Once the
 * activity exists, views are looked up, filled and wired in that order. Tapping pay disables the
 * button, builds a parameter table with a digest and sends the order on a worker thread. The
 * result comes back through a Handler, which re-enables the button and either passes the same
 * table to Plugin.pay or shows a failure toast; class_list decides which optional rows appear.
 */
package com.db.surfing_car_friend.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bestpay.plugin.Plugin;
import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.common.CryptTool;
import com.db.surfing_car_friend.common.Util;
import com.db.surfing_car_friend.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class NoPayFragment extends Fragment {
    private String name;
    private String time;
    private String price;

    private TextView nameTv;
    private TextView priceTv;
    private TextView timeTv;
    private TextView orderPriceTv;
    private TextView paymentPriceTv;
    private Button payBtn;
    private TextView topTv;
    private ImageButton topIb;

    private String totalPrice;
    private String paymentPrice;

    private TextView orderNoTv;


    private TextView addrTv;

    private TextView toastTv;
    private TextView proNameTv;
    private String orderId;
    private String address;

    private String proName;

    private String orderName;
    private String orderPhone;

    private TextView numberTv;
    private String number;

    private final boolean mNeedOrder = true;
    private String pwd;
    private String keys;
    private String Uids;

    private TextView bzTv;
    private String bz;
    private String class_list;
    /**
     * Message codes sent from the worker thread in pay to mHandler; these two are the only values
     * sent.
     */
    static final int ORDER_SUCCESS = 0;
    static final int ORDER_FAIL = -1;
    /**
     * With no Looper given, the Handler uses the Looper of the thread that constructed the
     * fragment, so the view updates below run there rather than on the worker thread. It returns
     * early when the fragment is detached, because Plugin.pay and the toast need an activity; in
     * that case the pay button stays disabled.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case ORDER_SUCCESS:
                    payBtn.setEnabled(true);
                    // msg.obj is the table built in pay, MAC included, so the plugin receives
                    // exactly the fields that were sent with the order.
                    Plugin.pay(getActivity(), (Hashtable<String, String>) msg.obj);
                    break;
                case ORDER_FAIL:
                    payBtn.setEnabled(true);
                    Toast.makeText(getActivity(), "下单失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The array's positions must match the indexes read in onCreate (for example proName in slot
     * 10 and class_list in slot 15), so adding a field means changing both places.
     */
    public static NoPayFragment getInstance(String name, String price, String time,String orderName,String orderPhone,String paymentPrice,String totalPrice,String orderId,String address,String bz,String proName,String pwd,String keys,String Uids,String number,String class_list) {
        NoPayFragment f = new NoPayFragment();
        f.name = name;
        f.time = time;
        f.price = price;
        f.totalPrice = totalPrice;
        f.orderId = orderId;
        f.address = address;
        f.proName = proName;
        f.orderName = orderName;
        f.paymentPrice = paymentPrice;
        f.orderPhone = orderPhone;
        f.orderName = orderName;
        f.bz = bz;
        f.pwd = pwd;
        f.keys = keys;
        f.Uids = Uids;
        f.number = number;
        f.class_list = class_list;
        Bundle b = new Bundle();
        b.putStringArray("order", new String[] { name, price, time, orderName, orderPhone, paymentPrice, totalPrice,
            orderId, address, bz, proName, pwd, keys, Uids, number, class_list });
        f.setArguments(b);
        return f;
    }

    public NoPayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the fields were set directly by getInstance, so they are non-null.
        // After the system recreates the fragment through the no-arg constructor they are null,
        // and they are restored from the "order" array. class_list is the field used as the
        // marker.
        if (class_list == null) {
            String[] v = getArguments().getStringArray("order");
            name = v[0];
            price = v[1];
            time = v[2];
            orderName = v[3];
            orderPhone = v[4];
            paymentPrice = v[5];
            totalPrice = v[6];
            orderId = v[7];
            address = v[8];
            bz = v[9];
            proName = v[10];
            pwd = v[11];
            keys = v[12];
            Uids = v[13];
            number = v[14];
            class_list = v[15];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_pay, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: findViews needs getView, which exists only after onCreateView, and
        // initViews and addListeners use the views that findViews stores.
        findViews();
        initViews();
        addListeners();
    }

    private void addListeners() {
        topIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getFragmentManager().popBackStack();
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {
                    // The button is disabled before the request so repeated taps cannot start a
                    // second order. It is re-enabled here only if pay throws before the thread
                    // starts (for example when totalPrice does not parse); otherwise mHandler
                    // re-enables it.
                    payBtn.setEnabled(false);
                    pay();
                } catch (Exception e) {
                    e.printStackTrace();
                    payBtn.setEnabled(true);
                }

            }
        });
    }

    private void initViews() {

        topTv.setText("我的订单");
        nameTv.setText("商品名称：" + name);
        timeTv.setText("配送时间：" + time);
        priceTv.setText("商品单价：" + price);
        orderPriceTv.setText("订单总价：" + totalPrice);
        paymentPriceTv.setText("配送费用：" + paymentPrice);
        numberTv.setText("商品数量：" + number);
        // class_list is matched as a substring with a comma on each side, so ",3,14," matches but
        // "14,3" does not. findViews applies the same tests, so these rows are only written when
        // their views were looked up.
        if (class_list.indexOf(",14,") >= 0) {
            bzTv.setText("备注：" + bz);

        }
        if (class_list.indexOf(",68,") >= 0) {
            orderNoTv.setText("支付号：" + orderId);
            timeTv.setText("取货时间：" + time);
            proNameTv.setText("商家名称：" + proName);
            addrTv.setText("取货地址：" + address);
            toastTv.setText("温馨提示：请凭预定人姓名、预订人手机号、p字开头支付号，到预定店面取货。");
        }

        Log.e("pay", "price:" + price + ",orderId:" + orderId);
    }

    /**
     * Optional views are fetched and made visible only when their class code is present; otherwise
     * the field stays null and initViews never touches it. getView must be non-null, and
     * class_list must be non-null because indexOf is called on it.
     */
    private void findViews() {
        payBtn = (Button) getView().findViewById(R.id.no_pay_btn);
        topTv = (TextView) getView().findViewById(R.id.top_tv);
        topIb = (ImageButton) getView().findViewById(R.id.top_ib);
        nameTv = (TextView) getView().findViewById(R.id.no_pay_name_tv);
        priceTv = (TextView) getView().findViewById(R.id.no_pay_price_tv);
        timeTv = (TextView) getView().findViewById(R.id.no_pay_time_tv);
        orderPriceTv = (TextView) getView().findViewById(R.id.no_pay_orderPrice_tv);
        paymentPriceTv = (TextView) getView().findViewById(R.id.no_pay_paymentPrice_tv);
        numberTv = (TextView) getView().findViewById(R.id.no_pay_number_tv);
        if (class_list.indexOf(",14,") >= 0) {
            bzTv = (TextView) getView().findViewById(R.id.no_pay_bz_tv);
            bzTv.setVisibility(View.VISIBLE);
        }
        if (class_list.indexOf(",68,") >= 0) {
            orderNoTv = (TextView) getView().findViewById(R.id.no_pay_orderNo_tv);
            addrTv = (TextView) getView().findViewById(R.id.no_pay_addr_tv);
            proNameTv = (TextView) getView().findViewById(R.id.no_pay_proName_tv);
            toastTv = (TextView) getView().findViewById(R.id.no_pay_toast_tv);
            toastTv.setVisibility(View.VISIBLE);
            orderNoTv.setVisibility(View.VISIBLE);
            proNameTv.setVisibility(View.VISIBLE);
            addrTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the payment parameter table, signs part of it and submits it off the calling thread.
     * It returns before the order result is known. It throws if re-encoding the name fails or
     * totalPrice does not parse.
     */
    public void pay() throws Exception {
        final Hashtable<String, String> paramsHashtable = new Hashtable<String, String>();

        paramsHashtable.put("MERCHANTID", Uids);
        paramsHashtable.put("SUBMERCHANTID", "");
        paramsHashtable.put("MERCHANTPWD", pwd);
        paramsHashtable.put("ORDERSEQ", orderId);
        // The request sequence is the current millis with "00001" appended, so millis 1700 gives
        // "170000001".
        paramsHashtable.put("ORDERREQTRANSEQ", String.valueOf(System.currentTimeMillis()) + "00001");
        paramsHashtable.put("ORDERTIME",
            new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));
        // Validity is the order time plus 24*60*60*1000 = 86,400,000 ms, one day later, in the
        // same yyyyMMddHHmmss format.
        paramsHashtable.put("ORDERVALIDITYTIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System
            .currentTimeMillis() + 24 * 60 * 60 * 1000)));

        byte[] fullByte = Utils.gbk2utf8(name);
        String fullStr = new String(fullByte, "UTF-8");
        paramsHashtable.put("PRODUCTDESC", fullStr);
        paramsHashtable.put("CUSTOMERID", "01");
        // Formats the total to two decimals, so "12.5" becomes "12.50". The same string fills both
        // the order and the product amount, and a non-numeric totalPrice throws
        // NumberFormatException out of pay.
        String mVlaue = String.format("%.2f", Float.valueOf(totalPrice));
        paramsHashtable.put("ORDERAMOUNT", mVlaue);
        paramsHashtable.put("PRODUCTAMOUNT", mVlaue);
        paramsHashtable.put("ATTACHAMOUNT", "0.00");
        paramsHashtable.put("CURTYPE", "RMB");
        paramsHashtable.put("BACKMERCHANTURL", "http://shop.example/api/payment/bestpay/payback.aspx");
        paramsHashtable.put("ATTACH", "");
        paramsHashtable.put("PRODUCTID", "01");
        paramsHashtable.put("USERIP", Utils.getIp(getActivity()));
        paramsHashtable.put("DIVDETAILS", "");
        paramsHashtable.put("KEY", keys);
        paramsHashtable.put("ACCOUNTID", "");
        paramsHashtable.put("BUSITYPE", "04");

        // The digest input joins merchant id, order sequence, request sequence, order time and key
        // in this fixed order; changing the order or any of the values changes the MAC.
        String mac = "MERCHANTID=" + paramsHashtable.get("MERCHANTID") + "&ORDERSEQ=" + paramsHashtable.get("ORDERSEQ")
            + "&ORDERREQTRNSEQ=" + paramsHashtable.get("ORDERREQTRANSEQ") + "&ORDERTIME="
            + paramsHashtable.get("ORDERTIME") + "&KEY=" + keys;
        try {
            mac = CryptTool.md5Digest(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }

        paramsHashtable.put("MAC", mac);

        // Util.order is called on a new thread so the click handler returns at once; its outcome
        // reaches the fragment only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mNeedOrder) {
                    String orderResult = Util.order(paramsHashtable);
                    // Success means the first "&"-separated field of the result is exactly "00",
                    // as in "00&ok". A null result or any other code, such as "01&x", sends
                    // ORDER_FAIL.
                    if (orderResult != null && "00".equals(orderResult.split("&")[0])) {
                        Message message = new Message();
                        message.what = ORDER_SUCCESS;
                        message.obj = paramsHashtable;
                        mHandler.sendMessage(message);
                    } else {
                        mHandler.sendEmptyMessage(ORDER_FAIL);
                    }
                }

            }
        }).start();

    }

}
