/*
 * Robolectric tests of the car move service and the annual inspection booking screens. Tests drive
 * fragments through AppTest's helpers and wait on the main looper for the server's answers. They
 * then check what landed in the nuoche and bookings arrays of StubServer's seed JSON, which some
 * tests also fill directly before opening a screen. Several tests destroy the activity while a
 * request is outstanding, so late answers must be handled without throwing.
 */
package com.db.surfing_car_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.fragment.CarMoveDetailFragment;
import com.db.surfing_car_friend.fragment.CarServerFragment;
import com.db.surfing_car_friend.fragment.CheckCarDetailFragment;
import com.db.surfing_car_friend.fragment.CheckCarFragment;
import com.db.surfing_car_friend.fragment.CheckCarSureFragment;
import com.db.surfing_car_friend.fragment.CheckSuccessFragment;
import com.db.surfing_car_friend.fragment.LoginFragment;
import com.db.surfing_car_friend.fragment.ModifyCarMoveFragment;
import com.db.surfing_car_friend.fragment.MyMoveListFragment;
import com.db.surfing_car_friend.fragment.ProtocolFragment;
import com.db.surfing_car_friend.fragment.WelcomeFragment;
import com.db.surfing_car_friend.fragment.dialog.PopDialogFragment;
import com.db.surfing_car_friend.gaodeMap.MarkerLocationActivity;
import com.db.surfing_car_friend.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class CarServiceTest extends AppTest {

	@Test
	public void carMoveServiceRegistersACar() throws Exception {
		login("13700007001");
		MainActivity main = main();
		click(open(main, WelcomeFragment.getInstance()).getView(), R.id.ly_btn0);
		View v = shown(main).getView();
		assertTrue(shown(main) instanceof CarServerFragment);
		click(v, R.id.ncfw_call_btn);
		Fragment call = main.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals("118114", text(call.getView(), R.id.call_phone_tv));
		click(call.getView(), R.id.call_cancel_btn);
		click(v, R.id.move_service_demo_btn);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PopDialogFragment);
		((PopDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
		click(v, R.id.ncfw_car_btn);
		assertTrue(shown(main) instanceof CarMoveDetailFragment);

		v = shown(main).getView();
		type(v, R.id.car_move_tel_et, "13700007002");
		click(v, R.id.car_move_yzm_btn);
		waitForToast("已收到您的通知，请耐心等待短信");
		type(v, R.id.car_move_yzm_et, "123456");
		((Spinner) v.findViewById(R.id.car_move_detail_spinner)).setSelection(2); // 沪B
		type(v, R.id.car_move_cphm_et, "67890");
		type(v, R.id.car_move_dmsb_et, "8765");
		click(v, R.id.car_move_check_btn);
		// The success screen appears only after the HTTP answer, so it is awaited rather than
		// asserted.
		waitFor(shownIs(main, CheckSuccessFragment.class));
		assertEquals("挪车服务", text(shown(main).getView(), R.id.top_tv));
		JSONObject row = nuoche("13700007001").getJSONObject(0);
		assertEquals("沪B67890", row.getString("FHPHM"));
		assertEquals("13700007002", row.getString("FCALLTEL"));
		assertEquals("02", row.getString("FHPZL"));

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		v = shown(main).getView();
		click(v, R.id.car_move_check_btn);
		waitForToast("已经添加过挪车服务");
		click(v, R.id.car_move_protocol_tv);
		assertTrue(shown(main) instanceof ProtocolFragment);
	}

	@Test
	public void carMoveFormShowsItsMessages() throws Exception {
		MainActivity main = main();
		View v = open(main, CarMoveDetailFragment.getInstance()).getView();
		String[][] cases = { // phone, code, plate, VIN code, message
				{ "1370000700", "1", "12345", "4321", "请输入正确的手机号码" },
				{ "23700007001", "1", "12345", "4321", "请输入正确的手机号码" },
				{ "13700007001", "", "12345", "4321", "请输入验证码" },
				{ "13700007001", "1", "1234", "4321", "请输入正确的车牌号码" },
				{ "13700007001", "1", "12345", "432", "请输入四位识别代码" },
				{ "13700007001", "1", "12345", "1111", "识别代码不正确" } };
		for (String[] c : cases) {
			type(v, R.id.car_move_tel_et, c[0]);
			type(v, R.id.car_move_yzm_et, c[1]);
			type(v, R.id.car_move_cphm_et, c[2]);
			type(v, R.id.car_move_dmsb_et, c[3]);
			// Resetting makes sure the awaited toast comes from this click. The first two rows
			// expect the same text, so without the reset the second wait would pass at once.
			ShadowToast.reset();
			click(v, R.id.car_move_check_btn);
			waitForToast(c[4]);
		}
		type(v, R.id.car_move_tel_et, "1370000700");
		click(v, R.id.car_move_yzm_btn);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myCarMovesModifyAndDelete() throws Exception {
		login("13700007003");
		StubServer.seed().getJSONObject("car").getJSONArray("nuoche").put(new JSONObject().put("user", "13700007003")
				.put("FHPZL", "02").put("FHPHM", "京B56789").put("FCALLTEL", "13700007004"));
		MainActivity main = main();
		click(main.getWindow().getDecorView(), R.id.main_layout_my);
		click(shown(main).getView(), R.id.my_move_service_layout);
		assertTrue(shown(main) instanceof MyMoveListFragment);
		View row = row(main, R.id.move_history_list_view, 0);
		assertEquals("京B56789", text(row, R.id.item_move_service_name_tv));

		click(row, R.id.item_move_service_change_btn);
		View v = shown(main).getView();
		assertTrue(shown(main) instanceof ModifyCarMoveFragment);
		assertEquals("56789", text(v, R.id.modify_car_move_cphm_et));
		type(v, R.id.modify_car_move_dmsb_et, "98");
		click(v, R.id.modify_car_move_check_btn);
		assertEquals("请输入四位识别代码", ShadowToast.getTextOfLatestToast());
		((Spinner) v.findViewById(R.id.modify_car_move_hplx_spinner)).setSelection(1);
		((Spinner) v.findViewById(R.id.modify_car_move_detail_spinner)).setSelection(3); // 粤A
		type(v, R.id.modify_car_move_cphm_et, "88888");
		type(v, R.id.modify_car_move_dmsb_et, "2469");
		click(v, R.id.modify_car_move_check_btn);
		waitForToast("识别代码不正确");
		type(v, R.id.modify_car_move_dmsb_et, "2468");
		click(v, R.id.modify_car_move_check_btn);
		waitFor(shownIs(main, CheckSuccessFragment.class));
		assertEquals("粤A88888", nuoche("13700007003").getJSONObject(0).getString("FHPHM"));
		assertEquals("01", nuoche("13700007003").getJSONObject(0).getString("FHPZL"));

		// Two presses pass the success and edit screens and return to the list, which reloads with
		// the new plate.
		main.onBackPressed();
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		row = row(main, R.id.move_history_list_view, 0);
		assertEquals("粤A88888", text(row, R.id.item_move_service_name_tv));
		click(row, R.id.item_move_service_delete_btn);
		waitForToast("删除成功");
		assertEquals(0, ((ListView) shown(main).getView().findViewById(R.id.move_history_list_view)).getCount());
		assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.move_his_notice_tv).getVisibility());
		assertEquals(0, nuoche("13700007003").length());
	}

	@Test
	public void modifyKeepsThePlatesPrefix() throws Exception {
		login("13700007006");
		StubServer.seed().getJSONObject("car").getJSONArray("nuoche").put(new JSONObject().put("user", "13700007006")
				.put("FHPZL", "02").put("FHPHM", "沪B67890").put("FCALLTEL", "13700007007"));
		MainActivity main = main();
		View v = open(main, ModifyCarMoveFragment.getInstance("13700007007", "沪B67890")).getView();
		assertEquals("沪B", ((Spinner) v.findViewById(R.id.modify_car_move_detail_spinner)).getSelectedItem());
		type(v, R.id.modify_car_move_dmsb_et, "8765");
		click(v, R.id.modify_car_move_check_btn);
		waitFor(shownIs(main, CheckSuccessFragment.class));
		assertEquals("沪B67890", nuoche("13700007006").getJSONObject(0).getString("FHPHM"));
	}

	@Test
	public void modifyFormIsRebuiltAfterRecreation() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		open(c.get(), ModifyCarMoveFragment.getInstance("13700007009", "京B56789"));
		Bundle state = new Bundle();
		c.pause().stop().saveInstanceState(state).destroy();
		// the system rebuilds the form through its empty constructor
		c = Robolectric.buildActivity(MainActivity.class).create(state);
		// A one-element array lets the anonymous callback pass the text back out.
		final String[] plate = new String[1];
		c.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle saved) {
				if (f instanceof ModifyCarMoveFragment) {
					plate[0] = text(v, R.id.modify_car_move_cphm_et);
				}
			}
		}, false);
		c.start().postCreate(state).resume().visible();
		assertEquals("56789", plate[0]);
	}

	@Test
	public void leavingCarMoveFormsBeforeTheAnswer() throws Exception {
		login("13700007010");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View v = open(c.get(), CarMoveDetailFragment.getInstance()).getView();
		type(v, R.id.car_move_tel_et, "13700007011");
		leaveOn(c, v, R.id.car_move_yzm_btn);
		c = Robolectric.buildActivity(MainActivity.class).setup();
		v = open(c.get(), ModifyCarMoveFragment.getInstance("13700007011", "京A12345")).getView();
		type(v, R.id.modify_car_move_dmsb_et, "4321");
		leaveOn(c, v, R.id.modify_car_move_check_btn); // nothing registered: 识别代码不正确
	}

	@Test
	public void inspectionStationsAndBooking() throws Exception {
		final MainActivity main = main();
		click(shown(main).getView(), R.id.home_check);
		assertTrue(shown(main) instanceof CheckCarFragment);
		final ImageView banner = (ImageView) shown(main).getView().findViewById(R.id.check_car_iv);
		View row = row(main, R.id.check_car_list_view, 0);
		assertEquals("北京朝阳机动车检测场", text(row, R.id.item_cc_title_tv));
		assertEquals("地址：北京市朝阳区东四环中路78号", text(row, R.id.item_cc_address_tv));
		// The banner loads asynchronously, so the test waits for a drawable of width 120.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getDrawable() != null && banner.getDrawable().getIntrinsicWidth() == 120;
			}
		});
		click(row, R.id.yy_daohang);
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(MarkerLocationActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("116.4871", map.getStringExtra("GPSX"));
		assertEquals("39.9125", map.getStringExtra("GPSY"));
		Activity place = Robolectric.buildActivity(MarkerLocationActivity.class, map).setup().get();
		assertEquals("北京朝阳机动车检测场", text(place.getWindow().getDecorView(), R.id.marker_name_tv));
		assertEquals("010-65001234", text(place.getWindow().getDecorView(), R.id.marker_phone_tv));

		ListView list = (ListView) shown(main).getView().findViewById(R.id.check_car_list_view);
		// Calls the list's item click listener with row 0, as a tap on it would.
		list.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main) instanceof LoginFragment);
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		login("13700007005");
		list = (ListView) shown(main).getView().findViewById(R.id.check_car_list_view);
		list.performItemClick(row(main, R.id.check_car_list_view, 1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof CheckCarDetailFragment);
		View v = shown(main).getView();
		assertEquals("上海浦东机动车检测站", text(v, R.id.jc_detail_title_tv));
		((Spinner) v.findViewById(R.id.jc_detail_cphm_spinner)).setSelection(4); // 吉A
		type(v, R.id.jc_detail_cphm_et, "7c001");
		type(v, R.id.jc_detail_lxfs_et, "13700007005");
		Calendar today = Calendar.getInstance();
		// Today's date is refused, since bookings start from the next day.
		pickDate(v, today);
		click(v, R.id.jc_detail_sure_btn);
		assertEquals("选择日期必须从第二日起", ShadowToast.getTextOfLatestToast());
		type(v, R.id.jc_detail_lxfs_et, "1370000700");
		click(v, R.id.jc_detail_sure_btn);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(v, R.id.jc_detail_lxfs_et, "13700007005");
		// Three characters are too few for a plate number.
		type(v, R.id.jc_detail_cphm_et, "7c0");
		click(v, R.id.jc_detail_sure_btn);
		assertEquals("请输入正确的车牌号码", ShadowToast.getTextOfLatestToast());

		type(v, R.id.jc_detail_cphm_et, "7c001");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 3);
		pickDate(v, day);
		String date = new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime());
		assertEquals(date, text(v, R.id.jc_detail_yyrq_tv));
		((Spinner) v.findViewById(R.id.jc_detail_yysj_spinner)).setSelection(1);
		click(v, R.id.jc_detail_sure_btn);
		waitFor(shownIs(main, CheckCarSureFragment.class));
		// The typed 7c001 appears upper-cased after the 吉A prefix, and time slot index 1 shows as
		// 10:00.
		assertEquals("车牌号码  吉A7C001 的车辆已经成功预约上海浦东机动车检测站车辆年检服务，时间为" + date
				+ " 10:00。请准时前往检车现场联系代办人员办理便捷检车业务。", text(shown(main).getView(), R.id.check_succ_tv));
		assertTrue(PreferenceHelper.readBoolean(main, "booking", "phone", false));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_dot).getVisibility());
		JSONArray all = StubServer.seed().getJSONObject("car").getJSONArray("bookings");
		JSONObject b = all.getJSONObject(all.length() - 1);
		assertEquals("13700007005", b.getString("user"));
		assertEquals("吉A7C001", b.getString("FPLATENO"));
		// The server stores the date as yyyy-MM-dd plus the slot time, unlike the yyyy年MM月dd日
		// display, and FID 2 belongs to the second row picked above.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 10:00", b.getString("FCHECKDATE"));
		assertEquals("2", b.getString("FID"));
	}

	@Test
	public void leavingInspectionScreensBeforeTheAnswer() throws Exception {
		login("13700007012");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the transaction without idling the main looper, unlike open, so nothing posted is
		// processed before leaveOn destroys the activity.
		c.get().change(CheckCarFragment.getInstance(), true);
		c.get().getSupportFragmentManager().executePendingTransactions();
		// A null form skips the click and dialog cancel, leaving only the list's own request
		// outstanding.
		leaveOn(c, null, 0);
		c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View v = open(main, CheckCarDetailFragment.getInstance("北京朝阳机动车检测场", "010-65001234", "1")).getView();
		type(v, R.id.jc_detail_cphm_et, "12345");
		type(v, R.id.jc_detail_lxfs_et, "13700007012");
		click(v, R.id.jc_detail_sure_btn);
		waitFor(shownIs(main, CheckCarSureFragment.class));
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		leaveOn(c, shown(main).getView(), R.id.jc_detail_sure_btn); // the same time again: taken
	}

	@Test
	public void myInspectionsOpenTheirConfirmation() throws Exception {
		login("13800138000");
		MainActivity main = main();
		click(main.getWindow().getDecorView(), R.id.main_layout_my);
		click(shown(main).getView(), R.id.my_check_service_layout);
		View row = row(main, R.id.check_history_list_view, 0);
		assertEquals("北京朝阳机动车检测场", text(row, R.id.item_check_list_name_tv));
		assertEquals("京A12345", text(row, R.id.item_check_list_cp_tv));
		assertEquals("2015-12-20", text(row, R.id.item_check_list_date_tv));
		assertEquals("09:00-10:00", text(row, R.id.item_check_list_time_tv));
		((ListView) shown(main).getView().findViewById(R.id.check_history_list_view)).performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(shown(main).getView(), R.id.check_succ_tv)
				.startsWith("车牌号码  京A12345 的车辆已经成功预约北京朝阳机动车检测场车辆年检服务，时间为2015-12-20 09:00-10:00。"));
	}

	// taps the button, Back closes the progress dialog and the app is left before the server answers
	private static void leaveOn(ActivityController<MainActivity> c, View form, int button) throws Exception {
		if (form != null) {
			assertTrue(form.findViewById(button).performClick());
			// Cancelling the dialog stands in for the Back key closing it.
			ShadowDialog.getLatestDialog().cancel();
		}
		// After the activity is destroyed, the main looper keeps running for two seconds, so an
		// exception in a late answer's handler surfaces in this test.
		c.pause().stop().destroy();
		final long end = System.currentTimeMillis() + 2000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	// opens the date field's popup, turns its wheels to the day and confirms
	private static void pickDate(View form, Calendar day) {
		click(form, R.id.jc_detail_yyrq_tv);
		// The popup is reached through the application's shadow because it is not part of the
		// fragment's view tree.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View p = pop.getContentView();
		((WheelView) p.findViewById(R.id.time_year)).setCurrentItem(day.get(Calendar.YEAR) - 1990);
		((WheelView) p.findViewById(R.id.time_month)).setCurrentItem(day.get(Calendar.MONTH));
		((WheelView) p.findViewById(R.id.time_day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
		click(p, R.id.time_submit);
	}

	// the shown list's row once the server's answer filled it
	private static View row(final MainActivity main, final int list, final int i) throws Exception {
		// getChildAt counts laid-out children, not adapter positions, so i must fall within the
		// rows on screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) shown(main).getView().findViewById(list)).getChildCount() > i;
			}
		});
		return ((ListView) shown(main).getView().findViewById(list)).getChildAt(i);
	}

	/**
	 * Returned as a Callable so waitFor re-checks the shown fragment on each looper pass.
	 */
	private static Callable<Boolean> shownIs(final MainActivity main, final Class<?> screen) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return screen.isInstance(shown(main));
			}
		};
	}

	private static JSONArray nuoche(String user) throws Exception {
		// Collects this user's nuoche records from the live seed. The result is empty when there
		// are none, which the delete test relies on.
		JSONArray all = StubServer.seed().getJSONObject("car").getJSONArray("nuoche"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("user").equals(user)) {
				out.put(all.getJSONObject(i));
			}
		}
		return out;
	}

	private static String text(View root, int id) {
		// Fails with ClassCastException if id is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
