/*
 * Shows a screen for changing a six-digit password and for asking the server to send a
 * verification SMS to the phone number stored in preferences. onViewCreated binds the views, reads
 * the phone number and attaches the listeners, and onClick then routes the back button, the code
 * request and the confirm button. The confirm path validates the three fields and calls changePwd,
 * which posts the old and new password and pops the back stack when the returned state is "1". A
 * code request disables its button and starts a 60-second CountDown that rewrites msgTv; the
 * shared countDown field is cancelled before each new timer and again in onDestroy.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;

/**
 * 修改密码的fragment
 * 
 */
public class PswChangeFragment extends Fragment implements View.OnClickListener {

	private TextView topTv;
	private ImageButton topIb;

	private EditText oldEt;// 输入原密码
	private EditText newEt1;// 输入新密码
	private EditText newEt2;// 再次输入新密码
	private TextView getYzmTv;// 获取验证码
	private TextView noticeTv;// 两次输入密码不一致的提示
	private Button sureBtn;// 确认按钮
	private TextView msgTv;

	/**
	 * Filled by trimming the fields in onClick just before validation; changePwd reads oldStr and
	 * newStr1, so it is only called after that validation has set them.
	 */
	private String oldStr;// 原密码
	private String newStr1;// 新密码
	private String newStr2;// 再次输入的新密码
	/**
	 * Read once in initViews from the "phone_file" preferences; it is sent as both userid and p,
	 * and appended to the code request URL.
	 */
	private String phoneStr;// 手机号码

	// 返回静态实例
	public static PswChangeFragment getInstance() {
		PswChangeFragment fragment = new PswChangeFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pwd_change, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// findViews must run first because initViews and initListeners use the bound fields;
		// getView() is non-null here since onCreateView has already returned the layout.
		findViews();
		initViews();
		initListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish calls, which would otherwise keep writing
		// to msgTv after the fragment is destroyed.
		if (countDown != null) {
			countDown.cancel();
		}
	}

	private void initViews() {
		topTv.setText("修改密码");
		phoneStr = PreferenceHelper.readString(getActivity(), "phone_file", "phone");
	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);

