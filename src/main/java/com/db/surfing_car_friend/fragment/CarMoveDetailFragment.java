/*
 * Collects the details for a car-move registration and sends them to the car server. A tap on the
 * code button validates the phone number and posts it to GetCode. A tap on submit runs a fixed
 * chain of checks on phone, code, plate, a four-character identifier suffix, the agreement and the
 * network, and only then calls addNuoCheService, which posts to AddNuoche. Each request shows its
 * own progress dialog and reads the stored phone number from the phone_file preferences. The
 * checkbox listener keeps isCheck in step with the agreement box, and the protocol and success
 * screens are opened through the host's ComCallBack.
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

/**
 * 挪车服务
 */
public class CarMoveDetailFragment extends Fragment implements View.OnClickListener {
	private ImageButton topIb;
	private Button checkBtn, yzmBtn;
	private ImageView sbdmIv;
	private TextView protocolTv;
	private CheckBox checkBox;
	private EditText telEt, yzmEt, cphmEt, sbdmEt;
	private ComCallBack callBack;
	/**
	 * Starts true and changes only through the checkbox listener, so the agreement check passes
	 * until the box is toggled off.
	 */
	private boolean isCheck = true;
	private Spinner spinner, cpSpinner;
	private TextView topTv;

	public static CarMoveDetailFragment getInstance() {
		CarMoveDetailFragment fragment = new CarMoveDetailFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement ComCallBack.
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.car_move_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		findViews();
		initViews();
		// Listeners are attached after findViews and initViews because they dereference the fields
		// those methods fill.
		initListeners();
	}

	private void initViews() {
		topTv.setText("挪车服务");
		protocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocolTv.getPaint().setAntiAlias(true);
		// The transformation only changes how the plate is displayed, not the text returned by
		// getText, so the submit path still upper-cases the input itself before validation.
		cphmEt.setTransformationMethod(new AllCapTransformationMethod());
	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		checkBtn = (Button) getView().findViewById(R.id.car_move_check_btn);
		sbdmIv = (ImageView) getView().findViewById(R.id.car_move_detail_iv);
		telEt = (EditText) getView().findViewById(R.id.car_move_tel_et);
		yzmEt = (EditText) getView().findViewById(R.id.car_move_yzm_et);
		yzmBtn = (Button) getView().findViewById(R.id.car_move_yzm_btn);
		cphmEt = (EditText) getView().findViewById(R.id.car_move_cphm_et);
		sbdmEt = (EditText) getView().findViewById(R.id.car_move_dmsb_et);
		checkBox = (CheckBox) getView().findViewById(R.id.car_move_checkBox);
		protocolTv = (TextView) getView().findViewById(
				R.id.car_move_protocol_tv);
		spinner = (Spinner) getView().findViewById(R.id.car_move_hplx_spinner);
		cpSpinner = (Spinner)getView().findViewById(R.id.car_move_detail_spinner);
	}

