/*
 * A phone-number-and-password login screen that also lets the user request an SMS code, run inside
 * a host activity that must implement ComCallBack. onViewCreated looks up the views, then
 * configures them and wires them, and every click is handled in onClick. onClick validates the
 * input and only then either starts a 60-second countdown with a code request, or posts the
 * credentials. The validation step fills the shared phoneStr and pswStr fields that getYzm and
 * login read, so it must run before either request. When login succeeds, the phone number and a
 * login flag are saved to preferences, this screen is popped, and the host is asked to show the
 * screen that matches the type argument.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.Constance;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;

/**
 * 登录
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

	private CheckBox checkBox;
	private TextView topTv, noticeTv, getYzmTv, protocolTv;
	private ImageButton topIb;
	private EditText phoneEt, pswEt;
	private Button loginBtn;

	/**
	 * Non-null only while a countdown is running; onFinish clears it and onDestroy cancels it.
	 */
	private CountDown countDown;
	private ComCallBack callBack;

	/**
	 * Stays -1 until initViews reads it from the arguments; it decides which screen follows a
	 * successful login.
	 */
	private int type = -1;

	private String phoneStr, pswStr;

	/**
	 * Mirrors the agreement checkbox and starts as checked; login is refused while it is false.
	 */
	private boolean isCheck = true;

	/**
	 * Putting type in the arguments Bundle lets it survive when the framework recreates the
	 * fragment, so create instances through this method.
	 */
	public static LoginFragment getInstance(int type) {
		LoginFragment fragment = new LoginFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		fragment.setArguments(bundle);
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
		return inflater.inflate(R.layout.login, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// findViews must run first, because initViews and initListeners dereference the fields it
		// fills; getView() is non-null here since onCreateView returned the inflated layout.
		findViews();
		initViews();
		initListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops later onTick/onFinish calls from touching views of a destroyed
		// fragment.
		if (countDown != null) {
			countDown.cancel();
		}
	}

	private void initViews() {
		topTv.setText("登录");
		// Relies on the "type" argument that getInstance puts in the Bundle.
		type = getArguments().getInt("type");

		protocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocolTv.getPaint().setAntiAlias(true);

	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		loginBtn = (Button) getView().findViewById(R.id.login_btn);
		getYzmTv = (TextView) getView().findViewById(R.id.login_getyzm_tv);
		phoneEt = (EditText) getView().findViewById(R.id.login_phone_et);
		pswEt = (EditText) getView().findViewById(R.id.login_psw_et);
		noticeTv = (TextView) getView().findViewById(R.id.login_notice_tv);
		protocolTv = (TextView) getView().findViewById(R.id.login_protocol_tv);
		checkBox = (CheckBox) getView().findViewById(R.id.login_checkBox);
	}

	private void initListeners() {
		topIb.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		getYzmTv.setOnClickListener(this);
		protocolTv.setOnClickListener(this);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The checkbox background is swapped by hand to show the checked state, and
				// isCheck stores the state that the login click checks.
				isCheck = isChecked;
				if (isChecked) {
					checkBox.setBackgroundResource(R.drawable.check_select);
				} else {
					checkBox.setBackgroundResource(R.drawable.check_no);
				}
			}
		});
	}

	// 获取验证码
	private void getYzm() {
		// phoneStr has already been trimmed and validated by isPhoneValid, and it is appended to
		// the query string as is.
		String url = "http://car.service.example/CarInterface/InterfaceByCar.asmx/GetPwdText?userId="
				+ phoneStr;
		BaseHttp http = new BaseHttp();
		http.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The response can arrive after the fragment is detached; with no activity there
				// is nothing to show a toast on.
				if (getActivity() == null) return;
				try {
					String json = Utils.getJson(t.toString());
					String code = json.trim();

					// After Utils.getJson unwraps the body and it is trimmed, only the exact
					// string "1" counts as success; any other value or parse exception shows the
					// same failure toast.
					if ("1".equals(code)) {
						Utils.showToastMsg(getActivity(), "已收到您的通知，请耐心等待短信");
					} else {
						Utils.showToastMsg(getActivity(), "获取验证码失败，网络异常");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "获取验证码失败，网络异常");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) return;
				Utils.showToastMsg(getActivity(), "获取验证码失败，网络异常");
			}
		});
	}

	// 登录
	private void login() {
		Utils.hiddeSoftInput(getActivity());
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在登录中...");
		pd.show();
		String url = "https://car.service.example/CarInterface/InterfaceByCar.asmx/LogIn";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("userName", phoneStr);
		params.put("pwd", pswStr);
		// The phone number is sent twice, as userName and as p, and e is the literal text "null".
		params.put("p", phoneStr);
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Dismissed before the detach check, so the dialog closes even when the fragment
				// is no longer attached.
				pd.dismiss();
				if (getActivity() == null) return;
				try {
					String json = Utils.getJson(t.toString());
					String code = json.trim();

					// Server codes: "1" success, "2" bad phone, "0" bad password, anything else a
					// generic hint.
					if ("1".equals(code)) {
						Utils.showToastMsg(getActivity(), "登录成功");
						PreferenceHelper.write(getActivity(), "phone_file",
								"phone", phoneStr);
						PreferenceHelper.write(getActivity(), "phone_file",
								"is_login", true);

						// This login screen is popped first, and the next screen is then pushed
						// through the host; a type other than the two constants only pops.
						getFragmentManager().popBackStack();
						if (Constance.MY_FRAGMENT == type) {
							callBack.change(MyFragment.getInstance(), true);
						} else if (Constance.WELCOM_LINK == type) {
							callBack.change(WelcomeFragment.getInstance(), true);
						}
					} else if ("2".equals(code)) {
						Utils.showToastMsg(getActivity(), "请输入正确手机号");
					} else if ("0".equals(code)) {
						Utils.showToastMsg(getActivity(), "请输入正确密码");
					} else {
						Utils.showToastMsg(getActivity(), "请检查手机号和密码是否正确");
					}

				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "请检查手机号和密码是否正确");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				if (getActivity() == null) return;
				Utils.showToastMsg(getActivity(), "登录失败，网络异常");
			}
		});
	}

	// 判断输入手机号
	private boolean isPhoneValid() {
		boolean flag = false;
		// Side effect: sets phoneStr, which getYzm and login read afterwards.
		phoneStr = phoneEt.getText().toString().trim();
		if (TextUtils.isEmpty(phoneStr)) {
			Utils.showToastMsg(getActivity(), "请输入手机号");
		} else if (!Utils.isPhoneNumber(phoneStr)) {
			Utils.showToastMsg(getActivity(), "请输入正确的手机号码");
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_protocol_tv:
			callBack.change(ProtocolFragment.getInstance(), true);
			break;
		case R.id.login_getyzm_tv:
			if (isPhoneValid()) {
				// The number must pass both Utils.isPhoneNumber and Utils.isMobileNO before any
				// request is made.
				if (!Utils.isMobileNO(phoneStr)) {
					Utils.showToastMsg(getActivity(), "请输入正确的手机号码");
				} else if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
					Utils.showToastMsg(getActivity(), "请检查您的网络连接");
				} else {
					// The link stays disabled until CountDown.onFinish re-enables it, whatever the
					// server replies, which blocks repeat requests for 60 seconds.
					getYzmTv.setEnabled(false);
					noticeTv.setVisibility(View.VISIBLE);
					noticeTv.setText("正在获取验证码(60)");
					// Runs 60,000 ms in total and ticks every 1,000 ms.
					countDown = new CountDown(60 * 1000, 1000);
					countDown.start();
					getYzm();
				}
			}
			break;
		case R.id.login_btn:
			// 手机号
			if (isPhoneValid()) {
				if (!Utils.isMobileNO(phoneStr)) {
					Utils.showToastMsg(getActivity(), "请输入正确的手机号码");
				} else {
					pswStr = pswEt.getText().toString().trim();
					// 密码
					if (TextUtils.isEmpty(pswStr)) {
						Utils.showToastMsg(getActivity(), "请输入密码");
					} else if (pswStr.length() != 6) {
						Utils.showToastMsg(getActivity(), "请输入六位密码");
					} else {
						if (!isCheck) {
							Utils.showToastMsg(getActivity(), "请同意服务协议");
						} else if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
							Utils.showToastMsg(getActivity(), "请检查您的网络连接");
						} else {// 登录
							login();
						}
					}
				}
			}
			break;
		case R.id.top_ib:
			Utils.hiddeSoftInput(getActivity());
			getFragmentManager().popBackStack();
			break;
		}
	}

	// 计时
	class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time, e.g. 59,990 ms shows 59 and 1,200 ms
			// shows 1.
			noticeTv.setText("正在获取验证码(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			getYzmTv.setEnabled(true);
			noticeTv.setVisibility(View.GONE);
			// Cleared so that onDestroy does not cancel a timer that has already finished.
			countDown = null;
		}
	}

}