		oldEt = (EditText) getView().findViewById(R.id.pwd_change_old_et);
		newEt1 = (EditText) getView().findViewById(R.id.pwd_change_new1_et);
		newEt2 = (EditText) getView().findViewById(R.id.pwd_change_new2_et);
		getYzmTv = (TextView) getView().findViewById(R.id.pwd_change_yzm_tv);
		noticeTv = (TextView) getView().findViewById(R.id.pwd_change_notice_tv);
		sureBtn = (Button) getView().findViewById(R.id.pwd_change_btn);
		msgTv = (TextView) getView().findViewById(R.id.pwd_change_msg_tv);
	}

	private void initListeners() {
		topIb.setOnClickListener(this);
		getYzmTv.setOnClickListener(this);
		sureBtn.setOnClickListener(this);

		// The mismatch branch in onClick clears both new-password fields, so the first character
		// typed here hides the mismatch notice again; a change that leaves the field empty leaves
		// the notice as it is.
		newEt1.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				if (s.toString().length() > 0) {
					noticeTv.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	// 修改密码
	private void changePwd() {
		// The dialog ignores outside touches and is dismissed in both callbacks before the
		// getActivity check, so it closes even if the fragment was detached meanwhile.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在更改中...");
		pd.show();

		String url = "https://car.example/CarInterface/InterfaceByCar.asmx/UpdatePwd";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		// The phone number is sent under both userid and p, and e is sent as the literal text
		// "null".
		params.put("userid", phoneStr);
		params.put("Newpwd", newStr1);
		params.put("oldPwd", oldStr);
		params.put("p", phoneStr);
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pd.dismiss();
				// Toasts and popBackStack need an attached activity, so a reply that arrives after
				// the fragment left does nothing more.
				if (getActivity() == null) return;
				Log.e("ssssss", "t:" + t.toString());
				try {
					// Utils.getJson pulls a state string out of the reply. "1" means success; any
					// other value, such as "0", asks for the correct password; a parse exception
					// shows the network-failure toast instead.
					String state = Utils.getJson(t.toString()).trim();
					if ("1".equals(state)) {// 修改成功
						Utils.showToastMsg(getActivity(), "修改成功");
						getFragmentManager().popBackStack();// 返回
					} else {
						Utils.showToastMsg(getActivity(), "请输入正确密码");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "修改失败，网络异常");
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				if (getActivity() == null) return;
				Utils.showToastMsg(getActivity(), "修改失败，网络异常");
			}
		});
	}

	/**
	 * The running timer, if any: set in onClick, nulled by onFinish, and cancelled in onDestroy.
	 */
	private CountDown countDown;

	private void getYzm() {
		String url = "http://car.example/CarInterface/InterfaceByCar.asmx/GetPwdText?userId=" + phoneStr;
		BaseHttp http = new BaseHttp();
		http.get(url, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (getActivity() == null) return;
				// The button is re-enabled as soon as the reply arrives, even while the 60-second
				// countdown still runs; a new click cancels the old timer before starting another.
				getYzmTv.setEnabled(true);
				try {
					String state = Utils.getJson(t.toString()).trim();
					if ("1".equals(state)) {
						Utils.showToastMsg(getActivity(), "已收到您的通知，请耐心等待短信");
					} else {
						Utils.showToastMsg(getActivity(), "获取验证码失败，网络异常");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "获取验证码失败，网络异常");
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() == null) return;
				getYzmTv.setEnabled(true);
				Utils.showToastMsg(getActivity(), "获取验证码失败，网络异常");
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_change_yzm_tv:// 获取验证码
			// Without a network the button stays enabled and no timer starts.
			if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
				Utils.showToastMsg(getActivity(), "请检查您的网络连接");
			} else {
				getYzmTv.setEnabled(false);
				msgTv.setVisibility(View.VISIBLE);
				msgTv.setText("正在获取验证码(60)");
				// Cancelling first keeps two timers from writing to msgTv at the same time.
				if (countDown != null) {
					countDown.cancel();
				}
				// 60000 ms in total, ticking every 1000 ms; onTick shows the remaining whole
				// seconds.
				countDown = new CountDown(1000 * 60, 1000);
				countDown.start();
				getYzm();
			}
			break;
		case R.id.pwd_change_btn:// 更改密码
			// Each field is checked for being empty, then for having exactly 6 characters after
			// trimming, and only the first failing check shows its toast; for example an old
			// password "12345" shows the six-digit old-password message.
			oldStr = oldEt.getText().toString().trim();
			newStr1 = newEt1.getText().toString().trim();
			newStr2 = newEt2.getText().toString().trim();
			if (TextUtils.isEmpty(oldStr)) {
				Utils.showToastMsg(getActivity(), "请输入原密码");
			} else if (oldStr.length() != 6) {
				Utils.showToastMsg(getActivity(), "请输入6位原密码");
			} else if (TextUtils.isEmpty(newStr1)) {
				Utils.showToastMsg(getActivity(), "请输入新密码");
			} else if (newStr1.length() != 6) {
				Utils.showToastMsg(getActivity(), "请输入6位新密码");
			} else if (TextUtils.isEmpty(newStr2)) {
				Utils.showToastMsg(getActivity(), "请再次输入新密码");
			} else if (newStr2.length() != 6) {
				Utils.showToastMsg(getActivity(), "请再次输入6位新密码");
			} else if (!newStr1.equals(newStr2)) {// 两次输入不一致
				noticeTv.setVisibility(View.VISIBLE);
				newEt1.setText("");
				newEt2.setText("");
			} else {
				changePwd();
			}

			break;
		case R.id.top_ib:// 返回
			// The soft keyboard is hidden before leaving the screen.
			Utils.hiddeSoftInput(getActivity());
			getFragmentManager().popBackStack();
			break;
		}
	}

	/**
	 * Integer division truncates the remaining time, so 59400 ms shows as 59.
	 */
	class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished) {
			msgTv.setText("正在获取验证码(" + millisUntilFinished / 1000 + ")");
		}

		public void onFinish() {
			msgTv.setVisibility(View.GONE);
			// Clearing the field lets onDestroy and the next click see that no timer is running.
			countDown = null;
		}
	}

}
