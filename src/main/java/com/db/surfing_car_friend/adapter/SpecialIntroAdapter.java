/*
 * Binds TypeBean items into local_item rows, and the type string fixed at construction picks the
 * row variant. With "hot", a locate icon opens MarkerLocationActivity; "hot1" and "sousuo" hide
 * the address area; any other value makes the whole row open the map. The image is sized to a
 * width-by-width square and loaded with Picasso, with a placeholder drawable used when the item
 * has no URL. setListData appends items and records a false flag for each in hashMap, keyed by
 * Integer.valueOf(getRn()), and getView reads that flag to show or hide the intro text. Tapping
 * the phone number opens CallDialogFragment with that number.
 */
package com.db.surfing_car_friend.adapter;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.TypeBean;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.common.ViewHolder;
import com.db.surfing_car_friend.fragment.dialog.CallDialogFragment;
import com.db.surfing_car_friend.gaodeMap.MarkerLocationActivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpecialIntroAdapter extends BaseAdapter {

    /**
     * Holds the caller's List object by reference and grows it in place in setListData, so the
     * caller's list changes too.
     */
    private List<TypeBean> list;
    private LayoutInflater inflater;
    private FragmentActivity activity;
    /**
     * Side length given to the item image; every branch of getView applies it to both width and
     * height, so images are square.
     */
    private int width;
    /**
     * Intro visibility flag per item, keyed by Integer.valueOf of the item's rn; only setListData
     * adds entries, each false, and clear leaves them in place.
     */
    private HashMap<Integer, Boolean> hashMap;
    /**
     * Selects the row variant in getView; it is compared with equals and switched on there, so it
     * must not be null.
     */
    String type = "";

    public SpecialIntroAdapter(FragmentActivity activity, List<TypeBean> list, int width,
                               String type) {
        super();
        inflater = LayoutInflater.from(activity);
        this.list = list;
        this.activity = activity;
        this.width = width;
        this.type = type;
        hashMap = new HashMap<Integer, Boolean>();
        Log.e(SpecialIntroAdapter.class.getSimpleName(), "适配器在执行-" + type + "-数据大小为-" + list.size());

    }

    /**
     * Appends l and then flags only the new tail, because j is the old size: with 3 existing items
     * and 2 added, indices 3 and 4 get false entries. An added item whose rn matches an existing
     * key overwrites that key with false.
     */
    public void setListData(List<TypeBean> l) {
        Log.e("SpecialIntro", "l:" + l.size());

        int j = list.size();
        list.addAll(l);
        Log.e("SpecialIntro", "list:" + list.size());
        for (int i = j; i < list.size(); i++) {
            hashMap.put(Integer.valueOf(list.get(i).getRn()), false);
        }
        notifyDataSetChanged();

    }

    /**
     * Empties the list and refreshes only when there was something to remove; hashMap entries
     * stay.
     */
    public void clear() {
        if (list != null && list.size() != 0) {
            list.clear();
            notifyDataSetChanged();
        }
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
        Log.e(SpecialIntroAdapter.class.getSimpleName(), "适配器在执行-" + type + "-数据大小为-" + list.size() + "执行" + position + "次");
        // A row is inflated only once and reused afterwards, so the visibilities and listeners
        // below are set on each bind to undo state left by a previous item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.local_item, parent, false);
        }

        /***
         *data
         */
        TypeBean bean = list.get(position);
        ImageView iv = ViewHolder.get(convertView, R.id.phone_item_iv);
        LinearLayout lay = ViewHolder.get(convertView, R.id.phone_item_bottom_layout);
        TextView addressTv = ViewHolder.get(convertView, R.id.phone_item_address_tv);
        TextView rnTv = ViewHolder.get(convertView, R.id.phone_item_rn_tv);
        TextView nameTv = ViewHolder.get(convertView, R.id.phone_item_name_tv);
        TextView telTv = ViewHolder.get(convertView, R.id.phone_item_tel_tv);
        ImageView dingwei = ViewHolder.get(convertView, R.id.dingwei);
        TextView memoTv = ViewHolder.get(convertView, R.id.intro);
        final RelativeLayout rl_address = ViewHolder.get(convertView, R.id.rl_address);
        /**
         *adjust iv
         *
         */

        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        // Each branch forces the image to a width-by-width square; type never changes after
        // construction, so all rows from one adapter take the same branch.
        if (type.equals("hot")) {
            Log.d("type........", type);
            lp.width = width;
            lp.height = width;
            iv.setLayoutParams(lp);
            // Reset to visible on each bind because the empty-URL case below may have hidden them
            // on a recycled row.
            dingwei.setVisibility(View.VISIBLE);
            addressTv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
            dingwei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("wc...........", "跳轉地圖");
                    // Reads list.get(position) at click time rather than the bean bound now, so it
                    // uses whatever sits at that index when tapped.
                    Intent intent = new Intent(activity, MarkerLocationActivity.class);
                    intent.putExtra("GPSX", list.get(position).getGpsx());
                    intent.putExtra("GPSY", list.get(position).getGpsy());
                    intent.putExtra("Name", list.get(position).getName());
                    intent.putExtra("addr", list.get(position).getAddress());
                    intent.putExtra("phoneNum", list.get(position).getTel());
                    activity.startActivity(intent);
                }
            });
        } else if (type.equals("hot1")) {
            dingwei.setVisibility(View.GONE);
            rl_address.setVisibility(View.GONE);
            lp.width = width;
            lp.height = width;
            iv.setLayoutParams(lp);
        } else if (type.equals("sousuo")) {
            dingwei.setVisibility(View.GONE);
            rl_address.setVisibility(View.GONE);
            lp.width = width;
            lp.height = width;
            iv.setLayoutParams(lp);
        } else {
            // For any other type the whole row, not the locate icon, opens the map with the same
            // extras.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("tiaozhuan ...........", "跳轉地圖");
                    Intent intent = new Intent(activity, MarkerLocationActivity.class);
                    intent.putExtra("GPSX", list.get(position).getGpsx());
                    intent.putExtra("GPSY", list.get(position).getGpsy());
                    intent.putExtra("Name", list.get(position).getName());
                    intent.putExtra("addr", list.get(position).getAddress());
                    intent.putExtra("phoneNum", list.get(position).getTel());
                    activity.startActivity(intent);
                }
            });
            lp.width = width;
            lp.height = width;
            iv.setLayoutParams(lp);
        }

        /***
         *set iv
         *
         */
        String url = bean.getUrl();
        // A null or empty URL shows the picture_no drawable. For "hot" this path also hides the
        // address when it is blank, and the locate icon when either coordinate is blank; these
        // checks are made only here.
        if (url == null || "".equals(url)) {
            switch (type) {
                case "sousuo":
                    iv.setVisibility(View.GONE);
                    break;
                case "hot":
                    iv.setVisibility(View.VISIBLE);
                    if (Utils.isEmpty(list.get(position).getAddress())) {
                        addressTv.setVisibility(View.GONE);
                    }
                    if (Utils.isEmpty(list.get(position).getGpsx()) || Utils.isEmpty(list.get(position).getGpsy())) {
                        dingwei.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            Picasso.with(activity).load(R.drawable.picture_no).into(iv);

        } else {
            Picasso.with(activity).load(bean.getUrl()).into(iv);
        }

        /***
         *set text
         *
         */
        nameTv.setText(bean.getName());
        rnTv.setText(bean.getRn());
        addressTv.setText(bean.getAddress());
        telTv.setText(bean.getTel());
        // The number is also stored as the tag, so the click listener below reads it from the view
        // itself.
        telTv.setTag(bean.getTel());

        /**
         *Intro
         *
         */
        Iterator iter = hashMap.entrySet().iterator(); //key和value的类型都不能是基本类型，只能是基本类型的包装类或其他
        // Linear scan for the entry whose key equals this item's rn. With no match, as for items
        // never passed through setListData, memoTv keeps the visibility left by the row's previous
        // use.
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (!entry.getKey().equals(Integer.valueOf(bean.getRn()))) {
                continue;
            }
            Object val = entry.getValue();
            // Unboxing cast; the values are the Booleans put by setListData.
            boolean temp = (boolean) val;
            if (temp) {
                memoTv.setVisibility(View.VISIBLE);
            } else {
                memoTv.setVisibility(View.GONE);
            }

        }

        // Tags the bottom layout with the item's rn key, the same key used in hashMap.
        lay.setTag(Integer.valueOf(bean.getRn()));


        telTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = (String) v.getTag();
                // Shows the call dialog through the activity's support FragmentManager under the
                // tag "dialog".
                DialogFragment newFragment = CallDialogFragment.newInstance(phone);
                newFragment.show(activity.getSupportFragmentManager(), "dialog");
            }
        });
        return convertView;
    }

    class SpecialHoldView {
        RelativeLayout rl_address;

    }

}