	private void initListeners() {
		topIb.setOnClickListener(this);
		checkBtn.setOnClickListener(this);
		sbdmIv.setOnClickListener(this);
		yzmBtn.setOnClickListener(this);
		protocolTv.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Besides mirroring the state into isCheck, the background drawable is swapped by
				// hand to show the checked or unchecked look.
				isCheck = isChecked;
				if (isChecked) {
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
		case R.id.car_move_yzm_btn:
			String phone = telEt.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Utils.showToastMsg(getActivity(), "请输入手机号码");
			}else if(!Utils.isPhoneNumber(phone)){
				Utils.showToastMsg(getActivity(), "请输入正确的手机号码");
			} else if (!Utils.isMobileNO(phone)) {
				Utils.showToastMsg(getActivity(), "请输入正确的手机号码");
			} else if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
				Utils.showToastMsg(getActivity(), "请检查您的网络连接");
			} else {
				getYzm(phone);
			}
			break;
		case R.id.car_move_detail_iv:// 识别代码示例
			showDialog(Constance.XING_SHI_ZHENG);
			break;
		case R.id.car_move_protocol_tv:// 服务协议
			callBack.change(ProtocolFragment.getInstance(), true);
			break;
		case R.id.car_move_check_btn:// 提交
			String phoneStr = telEt.getText().toString().trim();
			if (TextUtils.isEmpty(phoneStr)) {
				Utils.showToastMsg(getActivity(), "请输入手机号");
			} else if(!Utils.isPhoneNumber(phoneStr)){
				Utils.showToastMsg(getActivity(), "请输入正确的手机号码");
			}else if (!Utils.isMobileNO(phoneStr)) {
				Utils.showToastMsg(getActivity(), "请输入正确的手机号码");
			} else {
				String yzmStr = yzmEt.getText().toString().trim();
				if (TextUtils.isEmpty(yzmStr)) {
					Utils.showToastMsg(getActivity(), "请输入验证码");
				} else {
					String cphmStr = cphmEt.getText().toString().trim();
					if (TextUtils.isEmpty(cphmStr)) {
						Utils.showToastMsg(getActivity(), "请输入车牌号码");
					} else {
						// The plate that is validated and sent is the prefix selected in cpSpinner
						// joined to the upper-cased input; for prefix P and input ab12 the result
						// is PAB12.
						String cp = cpSpinner.getSelectedItem().toString()+cphmStr.toUpperCase();
						if (!Utils
						.isCphm(cp)) {
							Utils.showToastMsg(getActivity(), "请输入正确的车牌号码");
						} else {
							String sbdmStr = sbdmEt.getText().toString()
									.trim();
							if (TextUtils.isEmpty(sbdmStr)) {
								Utils.showToastMsg(getActivity(), "请输入识别代码后四位");
							} else if (sbdmStr.length() != 4) {
								Utils.showToastMsg(getActivity(), "请输入四位识别代码");
							} else {
								if (!isCheck) {
									Utils.showToastMsg(getActivity(), "请同意服务协议");
								} else {
									if (!NetWorkHelper
											.isNetWorkAvailble(getActivity())) {
										Utils.showToastMsg(getActivity(),
												"请检查您的网络连接");
									} else {
										int typePos = spinner
												.getSelectedItemPosition();
										String type;
										// Position 0 of the plate-type spinner maps to code 02 and
										// every other position to 01; picking the second entry
										// sends 01.
										if (typePos == 0) {
											type = "02";
										} else {
											type = "01";
										}
										addNuoCheService(cp, sbdmStr,
												phoneStr, type);
									}
								}
							}
						}
					}
				}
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

	/**
	 * Posts the registration with the plate as hphm, the identifier suffix as sbhm, the entered
	 * number as calltel and the type code as hpzl. userid and p both carry the stored phone, which
	 * is an empty string when none is saved, and e is the literal text null.
	 */
	private void addNuoCheService(String ch, String sbdm, String phone,
			String type) {
		Utils.hiddeSoftInput(getActivity());
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在登记中...");
		pd.show();
		String p = PreferenceHelper.readString(getActivity(), "phone_file",
				"phone", "");
		String url = "http://car.carservice.example/CarInterface/InterfaceByCar.asmx/AddNuoche";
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
				// The dialog is dismissed before the getActivity() check so it never stays up, and
				// the early return keeps toasts from running once the fragment is detached.
				pd.dismiss();
				if (getActivity() == null) return;
				try {
					String json = Utils.getJson(t.toString());
					// The response body decides the outcome: 1 opens CheckSuccessFragment, 0
					// reports an existing registration, and any other text is shown to the user as
					// it is. An exception from Utils.getJson lands in the catch and shows the
					// network message.
					if ("1".equals(json)) {
						callBack.change(CheckSuccessFragment.getInstance(),
								true);
					} else if ("0".equals(json)) {
						Utils.showToastMsg(getActivity(), "已经添加过挪车服务");
					} else {
						Utils.showToastMsg(getActivity(), json);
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
	 * Asks the server to send a verification code to the already validated number; only a response
	 * of 1 counts as success, and any other text gives the failure toast.
	 */
	private void getYzm(String phone) {
		Utils.hiddeSoftInput(getActivity());
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在获取中...");
		pd.show();
		String p = PreferenceHelper.readString(getActivity(), "phone_file",
				"phone", "");
		String url = "http://car.carservice.example/CarInterface/InterfaceByCar.asmx/GetCode";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("tel", phone);
		params.put("p", p);
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pd.dismiss();
				if (getActivity() == null) return;
				try {
					if ("1".equals(Utils.getJson(t.toString()))) {
						Utils.showToastMsg(getActivity(), "已收到您的通知，请耐心等待短信");
					} else {
						Utils.showToastMsg(getActivity(), "获取验证码失败，请稍后重试");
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
	 * Shows a PopDialogFragment built for the given type on the activity's support fragment
	 * manager under the tag dialog; the sample-image click passes Constance.XING_SHI_ZHENG.
	 */
	private void showDialog(int type) {
		DialogFragment newFragment = PopDialogFragment.newInstance(type);
		newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
	}
}
