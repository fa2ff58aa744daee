/*
 * Lists TypeBean names as tappable two_list_item rows, each with a location icon. A tap opens
 * MarkerLocationActivity with the item's coordinates, name, address and phone number as extras.
 * The adapter keeps its own list, filled by addAllData and emptied by clear, and both refresh the
 * view.
 */
package com.db.surfing_car_friend.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.TypeBean;
import com.db.surfing_car_friend.gaodeMap.MarkerLocationActivity;

import java.util.ArrayList;
import java.util.List;

public class TwoListRightAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: addAllData copies the given elements in, so later additions to or
     * removals from the caller's list are not seen here.
     */
    List<TypeBean> list = new ArrayList<TypeBean>();
    Context context;

    public TwoListRightAdapter(Context context) {
        super();
        this.context = context;
    }


    /**
     * Appends rather than replaces, so call clear first to show only the new items.
     */
    public void addAllData(List<TypeBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        // Whatever the list held, it ends empty and the view is refreshed.
        if (list.size() > 0 || list != null) {
            list.clear();
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HoldView holdView;
        // Inflates the row and caches its three child views only for a new row; recycled rows
        // reuse the holder from the tag.
        if (convertView == null) {
            holdView = new HoldView();
            convertView = LayoutInflater.from(context).inflate(R.layout.two_list_item, parent, false);
            holdView.qian_ico = (ImageView) convertView.findViewById(R.id.qian_ico);
            holdView.city = (TextView) convertView.findViewById(R.id.zhong_text);
            holdView.hou_ico = (ImageView) convertView.findViewById(R.id.hou_ico);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // The icons are set on every bind, so a recycled row always shows the locate icon in front
        // and nothing behind.
        holdView.hou_ico.setVisibility(View.GONE);
        holdView.qian_ico.setImageResource(R.drawable.dingwei);
        holdView.qian_ico.setVisibility(View.VISIBLE);
        holdView.city.setText(list.get(position).getName());
        // Lets long names wrap onto several lines instead of being cut to one.
        holdView.city.setSingleLine(false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses list.get(position) at tap time, so after clear or addAllData it reflects
                // whichever item is then at that index.
                Intent intent = new Intent(context, MarkerLocationActivity.class);
                Log.e("TwoListRightAdapter---GPS", "X--" + list.get(position).getGpsx() + "Y--" + list.get(position).getGpsy());
                intent.putExtra("GPSY", list.get(position).getGpsy());
                intent.putExtra("GPSX", list.get(position).getGpsx());
                intent.putExtra("Name", list.get(position).getName());
                intent.putExtra("addr", list.get(position).getAddress());
                intent.putExtra("phoneNum", list.get(position).getTel());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class HoldView {
        TextView city;
        ImageView qian_ico;
        ImageView hou_ico;
    }
}
