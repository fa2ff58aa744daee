/*
 * Binds a growing list of TypeBean entries to rows that show name, address and phone. addAllData
 * appends entries and refreshes the list. getView reuses rows through a holder kept in the tag.
 * Each phone field opens a call dialog for its own row's number.
 */
package com.db.surfing_car_friend.adapter;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.TypeBean;
import com.db.surfing_car_friend.fragment.dialog.CallDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank entries: name, address and phone. Tapping the phone opens the call dialog.
 */
public class BankAdapter extends BaseAdapter {

	/**
	 * The adapter owns this list. addAllData only appends to it, so nothing here removes old
	 * entries.
	 */
	private List<TypeBean> list = new ArrayList<TypeBean>();
	private FragmentActivity activity;

	public BankAdapter(FragmentActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Copies the given elements into the adapter's own list and asks the list view to redraw; the
	 * passed list object itself is not kept.
	 */
	public void addAllData(List<TypeBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TypeBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_bank, parent, false);
			holdView.name = (TextView) convertView.findViewById(R.id.item_bank_name);
			holdView.address = (TextView) convertView.findViewById(R.id.item_bank_address);
			holdView.tel = (TextView) convertView.findViewById(R.id.item_bank_tel);
			// Storing the holder as the tag lets a recycled row skip the three findViewById
			// lookups.
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		final TypeBean bean = list.get(position);
		holdView.name.setText(bean.getName());
		holdView.address.setText(bean.getAddress());
		holdView.tel.setText(bean.getTel());
		// The listener is replaced on every bind, so a recycled row dials the number of the entry
		// it shows now, not the one it showed before.
		holdView.tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment newFragment = CallDialogFragment.newInstance(bean.getTel());
				newFragment.show(activity.getSupportFragmentManager(), "dialog");
			}
		});
		return convertView;
	}

	class HoldView {
		TextView name;
		TextView address;
		TextView tel;
	}
}
