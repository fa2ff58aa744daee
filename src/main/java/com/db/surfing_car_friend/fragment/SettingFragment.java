/*
 * Builds the settings screen: a header, the version label, and rows for password change, protocol,
 * update check, phone call and logout. The login flag is read once when the view is created. It
 * hides the logout row and blocks password change when the user is not logged in. Row taps either
 * push a fragment through the host's ComCallBack, start an update check, or show a dialog on the
 * activity's support fragment manager. The checkbox only swaps its own background on toggle.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.UpdateManager;
import com.db.surfing_car_friend.common.Util;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.fragment.dialog.CallDialogFragment;
import com.db.surfing_car_friend.fragment.dialog.ExitDialogFragment;

/**
 * 系统设置界面
 * 
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	/**
	 * These view references are filled in onViewCreated and are valid only while that view exists.
	 */
	private TextView topTv, tvVersionName;
	private CheckBox checkBox;
	private RelativeLayout pswChangeLayout, serviceProtocolLayout, phoneLayout, exitLayout, newVersionLayout;

	private ImageButton topIb;
	private boolean isLogin;

	private ComCallBack callBack;

	public static SettingFragment getInstance() {

		SettingFragment fragment = new SettingFragment();

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ComCallBack; a different host makes this cast throw.
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// This is a snapshot of the login state. Logging out through the exit dialog does not
		// update it or the row visibility until the view is rebuilt.
		isLogin = PreferenceHelper.readBoolean(getActivity(), "phone_file", "is_login", false);

		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		tvVersionName = (TextView) getView().findViewById(R.id.tv_version);
		pswChangeLayout = (RelativeLayout) getView().findViewById(R.id.setting_psw_change_layout);
		serviceProtocolLayout = (RelativeLayout) getView().findViewById(R.id.setting_service_protocol_layout);
		phoneLayout = (RelativeLayout) getView().findViewById(R.id.setting_phone_layout);
		exitLayout = (RelativeLayout) getView().findViewById(R.id.setting_exit_layout);
		newVersionLayout = (RelativeLayout) getView().findViewById(R.id.setting_new_version_layout);

		checkBox = (CheckBox) getView().findViewById(R.id.setting_checkbox);
		topTv.setText("设置");
		topIb.setVisibility(View.INVISIBLE);
		// The version name is read at runtime through Util and prefixed with a fixed label and a
		// "V".
		tvVersionName.setText("版本号    V" + Util.getVersionName(getActivity()));

		// The logout row is shown only for a logged-in user.
		if (!isLogin) {
			exitLayout.setVisibility(View.GONE);
		} else {
			exitLayout.setVisibility(View.VISIBLE);
		}

		// The listener only changes the drawable to match the checked state. Nothing here stores
		// the state, so the default comes from the layout each time.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkBox.setBackgroundResource(R.drawable.open_icon);
				} else {
					checkBox.setBackgroundResource(R.drawable.close_icon);
				}
			}
		});
		pswChangeLayout.setOnClickListener(this);
		serviceProtocolLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		newVersionLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 修改密码
		case R.id.setting_psw_change_layout:
			// Password change needs a login. Otherwise the user only gets a toast and no
			// navigation happens.
			if (isLogin) {
				callBack.change(PswChangeFragment.getInstance(), true);
			} else {
				Utils.showToastMsg(getActivity(), "您还未登录");
			}
			break;

		// 服务协议
		case R.id.setting_service_protocol_layout:
			callBack.change(ProtocolFragment.getInstance(), true);
			break;

		// 检查新版本
		case R.id.setting_new_version_layout:

			UpdateManager um = new UpdateManager(getActivity());
			// Each tap creates a new UpdateManager bound to the current activity.
			um.checkUpdate(1);

			break;

		// 联系电话
		case R.id.setting_phone_layout:

			// The fixed number string is handed to CallDialogFragment. Both dialogs here use the
			// same tag, "dialog", on the activity's fragment manager.
			DialogFragment fragment = CallDialogFragment.newInstance("118114");
			fragment.show(getActivity().getSupportFragmentManager(), "dialog");
			break;

		// 退出登录
		case R.id.setting_exit_layout:

			DialogFragment f = ExitDialogFragment.newInstance();
			f.show(getActivity().getSupportFragmentManager(), "dialog");

			break;

		default:
			break;
		}

	}
}
