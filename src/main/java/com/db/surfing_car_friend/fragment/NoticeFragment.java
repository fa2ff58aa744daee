/*
 * Shows a two-page pager with a row of dot indicators. The hosting activity must implement
 * ComCallBack: it is cast in onAttach and handed to the adapter along with the page views. Each
 * page change goes through onPageSelected to setCurrentDot. There the disabled dot marks the
 * current page, and currentIndex remembers which dot to re-enable next.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.GgViewPagerAdapter;
import com.db.surfing_car_friend.callback.ComCallBack;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager vp;
    private ComCallBack callBack;
    private List<View> views;
    private GgViewPagerAdapter vpAdapter;
    private int currentIndex;
    private ImageView[] dots;

    public static NoticeFragment getInstance() {
        NoticeFragment f = new NoticeFragment();

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement ComCallBack. This runs
        // before initViews, which passes callBack to the adapter.
        callBack = (ComCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.acticity_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews();
        initListeners();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        views = new ArrayList<View>();

        // 初始化引导页视图列表
        View view1 = inflater.inflate(R.layout.gg1, null);

        View view2 = inflater.inflate(R.layout.gg2, null);

        views.add(view1);
        views.add(view2);

        // 初始化Adapter
        vpAdapter = new GgViewPagerAdapter(callBack, views);

        vp = (ViewPager) getView().findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
        LinearLayout ll = (LinearLayout) getView().findViewById(R.id.ll);
        // There is one dot per page, so the LinearLayout needs at least as many children as there
        // are pages and each must be an ImageView; otherwise getChildAt returns null or the cast
        // fails.
        dots = new ImageView[views.size()];

        // 循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);

        }

        // Page 0 starts selected, so its dot is the only disabled one.
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

    private void setCurrentDot(int position) {
        // Positions out of range and reselection of the current page are ignored, which keeps
        // exactly one dot disabled.
        if (position < 0 || position > views.size() - 1 || currentIndex == position) {
            return;
        }

        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = position;
    }

    private void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        setCurrentDot(arg0);
    }

}
