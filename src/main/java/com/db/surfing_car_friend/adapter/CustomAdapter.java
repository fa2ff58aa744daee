/*
 * Lists car brand names grouped by their FPY value, showing a group heading on the first row of
 * each run of equal FPY values. Grouping only works when the data is ordered so equal FPY values
 * sit next to each other. As the list's scroll listener it passes the first visible position to
 * PinnedHeaderListView, which asks getPinnedHeaderState whether the pinned header is hidden, shown
 * or being pushed, and configurePinnedHeader for its text.
 */
package com.db.surfing_car_friend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.Shop4SCarName_Bean;
import com.db.surfing_car_friend.widget.PinnedHeaderListView;

import java.util.List;

/**
 * @className: CustomAdapter
 * @classDescription: 从Adapter中获取分类信息，需要实现PinnedHeaderListView.PinnedHeaderAdapter接口
 */
public class CustomAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {
    private final static String TAG = CustomAdapter.class.getSimpleName();

    private List<Shop4SCarName_Bean> mData;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public CustomAdapter(Context mContext, List<Shop4SCarName_Bean> mData) {
        this.mContext = mContext;
        // The caller's list is stored without copying, so addAllData also changes that list.
        this.mData = mData;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    // 加载数据
    public void addAllData(List<Shop4SCarName_Bean> list) {
        if (mData != null || mData.size() > 0) {
            mData.clear();
        }
        mData.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Shop4SCarName_Bean getItem(int position) {
        // Returns null past the end, which needTitle and isMove rely on at the last row; negative
        // positions are guarded by the callers.
        return mData == null || position >= this.getCount() ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created only when a row is inflated and reused through the tag, so
        // findViewById runs once per row view.
        HoldView holdView = null;
        if (convertView == null) {
            holdView = new HoldView();
            convertView = mLayoutInflater.inflate(R.layout.item_4s_city, parent, false);
            holdView.title = (TextView) convertView.findViewById(R.id.tv_title);
            holdView.content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        Shop4SCarName_Bean bean = this.getItem(position);
        holdView.content.setText(bean.getFNAME());
        // Example: FPY values A, A, B give headings on rows 0 and 2 only.
        if (this.needTitle(position)) {
            holdView.title.setText(bean.getFPY());
            holdView.title.setVisibility(View.VISIBLE);
        } else {
            holdView.title.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the pinned header in step with the first visible row on every scroll.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    /**
     * 判断是否在当前位置之前有相同标题，如果有则返回false，没有则返回true
     *
     * @param position 当前位置
     */
    private boolean needTitle(int position) {
        if (position == 0) {
            return true;
        }
        if (position < 0) {
            return false;
        }
        Shop4SCarName_Bean currenEntity = this.getItem(position);
        Shop4SCarName_Bean previousEntity = this.getItem(position - 1);
        if (currenEntity == null || previousEntity == null) {
            return false;
        }
        String currenTitle = currenEntity.getFPY();
        String previousTitle = previousEntity.getFPY();
        if (previousTitle == null || currenTitle == null) {
            return false;
        }
        // A null title on either row never starts a new group.
        return !currenTitle.equals(previousTitle);
    }

    /**
     * 判断该分类是否需要移动，如果是的话要将该分类向上移动
     *
     * @param position 从上至下滑动屏幕后，位于ListView第一个位置的Item索引值
     */
    private boolean isMove(int position) {
        Shop4SCarName_Bean currenEntity = this.getItem(position);
        Shop4SCarName_Bean nextEntity = this.getItem(position + 1);
        if (currenEntity == null || nextEntity == null) {
            return false;
        }
        String currenTitle = currenEntity.getFPY();
        String nextTitle = nextEntity.getFPY();
        // Example: rows 3 and 4 holding B and C give true, so the header for B is being pushed up
        // by C's heading; the last row gives false because the next item is null.
        boolean result = currenTitle != null && nextTitle != null && !currenTitle.equals(nextTitle);
        return result;
    }


    // 0: 隐藏, 1: 显示, 2: 被推上去
    @Override
    public int getPinnedHeaderState(int position) {
        if (this.getCount() == 0 || position < 0) {
            return 0;
        }
        // Any non-empty list with a valid position shows the header (1) unless the next row starts
        // a new group (2).
        return this.isMove(position) ? 2 : 1;
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpaha) {
        // The position must be in range, since a null entity would fail on the next line; an empty
        // FPY leaves the header's previous text in place.
        Shop4SCarName_Bean entity = this.getItem(position);
        String headerValue = entity.getFPY();
        Log.e(TAG, "header = " + headerValue);
        if (!TextUtils.isEmpty(headerValue)) {
            TextView headerTextView = (TextView) headerView.findViewById(R.id.tv_header);
            headerTextView.setText(headerValue);
        }
    }

    class HoldView {
        TextView title;
        TextView content;
    }
}
