/*
 * Help dialog. The int argument "type" indexes TITLES and TEXTS in parallel to pick the title and
 * the body text, and a close button dismisses the dialog.
 */
package com.db.surfing_car_friend.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.surfing_car_friend.R;

/**
 * 帮助说明框：1 档案编号，2 识别代码，3 挪车服务演示
 */
public class PopDialogFragment extends DialogFragment {

	/**
	 * Index 0 is an empty entry so that types 1 to 3 map straight to array positions; TEXTS must
	 * keep the same order and length as TITLES.
	 */
	private static final String[] TITLES = { "", "档案编号", "识别代码", "挪车服务演示" };

	private static final String[] TEXTS = {
			"",
			"档案编号印在驾驶证副页上方，共12位数字，请填写最后4位。",
			"识别代码即车辆识别代号（车架号），见行驶证“车辆识别代号”一栏，共17位，请填写最后4位。",
			"1. 登记车牌号码和手机号码，开通挪车服务；\n2. 您的车挡住他人时，对方拨打118114并报出您的车牌号码；\n3. 118114联系您前来挪车。" };

	public static PopDialogFragment newInstance(int type) {
		PopDialogFragment f = new PopDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read from the arguments on each view creation; a type outside 0..3 throws
		// ArrayIndexOutOfBoundsException on the next lines.
		int type = getArguments().getInt("type");
		View v = inflater.inflate(R.layout.dialog_pop, container, false);
		((TextView) v.findViewById(R.id.pop_title_tv)).setText(TITLES[type]);
		((TextView) v.findViewById(R.id.pop_content_tv)).setText(TEXTS[type]);
		v.findViewById(R.id.pop_close_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}
}
