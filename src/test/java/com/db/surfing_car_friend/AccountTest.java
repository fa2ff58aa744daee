/*
 * Robolectric tests of the account screens reached from MainActivity: login, the My page, personal
 * info editing, password change, settings and messages. Each test builds the activity through
 * AppTest's helpers and drives the screens by clicking and typing into views. It then runs the
 * main looper until the toast or screen produced by StubServer's HTTP answer appears. Server-side
 * results are read from the users array of StubServer's seed JSON, which is shared static state
 * that some tests also change directly. Login is usually faked by writing the phone_file
 * preferences instead of going through the login screen.
 */
package com.db.surfing_car_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.fragment.ChangeInfoFragment;
import com.db.surfing_car_friend.fragment.LoginFragment;
import com.db.surfing_car_friend.fragment.MessageFragment;
import com.db.surfing_car_friend.fragment.ModifyInfoFragment;
import com.db.surfing_car_friend.fragment.MyCheckListFragment;
import com.db.surfing_car_friend.fragment.MyFragment;
import com.db.surfing_car_friend.fragment.MyInfoFragment;
import com.db.surfing_car_friend.fragment.MyMoveListFragment;
import com.db.surfing_car_friend.fragment.MyOrderFragment;
import com.db.surfing_car_friend.fragment.ProtocolFragment;
import com.db.surfing_car_friend.fragment.PswChangeFragment;
import com.db.surfing_car_friend.fragment.SettingFragment;
import com.db.surfing_car_friend.fragment.WelcomeFragment;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CarService;
import server.StubServer;

public class AccountTest extends AppTest {

	/**
	 * The five rows of the My page, in order. myPageLoggedOutThenLoggedIn pairs index i with the
	 * fragment class at the same index in its screens array, so both arrays must keep the same
	 * order.
	 */
	private static final int[] MY_ROWS = { R.id.my_info_layout, R.id.my_move_service_layout,
			R.id.my_check_service_layout, R.id.my_order_layout, R.id.my_message_layout };

	@Test
	public void loginWithSmsPasswordFromMyPage() throws Exception {
		MainActivity main = main();
		tab(main, R.id.main_layout_my);
		click(shown(main).getView(), R.id.my_login_btn);
		assertTrue(shown(main) instanceof LoginFragment);

		click(shown(main).getView(), R.id.login_protocol_tv);
		protocolLoaded(main);
		back(main);

		View v = shown(main).getView();
		type(v, R.id.login_phone_et, "13700000005");
		click(v, R.id.login_getyzm_tv);
		// The countdown's first value is checked right after the click, before the server's toast
		// is awaited.
		assertEquals("正在获取验证码(60)", text(v, R.id.login_notice_tv));
		waitForToast("已收到您的通知，请耐心等待短信");
		// Taking the password from the seed record keeps the test in step with whatever the seed
		// holds for this number.
		type(v, R.id.login_psw_et, user("13700000005").getString("pwd"));
		click(v, R.id.login_btn);
		waitForToast("登录成功");
		assertEquals("13700000005", PreferenceHelper.readString(main, "phone_file", "phone"));
		assertTrue(shown(main) instanceof MyFragment);
		assertEquals("13700000005", text(shown(main).getView(), R.id.my_phone_tv));
	}

