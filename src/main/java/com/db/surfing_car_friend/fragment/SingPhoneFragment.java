/*
 * Shows one directory entry passed in as a serialized TypeBean: onViewCreated looks up the views,
 * fills them from the bean and then wires the click handlers, in that order because the later
 * steps use the fields the first one sets. Tapping the phone number opens a CallDialogFragment for
 * that number. Tapping the bottom area shows or hides the description text. The top button calls
 * Utils.hiddeSoftInput and then pops the back stack.
 */
package com.db.surfing_car_friend.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.TypeBean;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.fragment.dialog.CallDialogFragment;
import com.squareup.picasso.Picasso;

public class SingPhoneFragment  extends Fragment implements View.OnClickListener{

	private TextView topTv;
	private ImageButton topIb;
	private TextView rnTv;
	private TextView nameTv;
	private TextView addressTv;
	private TextView telTv;
	private ImageView iv;
	private TextView introTv;
	private LinearLayout layout;
	
	/**
	 * Stores the bean under the "bean" argument key, which initViews reads back; arguments are
	 * kept when the system recreates the fragment, unlike plain fields.
	 */
	public static SingPhoneFragment getInstance(TypeBean bean){
		SingPhoneFragment fragment=new SingPhoneFragment();
		Bundle b=new Bundle();
		b.putSerializable("bean", bean);
		fragment.setArguments(b);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.sing_phone_item, container,false);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		findViews();
		initViews();
		initListeners();
	}

	private void initViews() {
		// Needs the argument set by getInstance; a fragment created any other way has no arguments
		// and this line throws.
		TypeBean bean=(TypeBean) getArguments().getSerializable("bean");
		topTv.setText(bean.getName());
		DisplayMetrics dm=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The image is a square a quarter of the screen wide, e.g. a 720 px wide screen gives 180
		// by 180.
		int width=dm.widthPixels/4;
		LinearLayout.LayoutParams lp=(android.widget.LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width=width;
		lp.height=width;
		iv.setLayoutParams(lp);
		// With a null or empty picture URL the view is shrunk to 0 by 0, so the placeholder
		// drawable loaded into it takes no room; otherwise Picasso loads the URL into the
		// quarter-width square.
		if(bean.getUrl()==null||"".equals(bean.getUrl())){
			lp.width=0;
			lp.height=0;
			iv.setLayoutParams(lp);
			Picasso.with(getActivity()).load(R.drawable.tianchong).into(iv);
		}else{
			Picasso.with(getActivity()).load(bean.getUrl()).into(iv);
		}
		rnTv.setText(bean.getRn());
		nameTv.setText(bean.getName());
		addressTv.setText(bean.getAddress());
		telTv.setText(bean.getTel());
		// The number is also kept as the view's tag, which onClick reads back to build the call
		// dialog.
		telTv.setTag(bean.getTel());
		introTv.setText("特色介绍:"+bean.getMemo());
	}

	private void findViews() {
		topTv=(TextView) getView().findViewById(R.id.top_tv);
		topIb=(ImageButton) getView().findViewById(R.id.top_ib);
		rnTv=(TextView) getView().findViewById(R.id.sing_phone_rn_tv);
		nameTv=(TextView) getView().findViewById(R.id.sing_phone_name_tv);
		addressTv=(TextView) getView().findViewById(R.id.sing_phone_address_tv);
		telTv=(TextView) getView().findViewById(R.id.sing_phone_tel_tv);
		iv=(ImageView) getView().findViewById(R.id.sing_phone_iv);
		introTv=(TextView) getView().findViewById(R.id.sing_phone_intro_tv);
		layout=(LinearLayout) getView().findViewById(R.id.sing_phone_bottom_layout);
	}

	private void initListeners() {
		topIb.setOnClickListener(this);
		layout.setOnClickListener(this);
		telTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sing_phone_tel_tv:
			String phone =(String) v.getTag();
			DialogFragment fragment=CallDialogFragment.newInstance(phone);
			fragment.show(getActivity().getSupportFragmentManager(), "dialog");
			break;
		case R.id.sing_phone_bottom_layout:
			// Toggles between GONE and VISIBLE; any other state, such as INVISIBLE, becomes GONE.
			if(introTv.getVisibility()==View.GONE){
				introTv.setVisibility(View.VISIBLE);
			}else{
				introTv.setVisibility(View.GONE);
			}
			break;
		case R.id.top_ib:
			Utils.hiddeSoftInput(getActivity());
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
}
