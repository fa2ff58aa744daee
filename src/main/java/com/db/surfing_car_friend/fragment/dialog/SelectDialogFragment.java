/*
 * Single-choice list dialog. newInstance chooses one of three source lists by type and copies its
 * display names and ids into two parallel lists. onCreateView shows the names in a ListView.
 * Tapping a row passes the name and id at that position, together with type, to the host
 * activity's SelectCallBack and then dismisses the dialog.
 */
package com.db.surfing_car_friend.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.Address;
import com.db.surfing_car_friend.bean.Commerce;
import com.db.surfing_car_friend.bean.PayWayBean;
import com.db.surfing_car_friend.callback.SelectCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择框：1 支付方式，2 配送方式，3 商家。选中的名称和ID交给宿主Activity的SelectCallBack
 */
public class SelectDialogFragment extends DialogFragment {

	/**
	 * Indexed by type, with an empty entry at 0 so types 1 to 3 line up with their titles.
	 */
	private static final String[] TITLES = { "", "选择支付方式", "选择配送方式", "选择商家" };

	private int type;
	/**
	 * names and ids are filled in step, so position i in one list belongs to position i in the
	 * other.
	 */
	private List<String> names = new ArrayList<String>();
	private List<String> ids = new ArrayList<String>();

	public static SelectDialogFragment newInstance(List<Address> sendList, List<PayWayBean> payList, int type,
			List<Commerce> shopList) {
		SelectDialogFragment f = new SelectDialogFragment();
		f.type = type;
		// Only the list that matches type is read, so the other two may be null. Any type other
		// than 1 or 2 reads shopList, for example type 3.
		if (type == 1) {
			for (PayWayBean b : payList) {
				f.names.add(b.title);
				f.ids.add(b.id);
			}
		} else if (type == 2) {
			for (Address a : sendList) {
				f.names.add(a.title);
				f.ids.add(a.id);
			}
		} else {
			for (Commerce c : shopList) {
				f.names.add(c.getName());
				f.ids.add(c.getCommerceID());
			}
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_select, container, false);
		((TextView) v.findViewById(R.id.select_title_tv)).setText(TITLES[type]);
		ListView lv = (ListView) v.findViewById(R.id.select_lv);
		// simple_list_item_1 shows each name as a plain one-line text row.
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((SelectCallBack) getActivity()).select(names.get(position), ids.get(position), type);
				dismiss();
			}
		});
		return v;
	}
}