	@Test
	public void loginMistakesThenOfferTileLoginOpensWelcome() throws Exception {
		MainActivity main = main();
		click(shown(main).getChildFragmentManager().getFragments().get(0).getView(), R.id.tv_ly);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		View v = shown(main).getView();
		click(v, R.id.login_getyzm_tv);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(v, R.id.login_phone_et, "1380013800");
		click(v, R.id.login_btn);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(v, R.id.login_phone_et, "13800138000");
		click(v, R.id.login_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(v, R.id.login_psw_et, "12345");
		click(v, R.id.login_btn);
		assertEquals("请输入六位密码", ShadowToast.getTextOfLatestToast());
		type(v, R.id.login_psw_et, "000000");
		// The first click unticks the agreement, which the refusal below shows was ticked by
		// default. The second click ticks it again.
		v.findViewById(R.id.login_checkBox).performClick();
		click(v, R.id.login_btn);
		assertEquals("请同意服务协议", ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.login_checkBox).performClick();
		click(v, R.id.login_btn);
		// The server refuses 13800138000 with 000000 as a wrong password and 13600000000 as an
		// unknown phone, and neither refusal may set is_login.
		waitForToast("请输入正确密码");
		type(v, R.id.login_phone_et, "13600000000");
		click(v, R.id.login_btn);
		waitForToast("请输入正确手机号");
		assertFalse(PreferenceHelper.readBoolean(context(), "phone_file", "is_login", false));
		type(v, R.id.login_phone_et, "13800138000");
		type(v, R.id.login_psw_et, "123456");
		click(v, R.id.login_btn);
		waitForToast("登录成功");
		// A login started from this tile lands on WelcomeFragment rather than MyFragment.
		assertTrue(shown(main) instanceof WelcomeFragment);
	}

	@Test
	public void myPageLoggedOutThenLoggedIn() throws Exception {
		MainActivity main = main();
		tab(main, R.id.main_layout_my);
		assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.my_login_btn).getVisibility());
		for (int row : MY_ROWS) {
			click(shown(main).getView(), row);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertTrue(shown(main) instanceof LoginFragment);
			back(main);
		}

