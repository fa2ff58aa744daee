/*
 * Lets the user edit a car-move registration. getInstance takes a phone number and a full plate;
 * initViews splits the plate into a spinner prefix and the text in cphmEt. Pressing the check
 * button runs the checks in onClick: plate, a four-character identification code, the agreement
 * box, then the network. addNuoCheService then posts the data with the stored user phone, and
 * either shows a toast or moves on through the host's ComCallBack. The host activity must
 * implement ComCallBack, because onAttach casts it.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.AllCapTransformationMethod;
import com.db.surfing_car_friend.common.Constance;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.fragment.dialog.PopDialogFragment;

/*
 * 修改挪车明细
 * */
public class ModifyCarMoveFragment extends Fragment implements
		View.OnClickListener {
	private TextView topTv;
	private ImageButton topIb;
	private ImageView sbdmIv;
	private Button checkBtn;
	private EditText cphmEt,
			sbdmEt;     // sbdm-识别代码
	private CheckBox checkBox;
	private TextView protocolTv;
	private Spinner spinner,
			cpSpinner;
	/**
	 * Set from the host activity in onAttach, and used to push ProtocolFragment or
	 * CheckSuccessFragment.
	 */
	private ComCallBack callBack;
	/**
	 * phoneStr is sent as calltel. cphm is the full plate, and its first two characters are
	 * matched against cpSpinner.
	 */
	private String phoneStr,
			cphm;
	/**
	 * Mirrors checkBox. It starts true, so the agreement counts as accepted until the box is
	 * unchecked.
	 */
	private boolean isCheck = true;

	/**
	 * Sets the fields directly and also stores them in the arguments Bundle, so onCreate can
	 * restore them when the system recreates the fragment without calling this factory.
	 */
	public static ModifyCarMoveFragment getInstance(String phoneStr, String cphm) {
		ModifyCarMoveFragment fragment = new ModifyCarMoveFragment();
		fragment.phoneStr = phoneStr;
		fragment.cphm = cphm;
		Bundle b = new Bundle();
		b.putString("phoneStr", phoneStr);
		b.putString("cphm", cphm);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (cphm == null) { // 系统重建时从参数中恢复
			phoneStr = getArguments().getString("phoneStr");
			cphm = getArguments().getString("cphm");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement ComCallBack.
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.modify_car_move_detail, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// findViews must run first, because initViews and initListeners use the fields it fills.
		findViews();
		initViews();
		initListeners();
	}
	
	private void initViews(){
		topTv.setText("挪车服务");
		protocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		protocolTv.getPaint().setAntiAlias(true);// 抗锯齿
		
		// For example, a cphm of "AB12345" puts "12345" in the edit text and makes "AB" the
		// spinner target. cphm must have at least two characters, or substring throws.
		cphmEt.setText(cphm.substring(2));
		// The loop has no break, so if several items equal the prefix, the last one stays
		// selected. If none match, the spinner keeps its default selection.
		for (int i = 0; i < cpSpinner.getCount(); i++) {
			if (cpSpinner.getItemAtPosition(i).toString().equals(cphm.substring(0, 2))) {
				cpSpinner.setSelection(i);
			}
		}
		// This only changes how the text is shown; the raw text can still be lowercase, so onClick
		// uppercases it before validating.
		cphmEt.setTransformationMethod(new AllCapTransformationMethod());
	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		checkBtn = (Button) getView().findViewById(R.id.modify_car_move_check_btn);
		sbdmIv = (ImageView) getView()
				.findViewById(R.id.modify_car_move_detail_iv);
		cphmEt = (EditText) getView().findViewById(
				R.id.modify_car_move_cphm_et);
		sbdmEt = (EditText) getView().findViewById(R.id.modify_car_move_dmsb_et);
		checkBox = (CheckBox) getView()
				.findViewById(R.id.modify_car_move_checkBox);
		protocolTv = (TextView) getView().findViewById(
				R.id.modify_car_move_protocol_tv);
		spinner = (Spinner) getView().findViewById(
				R.id.modify_car_move_hplx_spinner);
		cpSpinner = (Spinner) getView().findViewById(
				R.id.modify_car_move_detail_spinner);
	}

	private void initListeners() {
		topIb.setOnClickListener(this);
		checkBtn.setOnClickListener(this);
		sbdmIv.setOnClickListener(this);
		protocolTv.setOnClickListener(this);
		// Keeps isCheck in step with the box and swaps the background drawable to match its state.
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0,
					boolean data) {
				isCheck = data;
				if (data) {
					checkBox.setBackgroundResource(R.drawable.check_select);
				} else {
					checkBox.setBackgroundResource(R.drawable.check_no);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_ib:
			Utils.hiddeSoftInput(getActivity());
			getFragmentManager().popBackStack();
			break;
		case R.id.modify_car_move_check_btn:
			// Each failed check shows a toast and breaks out of the switch, so the checks run in
			// order and only the first failure is reported.
			String cphmStr = cphmEt.getText().toString().trim();
			if (TextUtils.isEmpty(cphmStr)) {
				Utils.showToastMsg(getActivity(), "请输入车牌号码");
				break;
			}

			// The plate that is validated and sent is the spinner prefix plus the uppercased
			// input. For example, prefix "AB" and input "c123" give "ABC123".
			String cp = cpSpinner.getSelectedItem().toString() + cphmStr.toUpperCase();
			if (!Utils.isCphm(cp)) {
				Utils.showToastMsg(getActivity(), "请输入正确的车牌号码");
				break;
			}

			String sbdmStr = sbdmEt.getText().toString().trim();

			// An empty code and a code of the wrong length get different toasts; only exactly four
			// characters pass.
			if (!TextUtils.isEmpty(sbdmStr)) {
				if (sbdmStr.length() != 4) {
					Utils.showToastMsg(getActivity(), "请输入四位识别代码");
					break;
				}
			} else {
				Utils.showToastMsg(getActivity(), "请输入识别代码后四位");
				break;
			}

			if (!isCheck) {
				Utils.showToastMsg(getActivity(), "请同意服务协议");
				break;
			}
			if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
				Utils.showToastMsg(getActivity(), "请检查您的网络连接");
				break;
			}
			
			// Position 0 maps to "02" and every other position maps to "01"; the result is sent as
			// hpzl.
			int typePos = spinner.getSelectedItemPosition();
			String type;
			if(typePos == 0){
				type = "02";
			}else{
				type = "01";
			}
			addNuoCheService(cp, sbdmStr, phoneStr, type);
			
			
			break;
		case R.id.modify_car_move_detail_iv:
			showDialog(Constance.XING_SHI_ZHENG);
			break;
		case R.id.modify_car_move_protocol_tv:
			callBack.change(ProtocolFragment.getInstance(), true);
			break;
		}
	}
	
	/**
	 * Shows a progress dialog that touches outside it cannot cancel, then posts the registration.
	 * Both callbacks dismiss the dialog before anything else.
	 */
	private void addNuoCheService(String ch, String sbdm, String phone, String type){
		Utils.hiddeSoftInput(getActivity());
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在登记中...");
        pd.show();
		
		// The stored phone, which defaults to an empty string, is sent both as userid and as p.
		String p = PreferenceHelper.readString(getActivity(), "phone_file", "phone", "");
		String url = "http://car.service.example/CarInterface/InterfaceByCar.asmx/UpdateNuoChe";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("userid", p);
		params.put("hphm", ch);
		params.put("sbhm", sbdm);
		params.put("calltel", phone);
		params.put("hpzl", type);
		params.put("p", p);
		params.put("e", "null");
		
		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pd.dismiss();
				// If the fragment is detached by the time the reply arrives, only the dismissal
				// happens: no toast and no navigation.
				if (getActivity() == null) return;
				try {
					// A result of "1" opens CheckSuccessFragment, "0" shows the already-registered
					// toast, and any other value shows the wrong-code toast. Any exception,
					// including one from a null reply, shows the network error toast.
					String json = Utils.getJson(t.toString());
					if("1".equals(json)){
						callBack.change(CheckSuccessFragment.getInstance(), true);
					}else if("0".equals(json)){
						Utils.showToastMsg(getActivity(), "已经添加过挪车服务");
					}else {
						Utils.showToastMsg(getActivity(), "识别代码不正确");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				if (getActivity() == null) return;
				Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
			}
		});
	}
	
	/**
	 * 弹出框
	 * @param type
	 */
	private void showDialog(int type) {
		// Shown on the activity's support fragment manager under the tag "dialog".
		DialogFragment fragment = PopDialogFragment.newInstance(type);
		fragment.show(getActivity().getSupportFragmentManager(), "dialog");
		
	}
}
