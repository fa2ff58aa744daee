/*
 * Shows a form for editing a user's cphm, sbdm, jszh and dabh values, checks them when Save is
 * tapped, and posts them to a web endpoint. getInstance stores the starting values both in fields
 * and in the arguments bundle. onCreate reloads them from the bundle when the system rebuilt the
 * fragment. onViewCreated then runs findViews, initViews and initListeners in that order. A Save
 * tap either shows a toast naming the first problem found or calls update. update shows a progress
 * dialog, posts the values, and on a reply of "1" pops this fragment off the back stack.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.AllCapTransformationMethod;
import com.db.surfing_car_friend.common.Constance;
import com.db.surfing_car_friend.common.DensityUtil;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.fragment.dialog.PopDialogFragment;

/**
 * The fragment is its own click listener for the header button, the Save button, the two image
 * icons and the protocol text; the checkbox and the overlay's close button get their own
 * listeners.
 */
public class ChangeInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach by casting the host activity, so any host that does not implement
	 * ComCallBack fails at attach time with a ClassCastException.
	 */
	private ComCallBack callBack;
	private TextView topTv;
	private ImageButton topIb;
	private Button saveBtn;
	private ImageView sbdmIv;
	private ImageView dabhIv;
	private EditText cphmEt;
	private EditText sbdmEt;
	private EditText jszhEt;
	private EditText dabhEt;
	private TextView protocolTv;
	private CheckBox checkBox;
	private Spinner spinner;
	private RelativeLayout mcLayout;
	private Button xxBtn;
	private ImageView xxIv;
	/**
	 * Mirrors the checkbox through its listener and starts true, so saving is allowed until the
	 * user unchecks the box.
	 */
	private boolean isCheck = true;

	/**
	 * Sent as both the userid and p parameters in update; onCreate also treats a null value as the
	 * sign that the fields must be reloaded from the arguments.
	 */
	private String p;
	/**
	 * A value of 1 makes initViews show the overlay layout and size its image; any other value
	 * hides the overlay.
	 */
	private int tt;
	/**
	 * Starting cphm text; initViews drops its first two characters before showing it, and a null
	 * value would throw there.
	 */
	private String cphmc;
	private String sbdmc;
	private String jszhc;
	private String dabhc;
	/**
	 * Its selected item is put in front of the typed cphm text to build the value that is checked
	 * and sent.
	 */
	private Spinner cphmSpinner;

	/**
	 * The fields serve the first creation; the bundle copy is what survives when the system
	 * recreates the fragment with its no-argument constructor.
	 */
	public static ChangeInfoFragment getInstance(String p, int tt, String cphmc,
			String sbdmc, String jszhc, String dabhc) {
		ChangeInfoFragment fragment = new ChangeInfoFragment();
		fragment.p = p;
		fragment.tt = tt;
		fragment.cphmc = cphmc;
		fragment.sbdmc = sbdmc;
		fragment.jszhc = jszhc;
		fragment.dabhc = dabhc;
		Bundle bundle = new Bundle();
		bundle.putString("p", p);
		bundle.putInt("tt", tt);
		bundle.putString("cphmc", cphmc);
		bundle.putString("sbdmc", sbdmc);
		bundle.putString("jszhc", jszhc);
		bundle.putString("dabhc", dabhc);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only instances built by getInstance have arguments, so a fragment created any other way
		// would fail here with a null pointer.
		if (p == null) {
			p = getArguments().getString("p");
			tt = getArguments().getInt("tt");
			cphmc = getArguments().getString("cphmc");
			sbdmc = getArguments().getString("sbdmc");
			jszhc = getArguments().getString("jszhc");
			dabhc = getArguments().getString("dabhc");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callBack = (ComCallBack) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_info_change, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// findViews must run first, because the other two methods use the fields it fills.
		findViews();
		initViews();
		initListeners();
	}

	private void initViews() {
		topTv.setText("完善资料");
		protocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		protocolTv.getPaint().setAntiAlias(true);// 抗锯齿
		cphmEt.setTransformationMethod(new AllCapTransformationMethod());
		// For example, "AB1234" is shown as "1234", while a value of two characters or fewer
		// leaves the field blank.
		if (cphmc.length() <= 2) {
			cphmc = "";
		} else {
			cphmc = cphmc.substring(2);
			cphmEt.setText(cphmc);
		}
		cphmEt.setText(cphmc);
		sbdmEt.setText(sbdmc);
		jszhEt.setText(jszhc);
		dabhEt.setText(dabhc);
		if (1 == tt) {
			mcLayout.setVisibility(View.VISIBLE);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// For example, on a 1080 x 1920 screen where 40 dp is 120 px and 300 dp is 900 px, w
			// is 960 and avaH is 1020, so the image is 960 px square; on a shorter screen its
			// height is capped at avaH.
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			int w = width - DensityUtil.dip2px(getActivity(), 40);
			int avaH = height - DensityUtil.dip2px(getActivity(), 300);
			int i = w > avaH ? avaH : w;
			// This cast needs the image's parent in the layout to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) xxIv
					.getLayoutParams();
			lp.width = w;
			lp.height = i;
			xxIv.setLayoutParams(lp);
		} else {
			mcLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void findViews() {
		topTv = (TextView) getView().findViewById(R.id.top_tv);
		topIb = (ImageButton) getView().findViewById(R.id.top_ib);
		saveBtn = (Button) getView().findViewById(R.id.change_info_save);
		sbdmIv = (ImageView) getView().findViewById(R.id.wszl_sbdm_iv);
		dabhIv = (ImageView) getView().findViewById(R.id.wszl_dnbh_iv);
		cphmEt = (EditText) getView().findViewById(R.id.change_info_cphm_et);
		sbdmEt = (EditText) getView().findViewById(R.id.change_info_sbdm_et);
		jszhEt = (EditText) getView().findViewById(R.id.change_info_jszh_et);
		dabhEt = (EditText) getView().findViewById(R.id.change_info_dmbh_et);
		checkBox = (CheckBox) getView().findViewById(R.id.change_info_checkBox);
		protocolTv = (TextView) getView().findViewById(
				R.id.change_info_protocol_tv);
		spinner = (Spinner) getView().findViewById(R.id.change_info_hplx_spinner);
		mcLayout = (RelativeLayout) getView().findViewById(R.id.mengceng_layout);
		xxIv = (ImageView) getView().findViewById(R.id.xx_iv);
		xxBtn = (Button) getView().findViewById(R.id.xx_btn);
		cphmSpinner = (Spinner) getView().findViewById(R.id.change_info_cphm_spinner);
	}

	private void initListeners() {
		topIb.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		sbdmIv.setOnClickListener(this);
		dabhIv.setOnClickListener(this);
		protocolTv.setOnClickListener(this);
		// Keeps isCheck in step with the box, because onClick reads the field rather than the
		// view.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isCheck = isChecked;
				if (isChecked) {
					checkBox.setBackgroundResource(R.drawable.check_select);
				} else {
					checkBox.setBackgroundResource(R.drawable.check_no);
				}
			}
		});
		// Closing the overlay only hides it; the layout keeps its place because INVISIBLE is used
		// rather than GONE.
		xxBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mcLayout.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Keeps the dialog up until either callback dismisses it. Both userid and p carry the field p,
	 * and e is sent as the literal text "null".
	 */
	private void update(String hplx, final String cphm, String sbdm, String jszh,
			String dabh) {
		Utils.hiddeSoftInput(getActivity());
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在保存中...");
		pd.show();
		String url = "https://api.example/CarInterface/InterfaceByCar.asmx/UpdateMyZL";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("FPLATETYPE", hplx);
		params.put("fplateno", cphm);
		params.put("fidcard", jszh);
		params.put("sbdm", sbdm);
		params.put("dahm", dabh);
		params.put("userid", p);
		params.put("p", p);
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				pd.dismiss();
				// The reply can arrive after the fragment has left its activity, and the toasts
				// and back-stack pop need a live activity.
				if (getActivity() == null) return;
				try {
					// The reply is unwrapped by Utils.getJson and trimmed; only "1" counts as
					// success, and any other text or any exception shows the failure toast.
					String u = Utils.getJson(t.toString()).trim();
					if ("1".equals(u)) {
						Utils.showToastMsg(getActivity(), "保存成功");
						getFragmentManager().popBackStack();
					} else {
						Utils.showToastMsg(getActivity(), "保存失败，请核对后重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(getActivity(), "保存失败，请核对后重试");
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pd.dismiss();
				if (getActivity() == null) return;
				Utils.showToastMsg(getActivity(), "保存失败，网络异常");
			}
		});
	}

	@Override
	public void onClick(View v) {
		String sbdm;
		String dabh;
		switch (v.getId()) {
		case R.id.wszl_sbdm_iv:
			showDialog(Constance.XING_SHI_ZHENG);
			break;
		case R.id.wszl_dnbh_iv:
			showDialog(Constance.JIA_SHI_ZHENG);
			break;
		case R.id.change_info_protocol_tv:
			callBack.change(ProtocolFragment.getInstance(), true);
			break;
		case R.id.change_info_save:
			String cphm = getText(cphmEt);
			// A transformation method only changes how text is displayed, so the stored text is
			// uppercased here before it is checked and sent.
			cphm = cphm.toUpperCase();
			sbdm = getText(sbdmEt);
			String jszh = getText(jszhEt);
			dabh = getText(dabhEt);
			String cc = cphmSpinner.getSelectedItem().toString();
			String c = cc + cphm;
			// All four inputs are blank or whitespace-only, since getText trims them.
			if (TextUtils.isEmpty(cphm) && TextUtils.isEmpty(sbdm) && TextUtils.isEmpty(dabh) && TextUtils.isEmpty(jszh)) {
				Utils.showToastMsg(getActivity(), "请输入车牌号码或驾驶证号");
				return;
			}
			// && binds tighter than ||, so either group is enough: a non-empty cphm that forms a
			// valid c with a four-character sbdm, or a non-empty jszh with a four-character dabh.
			// For example, an empty cphm with jszh "X" and dabh "1234" passes. Fields outside the
			// passing group are sent as entered.
			if (!TextUtils.isEmpty(cphm) && !TextUtils.isEmpty(sbdm) && Utils.isCphm(c) && 4 == sbdm.length() || !TextUtils.isEmpty(dabh) && !TextUtils.isEmpty(jszh) && 4 == dabh.length()) {
				// 保存
				if (!isCheck) {
					Utils.showToastMsg(getActivity(), "请同意服务协议");
					return;
				}
				if (!NetWorkHelper.isNetWorkAvailble(getActivity())) {
					Utils.showToastMsg(getActivity(), "请检查网络连接");
					return;
				}
				String hplx;
				// Spinner position 0 maps to "02"; every other position maps to "01".
				if (spinner.getSelectedItemPosition() == 0) {
					hplx = "02";
				} else {
					hplx = "01";
				}
				update(hplx,c, sbdm, jszh, dabh);
			} else {
				// No group passed, so these checks run in order only to pick a message. Each one
				// returns after its toast, and nothing is saved on this path.
				if (TextUtils.isEmpty(dabh) && TextUtils.isEmpty(jszh)) {
					// 车牌验证，设备代码验证
					if (TextUtils.isEmpty(cphm)) {
						Utils.showToastMsg(getActivity(), "请输入车牌号码");
						return;
					} else {
						if (!Utils.isCphm(c)) {
							Utils.showToastMsg(getActivity(), "请输入正确的车牌号码");
							return;
						} else {
							if (TextUtils.isEmpty(sbdm)) {
								Utils.showToastMsg(getActivity(), "请输入识别代码后四位");
								return;
							} else {
								if (sbdm.length() != 4) {
									Utils.showToastMsg(getActivity(), "请输入四位识别代码");
									return;
								}
							}
						}
					}
				}
				// A jszh entry needs a dabh of exactly four characters.
				if (!TextUtils.isEmpty(jszh)) {
					if (TextUtils.isEmpty(dabh)) {
						Utils.showToastMsg(getActivity(), "请输入档案编号后四位");
						return;
					} else {
						if (dabh.length() != 4) {
							Utils.showToastMsg(getActivity(), "请输入档案编号后四位");
							return;
						}
					}
				}
				if (TextUtils.isEmpty(jszh) && !TextUtils.isEmpty(cphm)) {
					if (!Utils.isCphm(c)) {
						Utils.showToastMsg(getActivity(), "请输入正确的车牌号码");
						return;
					} else {
						// 车牌验证，设备代码验证
						if (TextUtils.isEmpty(sbdm)) {
							Utils.showToastMsg(getActivity(), "请输入识别代码后四位");
							return;
						} else {
							if (sbdm.length() != 4) {
								Utils.showToastMsg(getActivity(), "请输入四位识别代码");
								return;
							}
						}
					}
				}
				// With only dabh given, a four-character value prompts for jszh; any other length
				// prompts for a four-character dabh.
				if (TextUtils.isEmpty(cphm) && TextUtils.isEmpty(sbdm) && !TextUtils.isEmpty(dabh)) {
					if (dabh.length() == 4) {
						Utils.showToastMsg(getActivity(), "请输入驾驶证号");
						return;
					} else {
						Utils.showToastMsg(getActivity(), "请输入档案编号后四位");
						return;
					}
				}
				if (TextUtils.isEmpty(jszh) && TextUtils.isEmpty(cphm) && TextUtils.isEmpty(dabh)) {
					if (TextUtils.isEmpty(sbdm)) {
						Utils.showToastMsg(getActivity(), "请输入识别代码后四位");
						return;
					} else {
						if (TextUtils.isEmpty(cphm)) {
							Utils.showToastMsg(getActivity(), "请输入车牌号码");
							return;
						} else {
							if (!Utils.isCphm(c)) {
								Utils.showToastMsg(getActivity(), "请输入正确的车牌号码");
								return;
							}
						}
					}
				}
				if (TextUtils.isEmpty(jszh) && TextUtils.isEmpty(cphm) && !TextUtils.isEmpty(sbdm) && !TextUtils.isEmpty(dabh)) {
					if (sbdm.length() != 4) {
						Utils.showToastMsg(getActivity(), "请输入四位识别代码");
						return;
					}
					if (TextUtils.isEmpty(cphm)) {
						Utils.showToastMsg(getActivity(), "请输入车牌号码");
						return;
					} else {
						if (!Utils.isCphm(c)) {
							Utils.showToastMsg(getActivity(), "请输入正确的车牌号码");
							return;
						}
					}
				}
			}
			break;
		case R.id.top_ib:
			Utils.hiddeSoftInput(getActivity());
			// Hides the keyboard first so it does not stay open over the screen that is revealed.
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	/**
	 * Trimming makes whitespace-only input count as empty in the TextUtils.isEmpty checks.
	 */
	private String getText(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * The parameter tt hides the field of the same name; here it is the Constance value passed on
	 * to PopDialogFragment, shown through the activity's support fragment manager with the tag
	 * "dialog".
	 */
	private void showDialog(int tt) {
		DialogFragment f = PopDialogFragment.newInstance(tt);
		f.show(getActivity().getSupportFragmentManager(), "dialog");
	}

}
