/*
 * Runs the vehicle-inspection booking form for one station. The station's title and id come in
 * through the fragment arguments, and the form collects a plate number, booking date, time slot,
 * phone number and plate category. When the submit button is pressed, each input is checked in
 * turn and the first failure shows a toast. The date is checked by reading the displayed date text
 * back against a snapshot of today's date taken in initView. A valid form is posted to the booking
 * service, and a "0" reply hands a CheckCarSureFragment to the host's ComCallBack.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.AllCapTransformationMethod;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.wheelview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CheckCarDetailFragment extends Fragment {
	private TimePopupWindow pwTime;
	private EditText cphmEt, lxfsEt;
	private ImageButton topIb;
	private TextView topTv, titleTv, yyrqTv;
	private ComCallBack callBack;
	private Spinner hplxSpinner, cphmSpinner, yysjSpinner;
	private Button sureBtnButton;
	/**
	 * cphm is the spinner prefix plus the uppercased typed plate. dateAndTime and sdate are filled
	 * just before submitting, and the request and its success callback read them.
	 */
	private String cphm, title, fid, dateAndTime, sdate;
	/**
	 * A snapshot taken once in initView. month is 1-based, and day is tomorrow's day-of-month, so
	 * day - 1 in the submit check means today.
	 */
	private int year, month, day;

	/**
	 * title becomes the heading and is passed on to the confirmation screen, and fid is sent as
	 * ipt_dealer_id.
	 */
	public static CheckCarDetailFragment getInstance(String title, String phone,
			String fid) {
		CheckCarDetailFragment f = new CheckCarDetailFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("phone", phone);
		b.putString("fid", fid);

		f.setArguments(b);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement ComCallBack or this cast throws ClassCastException at
		// attach time. The callback is what later shows the confirmation screen.
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_yyjc_detial, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// findViews must run first, because initView and initListeners dereference the view fields
		// it fills.
		findViews();
		initView();
		initListeners();
	}

	private void initView() {
		topTv.setText("预约检车");
		cphmEt.setTransformationMethod(new AllCapTransformationMethod());
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to match the MM digits of the displayed
		// date.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DATE) + 1;
		// 默认显示第二日的日期
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The submit handler parses this text back by character position, so it must always be
		// written through getTime.
		yyrqTv.setText(getTime(tomorrow.getTime()));

		Bundle b = getArguments();
		title = b.getString("title");
		fid = b.getString("fid");
		titleTv.setText(title);

		// A date chosen in the popup replaces the displayed text, again through getTime, so the
		// submit parsing still lines up.
		pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				yyrqTv.setText(getTime(date));
			}
		});
	}

	private void findViews() {
		titleTv = (TextView) getView().findViewById(R.id.jc_detail_title_tv);
		sureBtnButton = (Button) getView().findViewById(R.id.jc_detail_sure_btn);
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		cphmSpinner = (Spinner) getView()
				.findViewById(R.id.jc_detail_cphm_spinner);
		cphmEt = (EditText) getView().findViewById(R.id.jc_detail_cphm_et);
		yyrqTv = (TextView) getView().findViewById(R.id.jc_detail_yyrq_tv);
		yysjSpinner = (Spinner) getView()
				.findViewById(R.id.jc_detail_yysj_spinner);
		lxfsEt = (EditText) getView().findViewById(R.id.jc_detail_lxfs_et);
		hplxSpinner = (Spinner) getView()
				.findViewById(R.id.jc_detail_hplx_spinner);
	}

	// 初始化监听器
	private void initListeners() {

		sureBtnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String hmStr = cphmEt.getText().toString().trim();
				// The all-caps transformation on the field only changes how the text looks, so the
				// text itself is uppercased here before it is checked and sent.
				hmStr = hmStr.toUpperCase();
				if (TextUtils.isEmpty(hmStr)) {
					Utils.showToastMsg(getActivity(), "请输入车牌号码");
				} else {
					// The selected spinner item is put in front of the typed characters to form
					// the full plate.
					String cpStr = cphmSpinner.getSelectedItem().toString();
					cphm = cpStr + hmStr;

					// Checks run in a fixed order: the plate, then an empty phone number,
					// isPhoneNumber, isMobileNO, and finally network availability. Only the first
					// failure is reported.
					if (!Utils.isCphm(cphm)) {
						Utils.showToastMsg(getActivity(), "请输入正确的车牌号码");
					} else {
						String lxfsStr = lxfsEt.getText().toString().trim();
						if (TextUtils.isEmpty(lxfsStr)) {
							Utils.showToastMsg(getActivity(), "请输入手机号码");
						} else if (!Utils.isPhoneNumber(lxfsStr)) {
							Utils.showToastMsg(getActivity(), "请输入正确的手机号码");
						} else if (!Utils.isMobileNO(lxfsStr)) {
							Utils.showToastMsg(getActivity(), "请输入正确的手机号码");
						} else {
							if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
								Utils.showToastMsg(getActivity(), "请检查网络连接");
							} else {
								int typePos = hplxSpinner
										.getSelectedItemPosition();
								String hpzl = "";
								// Plate category code: spinner position 0 sends "02", and any
								// other position sends "01".
								if (typePos == 0) {
									hpzl = "02";
								} else {
									hpzl = "01";
								}

								String date = yyrqTv.getText().toString();
								// With the pattern yyyy年MM月dd日, the year is at characters 0-3, the
								// month at 5-6 and the day at 8-9. Changing the getTime pattern
								// would break these substrings.
								String yyyy = date.substring(0, 4);
								if (Integer.valueOf(yyyy) < year) {
									Utils.showToastMsg(getActivity(), "选择日期必须从第二日起");
								} else {
									String mm = date.substring(5, 7);
									// mon and dy drop a leading zero for the numeric comparisons,
									// while mm and dd keep both digits for building fdate.
									String mon = mm;
									if (mm.substring(0, 1).equals("0")) {
										mon = mm.substring(1);
									}
									if (Integer.valueOf(yyyy) == year
											&& Integer.valueOf(mon) < month) {
										Utils.showToastMsg(getActivity(),
												"选择日期必须从第二日起");
									} else {
										String dd = date.substring(8, 10);
										String dy = dd;
										if (dd.substring(0, 1).equals("0")) {
											dy = dd.substring(1);
										}
										// Taken together with the year and month checks, this
										// rejects any earlier day in the current month and, in the
										// next branch, today itself (day - 1), so only dates after
										// today are accepted.
										if (Integer.valueOf(yyyy) == year
												&& Integer.valueOf(mon) == month
												&& Integer.valueOf(dy) < day - 1) {
											Utils.showToastMsg(getActivity(),
													"选择日期必须从第二日起");
										} else if (Integer.valueOf(yyyy) == year
												&& Integer.valueOf(mon) == month
												&& Integer.valueOf(dy) == day - 1) {
											Utils.showToastMsg(getActivity(),
													"选择日期必须从第二日起");
										} else {

											// The displayed yyyy年MM月dd日 is rebuilt as yyyy-MM-dd,
											// and the chosen time slot is then added after a space
											// to make the inputrq value.
											String fdate = yyyy + "-" + mm
													+ "-" + dd;

											String time = yysjSpinner
													.getSelectedItem()
													.toString();

											dateAndTime = fdate + " " + time;

											// sdate keeps the displayed date format because the
											// confirmation message shows it to the user.
											sdate = date + " " + time;
											clickCheckCarButton(hpzl, lxfsStr);

										}

									}

								}

							}
						}
					}

				}
			}
		});
		topIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hiddeSoftInput(getActivity());
				getFragmentManager().popBackStack();
			}
		});

		yyrqTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pwTime.showAtLocation(yyrqTv, Gravity.BOTTOM, 0, 0,
						new Date());

			}
		});

	}

	// 提交预约检车
	private void clickCheckCarButton(String hpzl, String tel) {
		Utils.hiddeSoftInput(getActivity());

		// Tapping outside does not close the dialog, so it stays up until one of the two callbacks
		// below dismisses it.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在提交中...");
		pd.show();

		// The stored phone number, or "" when none is saved, is sent both as UserName and as p.
		String p = PreferenceHelper.readString(getActivity(), "phone_file",
				"phone", "");

		String url = "https://service.example/CarInterface/InterfaceByCar.asmx/ClickCheckCarButton";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("hphm", cphm);
		params.put("hpzl", hpzl);
		params.put("inputrq", dateAndTime);
		params.put("ipt_dealer_id", fid);
		params.put("UserName", p);
		params.put("lianxiTEL", tel);
		params.put("p", p);
		params.put("e", "null");

		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The dialog is dismissed before the detached check so it closes in every case,
				// and the early return keeps a detached fragment from touching its activity.
				pd.dismiss();
				if (getActivity() == null) return;
				try {
					String json = Utils.getJson(t.toString());
					// Only the reply "0" counts as success. Any other value, or an exception while
					// reading the reply, shows the same network-error toast.
					if ("0".equals(json)) {
						callBack.change(
								CheckCarSureFragment.getInstance(cphm, title,
										sdate), true);
					} else {
						Utils.showToastMsg(getActivity(), "网络异常，请稍后重试");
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

	// 获取时间
	private String getTime(Date date) {
		// This pattern fixes the character positions that the submit handler's substring parsing
		// depends on.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(date);
	}
}