		login("13800138000");
		// The booking and order flags under key phone make the message and order dots show, as
		// checked below.
		PreferenceHelper.write(main, "booking", "phone", true);
		PreferenceHelper.write(main, "order", "phone", true);
		tab(main, R.id.main_layout_my);
		View v = shown(main).getView();
		assertEquals("13800138000", text(v, R.id.my_phone_tv));
		assertEquals(View.GONE, v.findViewById(R.id.my_login_btn).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_msg_dot).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_order_dot).getVisibility());
		Class<?>[] screens = { MyInfoFragment.class, MyMoveListFragment.class, MyCheckListFragment.class,
				MyOrderFragment.class, MessageFragment.class };
		for (int i = 0; i < MY_ROWS.length; i++) {
			click(shown(main).getView(), MY_ROWS[i]);
			assertTrue(screens[i].isInstance(shown(main)));
			waitFor(() -> !loading(shown(main).getView())); // its list has come before going back
			back(main);
			assertTrue(shown(main) instanceof MyFragment);
		}
	}

	@Test
	public void myInfoShowsAndSavesChanges() throws Exception {
		account("13700000007");
		login("13700000007");
		MainActivity main = main();
		tab(main, R.id.main_layout_my);
		click(shown(main).getView(), R.id.my_info_layout);
		// The edit button is enabled only once the info answer has arrived, so it serves as the
		// loaded signal.
		infoLoaded(main);
		View v = shown(main).getView();
		assertEquals("13700000007", text(v, R.id.info_phone_tv));

		click(v, R.id.my_info_btn);
		assertTrue(shown(main) instanceof ChangeInfoFragment);
		v = shown(main).getView();
		((Spinner) v.findViewById(R.id.change_info_cphm_spinner)).setSelection(2);
		type(v, R.id.change_info_cphm_et, "67890");
		type(v, R.id.change_info_sbdm_et, "8765");
		type(v, R.id.change_info_jszh_et, "310101198505052345");
		type(v, R.id.change_info_dmbh_et, "9876");
		click(v, R.id.change_info_save);
		waitForToast("保存成功");
		JSONObject u = user("13700000007");
		assertEquals("02", u.getString("FPLATETYPE"));
		assertEquals("沪B67890", u.getString("FPLATENO"));

		assertTrue(shown(main) instanceof MyInfoFragment);
		infoLoaded(main);
		v = shown(main).getView();
		assertEquals("沪B67890", text(v, R.id.info_cphm_tv));
		assertEquals("310101198505052345", text(v, R.id.info_jszh_tv));
	}

	@Test
	public void changeInfoMistakesShowTheirMessages() throws Exception {
		login("13800138000");
		View v = open(main(), ChangeInfoFragment.getInstance("13800138000", 2, "", "", "", "")).getView();
		click(v, R.id.change_info_save);
		assertEquals("请输入车牌号码或驾驶证号", ShadowToast.getTextOfLatestToast());
		type(v, R.id.change_info_cphm_et, "1234");
		type(v, R.id.change_info_sbdm_et, "4321");
		click(v, R.id.change_info_save);
		assertEquals("请输入正确的车牌号码", ShadowToast.getTextOfLatestToast());
		type(v, R.id.change_info_cphm_et, "12345");
		type(v, R.id.change_info_sbdm_et, "9999");
		click(v, R.id.change_info_save);
		waitForToast("保存失败，请核对后重试");
		assertEquals("4321", user("13800138000").getString("SBDM"));
	}

	@Test
	public void changeInfoPlateAndLicenceWithoutFileNumberSaysWhy() throws Exception {
		login("13800138000");
		View v = open(main(), ChangeInfoFragment.getInstance("13800138000", 2, "", "", "", "")).getView();
		type(v, R.id.change_info_cphm_et, "12345");
		type(v, R.id.change_info_jszh_et, "310101198505052345");
		click(v, R.id.change_info_save);
		assertEquals("请输入档案编号后四位", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeInfoOpenWhenTheScreenIsRecreated() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		open(c.get(), ChangeInfoFragment.getInstance("13800138000", 2, "沪B67890", "8765", "", ""));
		c.recreate(); // a turn of the phone
		// Idling lets the recreated activity's fragment transactions run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(c.get()).isVisible());
	}

	@Test
	public void leavingBeforeTheAnswerComes() throws Exception {
		account("13700000021");
		MainActivity main = main();
		View v = open(main, LoginFragment.getInstance(8)).getView();
		type(v, R.id.login_phone_et, "13700000021");
		type(v, R.id.login_psw_et, "135790");
		leave(main, v, R.id.login_btn);
		// The login leaves no trace in the seed to wait on, so the condition holds at once and
		// only answered's one-second wait matters.
		answered(() -> true);

		v = open(main, ChangeInfoFragment.getInstance("13700000021", 2, "", "", "", "")).getView();
		((Spinner) v.findViewById(R.id.change_info_cphm_spinner)).setSelection(2);
		type(v, R.id.change_info_cphm_et, "67890");
		type(v, R.id.change_info_sbdm_et, "8765");
		leave(main, v, R.id.change_info_save);
		answered(() -> "沪B67890".equals(user("13700000021").getString("FPLATENO")));
		// The back press in leave must have taken the form off screen.
		assertFalse(shown(main) instanceof ChangeInfoFragment);
	}

	@Test
	public void modifyInfoBackButtonGoesBack() throws Exception {
		MainActivity main = main();
		touch(open(main, ModifyInfoFragment.getInstance()).getView(), R.id.top_ib);
		assertFalse(shown(main) instanceof ModifyInfoFragment);
	}

	@Test
	public void passwordChangeThenLoginWithTheNewOne() throws Exception {
		login("13700000008");
		MainActivity main = main();
		tab(main, R.id.main_layout_set);
		click(shown(main).getView(), R.id.setting_psw_change_layout);
		View v = shown(main).getView();
		click(v, R.id.pwd_change_yzm_tv);
		assertEquals("正在获取验证码(60)", text(v, R.id.pwd_change_msg_tv));
		waitForToast("已收到您的通知，请耐心等待短信");
		type(v, R.id.pwd_change_old_et, user("13700000008").getString("pwd"));
		type(v, R.id.pwd_change_new1_et, "246810");
		type(v, R.id.pwd_change_new2_et, "246810");
		click(v, R.id.pwd_change_btn);
		waitForToast("修改成功");
		assertTrue(shown(main) instanceof SettingFragment);

		v = open(main, LoginFragment.getInstance(8)).getView();
		type(v, R.id.login_phone_et, "13700000008");
		type(v, R.id.login_psw_et, "246810");
		click(v, R.id.login_btn);
		waitForToast("登录成功");
		assertTrue(shown(main) instanceof SettingFragment);
	}

	@Test
	public void passwordChangeMistakesShowTheirMessages() throws Exception {
		MainActivity main = main();
		tab(main, R.id.main_layout_set);
		click(shown(main).getView(), R.id.setting_psw_change_layout);
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());

		login("13800138000");
		View v = open(main, PswChangeFragment.getInstance()).getView();
		click(v, R.id.pwd_change_btn);
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		type(v, R.id.pwd_change_old_et, "000000");
		type(v, R.id.pwd_change_new1_et, "111111");
		type(v, R.id.pwd_change_new2_et, "222222");
		click(v, R.id.pwd_change_btn);
		assertEquals(View.VISIBLE, v.findViewById(R.id.pwd_change_notice_tv).getVisibility());
		assertEquals("", text(v, R.id.pwd_change_new2_et));
		type(v, R.id.pwd_change_new1_et, "111111");
		type(v, R.id.pwd_change_new2_et, "111111");
		click(v, R.id.pwd_change_btn);
		waitForToast("请输入正确密码");
		assertEquals("123456", user("13800138000").getString("pwd"));
	}

	@Test
	public void settingsVersionUpdateHotlineAgreementAndLogOut() throws Exception {
		login("13800138000");
		MainActivity main = main();
		tab(main, R.id.main_layout_set);
		View v = shown(main).getView();
		assertEquals("版本号    V1.0", text(v, R.id.tv_version));
		click(v, R.id.setting_new_version_layout);
		waitForToast("当前已是最新版本");
		JSONObject car = StubServer.seed().getJSONObject("car");
		// Raising the seed's version makes the next check find an update. The finally block puts
		// 1.0 back even if the wait times out, because other tests share the seed.
		car.put("version", "1.1");
		try {
			click(v, R.id.setting_new_version_layout);
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
		} finally {
			car.put("version", "1.0");
		}
		assertEquals("发现新版本 V1.1", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
		ShadowDialog.getLatestDialog().dismiss();

		click(v, R.id.setting_phone_layout);
		// The hotline and exit confirmations are DialogFragments added under the tag dialog.
		// Confirming the call must start an ACTION_DIAL intent for the shown number.
		DialogFragment call = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals("118114", text(call.getView(), R.id.call_phone_tv));
		click(call.getView(), R.id.call_sure_btn);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:118114", dial.getDataString());

		click(v, R.id.setting_service_protocol_layout);
		protocolLoaded(main);
		back(main);

		v = shown(main).getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.setting_exit_layout).getVisibility());
		click(v, R.id.setting_exit_layout);
		DialogFragment exit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
		click(exit.getView(), R.id.exit_sure_btn);
		// Logging out sets phone to an empty string and is_login to false. Reading with default
		// true makes sure the key was written as false, not removed.
		assertEquals("", PreferenceHelper.readString(main, "phone_file", "phone"));
		assertFalse(PreferenceHelper.readBoolean(main, "phone_file", "is_login", true));
		assertTrue(shown(main) instanceof SettingFragment);
		assertEquals(View.GONE, shown(main).getView().findViewById(R.id.setting_exit_layout).getVisibility());
		tab(main, R.id.main_layout_my);
		assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.my_login_btn).getVisibility());
	}

	@Test
	public void messagesPullToRefreshAndLoadMore() throws Exception {
		login("13800138000");
		PreferenceHelper.write(context(), "booking", "phone", true);
		MainActivity main = main();
		tab(main, R.id.main_layout_my);
		click(shown(main).getView(), R.id.my_message_layout);
		assertFalse(PreferenceHelper.readBoolean(main, "booking", "phone", true));
		ListView list = (ListView) shown(main).getView().findViewById(R.id.message_list_view);
		rows(list, 10);
		assertEquals("2015-12-20 10:00:00", text(list.getAdapter().getView(1, null, list), R.id.item_message_tv_time));

		// The footer is the adapter's last item, and its first child is the clickable load-more
		// text.
		View more = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		assertEquals("加载更多", text(more));
		click(more);
		rows(list, 12);
		click(more);
		waitForToast("没有更多数据了");

		long t = System.currentTimeMillis();
		// The events go straight to the list's onTouchEvent, not through the window. This is
		// enough to start its pull-to-refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 400, 0));
		rows(list, 10);

		back(main);
		assertEquals(View.GONE, shown(main).getView().findViewById(R.id.iv_msg_dot).getVisibility());
	}

	// the list shows n messages (besides the pull header and the load-more footer)
	private static void rows(ListView list, int n) throws Exception {
		// The two extra adapter items are the header and footer, so 10 messages mean a count of
		// 12.
		waitFor(() -> list.getAdapter().getCount() - 2 == n);
	}

	// a progress bar of the screen still shows
	private static boolean loading(View v) {
		// Depth-first search for a visible ProgressBar. A leaf that is neither a ProgressBar nor a
		// ViewGroup makes the loop end at once and returns false.
		if (v instanceof ProgressBar) {
			return v.getVisibility() == View.VISIBLE;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (loading(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	// taps id, then leaves while the server holds its answer: the back key closes the progress dialog, then the screen
	private static void leave(MainActivity main, View v, int id) {
		// The click, the dialog cancel and the back press run while this thread holds the
		// CarService class monitor. Server code synchronized on that class therefore cannot answer
		// until the screen has been left.
		synchronized (CarService.class) {
			assertTrue(v.findViewById(id).performClick());
			// The latest dialog must be the progress dialog that this click opened.
			ShadowDialog.getLatestDialog().cancel();
			back(main);
		}
	}

	// the server has done its part; its answer then comes back to the screen that was left
	private static void answered(Callable<Boolean> done) throws Exception {
		// First waits for the server-side effect. It then keeps running the main looper for over a
		// second, so the answer delivered to the left screen is handled inside this test.
		waitFor(done);
		long t = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - t > 1000);
	}

	private static void protocolLoaded(MainActivity main) throws Exception {
		assertTrue(shown(main) instanceof ProtocolFragment);
		WebView web = (WebView) shown(main).getView().findViewById(R.id.webView);
		// The expected URL is the seed's fuwu field, so the page must load exactly what the server
		// supplies.
		String url = StubServer.seed().getJSONObject("car").getString("fuwu");
		waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
	}

	private static void infoLoaded(MainActivity main) throws Exception {
		waitFor(() -> shown(main).getView().findViewById(R.id.my_info_btn).isEnabled());
	}

	private static void tab(MainActivity main, int id) {
		// Tab ids belong to the activity's layout, outside the shown fragment, so the search
		// starts from the decor view.
		click(main.getWindow().getDecorView(), id);
	}

	private static void back(MainActivity main) {
		main.onBackPressed();
		// Idling runs the pending fragment pop, so shown() returns the previous screen afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(View v) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	// an account the server stand-in holds for this phone, with no car or licence yet
	private static void account(String phone) throws Exception {
		// Appends to the shared seed's users array. Its password 135790 is the one
		// leavingBeforeTheAnswerComes types.
		StubServer.seed().getJSONObject("car").getJSONArray("users").put(new JSONObject().put("phone", phone)
				.put("pwd", "135790").put("FPLATETYPE", "").put("FPLATENO", "").put("SBDM", "").put("FIDCARD", "")
				.put("DAHM", ""));
	}

	private static JSONObject user(String phone) throws Exception {
		// Linear search by phone. It returns the object held in the seed, so later server writes
		// are visible through it, and null for an unknown phone.
		JSONArray users = StubServer.seed().getJSONObject("car").getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("phone").equals(phone)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}
}
