/*
 * Confirms a payment by showing the product name and the delivery time. getInstance sets the
 * fields and also stores them in the arguments. onCreate restores them from the arguments when the
 * fields are null after recreation. onViewCreated then looks up the views, fills them and wires
 * the back button.
 */
package com.db.surfing_car_friend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.db.surfing_car_friend.R;

public class PaySuccessFragment extends Fragment implements View.OnClickListener {
    private String name;
    private String sendTime;
    private TextView nameTv;
    private TextView sendTimeTv;
    private TextView topTv;
    private ImageButton topIb;

    public static PaySuccessFragment getInstance(String name, String sendTime) {
        PaySuccessFragment f = new PaySuccessFragment();
        f.name = name;
        f.sendTime = sendTime;
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("sendTime", sendTime);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // name is the marker field; sendTime is restored together with it, because getInstance
        // always stores both.
        if (name == null) {
            name = getArguments().getString("name");
            sendTime = getArguments().getString("sendTime");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews();
        initView();
        addListeners();
    }

    private void initView() {
        // The back button is hidden, so the listener set in addListeners does not get taps while
        // it stays invisible.
        topIb.setVisibility(View.INVISIBLE);
        topTv.setText("蛋糕");
        // A null name or sendTime is shown as the text "null", since string concatenation turns
        // null into that word.
        nameTv.setText("商品信息:" + name);
        sendTimeTv.setText("配送时间:" + sendTime);
    }

    private void findViews() {
        topTv = (TextView) getView().findViewById(R.id.top_tv);
        topIb = (ImageButton) getView().findViewById(R.id.top_ib);
        nameTv = (TextView) getView().findViewById(R.id.pay_success_name_tv);
        sendTimeTv = (TextView) getView().findViewById(R.id.pay_success_time_tv);
    }

    private void addListeners() {
        topIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Returns to the previous back-stack entry of this fragment's manager.
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
