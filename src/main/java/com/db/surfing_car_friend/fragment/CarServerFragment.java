/*
 * Shows the car-moving service screen: it inflates the layout, sets the title, sizes two stacked
 * images once the layout has been measured, and routes four buttons. onViewCreated looks up the
 * views, then configures them, then wires listeners, so every field is set before anything reads
 * it. Moving to the detail screen goes through the ComCallBack taken from the host activity at
 * attach time. The call and demo buttons each open a dialog fragment instead.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.fragment.dialog.CallDialogFragment;
import com.db.surfing_car_friend.fragment.dialog.PopDialogFragment;

public class CarServerFragment extends Fragment implements View.OnClickListener {
    private ComCallBack callBack;
    private TextView topTv;
    private ImageButton topIb;
    private Button acdlBtn;
    private Button callBtn;
    private LinearLayout layout;
    private ImageView upIv;
    private ImageView downIv;
    private Button demoBtn;
    /**
     * Screen width in pixels. It is read in initViews before the layout listener is registered,
     * and that listener uses it later for both images and for the demo button margin.
     */
    private int width;

    public CarServerFragment() {
    }

    public static CarServerFragment getInstance() {
        CarServerFragment fragment = new CarServerFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ComCallBack, or this cast throws ClassCastException
        // when the fragment attaches.
        callBack = (ComCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_move_service, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here: initViews and initListeners use the fields that findViews assigns,
        // and getView() returns the inflated view only after onCreateView has returned.
        findViews();
        initViews();
        initListeners();
    }

    private void initViews() {
        topTv.setText("挪车服务");
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        ViewTreeObserver vto2 = layout.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the sizing runs once. The
                // layout's height is zero until a layout pass, which is why this work waits for
                // the callback.
                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = layout.getHeight();
                // Splits the measured height in a 536:942 ratio. For a height of 942 px the upper
                // image gets 536 px and the lower gets 406 px. Because the lower height is height
                // - upHeight, the two always add up to the full height, and the remainder left by
                // integer division goes to the lower image.
                int upHeight = height * 536 / 942;
                LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) upIv.getLayoutParams();
                p1.width = width;
                p1.height = upHeight;
                upIv.setLayoutParams(p1);
                // The two images sit in different parent types, so their params are cast to
                // LinearLayout and FrameLayout params respectively. Moving either image to another
                // parent type would make its cast throw.
                FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) downIv.getLayoutParams();
                p2.width = width;
                p2.height = height - upHeight;
                downIv.setLayoutParams(p2);
                FrameLayout.LayoutParams p3 = (FrameLayout.LayoutParams) demoBtn.getLayoutParams();
                // Left margin is half the screen width minus 10 px; for example, a 1080 px wide
                // screen gives 530 px.
                p3.setMargins(width / 2 - 10, 0, 0, 0);
            }
        });
    }

    private void findViews() {
        topTv = (TextView) getView().findViewById(R.id.top_tv);
        topIb = (ImageButton) getView().findViewById(R.id.top_ib);
        acdlBtn = (Button) getView().findViewById(R.id.ncfw_car_btn);
        callBtn = (Button) getView().findViewById(R.id.ncfw_call_btn);
        layout = (LinearLayout) getView().findViewById(R.id.move_service_layout);
        upIv = (ImageView) getView().findViewById(R.id.move_service_iv1);
        downIv = (ImageView) getView().findViewById(R.id.move_service_iv2);
        demoBtn = (Button) getView().findViewById(R.id.move_service_demo_btn);
    }

    private void initListeners() {
        topIb.setOnClickListener(this);
        acdlBtn.setOnClickListener(this);
        callBtn.setOnClickListener(this);
        demoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.top_ib:
                getFragmentManager().popBackStack();
                break;
            // 挪车
            case R.id.ncfw_car_btn:
                // Hands a new detail fragment to the host activity through the callback.
                callBack.change(CarMoveDetailFragment.getInstance(), true);
                break;
            // 拨打电话
            case R.id.ncfw_call_btn:
                DialogFragment fragment = CallDialogFragment.newInstance("118114");
                // Both dialogs are shown on the activity's support fragment manager under the same
                // tag, "dialog".
                fragment.show(getActivity().getSupportFragmentManager(), "dialog");
                break;
            // 演示
            case R.id.move_service_demo_btn:
                DialogFragment f = PopDialogFragment.newInstance(3);
                f.show(getActivity().getSupportFragmentManager(), "dialog");
                break;
        }
    }
}
