/*
 * Tests for the violation query screen and its offers. The query screen has a vehicle mode and a
 * licence mode, selected by a spinner, each with its own history list that survives a restart. The
 * tests also cover deleting a record with a long press, dropping a reply after the user has left,
 * validation messages, the help dialogs and the guide pager. The offer tests use users added to
 * the server seed through user(). Small helpers wait for a screen, a view or the end of HTTP
 * threads, and read rows and dialog views.
 */
package com.db.surfing_car_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.fragment.CarServerFragment;
import com.db.surfing_car_friend.fragment.ChangeInfoFragment;
import com.db.surfing_car_friend.fragment.NoticeFragment;
import com.db.surfing_car_friend.fragment.QueryCarFragment;
import com.db.surfing_car_friend.fragment.QueryResultFragment;
import com.db.surfing_car_friend.fragment.WelcomeFragment;
import com.db.surfing_car_friend.fragment.WzQueryFragment;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

public class ViolationTest extends AppTest {

	/**
	 * An 18-character number. Screens show it with its first and last four characters kept and ten
	 * asterisks between, as "1101**********1234".
	 */
	private static final String LICENCE = "110101198001011234";

	@Test
	public void vehicleAndLicenceQueriesKeepTheirHistory() throws Exception {
		MainActivity main = main();
		click(shown(main).getView(), R.id.home_wz);
		View v = shown(main).getView();
		// Position 1 sets the plate type and position 3 the plate prefix; the records screen's
		// title joins that prefix with the typed digits.
		select(v, R.id.wz_flapper_type_spinner, 1);
		select(v, R.id.wz_car_number_spinner, 3);
		type(v, R.id.wz_cphm_et, "88888");
		type(v, R.id.wz_dmsb_et, "2468");
		click(v, R.id.wz_query_btn);
		// The query answers asynchronously, so the test polls until the records screen is shown.
		View result = waitForScreen(main, QueryCarFragment.class);
		assertEquals("粤A88888", text(result, R.id.top_tv));
		ListView records = (ListView) result.findViewById(R.id.result_list);
		assertEquals(1, records.getAdapter().getCount());
		View row = records.getAdapter().getView(0, null, records);
		assertEquals("2015-09-01", text(row, R.id.peccany_date));
		assertEquals("14:20:00", text(row, R.id.peccany_time));
		assertEquals("星期二", text(row, R.id.peccany_week));
		assertEquals("未处理", text(row, R.id.peccany_handle));
		assertEquals("广州市天河区天河路体育中心段", text(row, R.id.peccany_address));
		back(main);

		// the driving licence query, on the other page of the type spinner
		v = shown(main).getView();
		select(v, R.id.wz_query_type_spinner, 1);
		assertEquals(View.VISIBLE, v.findViewById(R.id.jsz_layout).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.jdc_layout).getVisibility());
		type(v, R.id.wz_sfzh_et, LICENCE);
		type(v, R.id.wz_dabh_et, "5678");
		click(v, R.id.wz_query_btn);
		result = waitForScreen(main, QueryCarFragment.class);
		assertEquals(LICENCE, text(result, R.id.top_tv));
		back(main);
		// Row 0 of the licence history now holds the masked number, with a count of 2, a fine of
		// 300 and 9 points from the seed.
		assertRecord(history(main), 0, "1101**********1234", "2", "300", "9");

		// restarted, the app shows both histories again; a row shows its records again
		main = main();
		click(shown(main).getView(), R.id.home_wz);
		ListView list = history(main);
		assertRecord(list, 0, "粤A88888", "1", "200", "3");
		// Tapping a history row queries again and opens the records with the plate as the title.
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("粤A88888", text(shown(main).getView(), R.id.top_tv));
		back(main);
		select(shown(main).getView(), R.id.wz_query_type_spinner, 1);
		assertRecord(history(main), 0, "1101**********1234", "2", "300", "9");
	}

	@Test
	public void longPressDeletesARecordForGood() throws Exception {
		MainActivity main = main();
		WzQueryFragment wz = open(main, WzQueryFragment.getInstance());
		type(wz.getView(), R.id.wz_cphm_et, "12345");
		type(wz.getView(), R.id.wz_dmsb_et, "4321");
		click(wz.getView(), R.id.wz_query_btn);
		waitForScreen(main, QueryCarFragment.class);
		back(main);
		ListView list = history(main);
		assertEquals(1, list.getAdapter().getCount());

		// a long press asks first, and cancel keeps the record; it does not open the records
		longPress(list, 0);
		assertTrue(shown(main) instanceof WzQueryFragment);
		dialogClick(main, R.id.delete_cancel_btn);
		assertEquals(1, history(main).getAdapter().getCount());
		longPress(history(main), 0);
		dialogClick(main, R.id.delete_sure_btn);
		assertEquals(0, history(main).getAdapter().getCount());
		// After deleting the last record the stored "jdc" list is empty, not null. A new start
		// then leaves the history list without an adapter.
		assertTrue(Utils.read(main, "jdc").isEmpty());

		main = main();
		open(main, WzQueryFragment.getInstance());
		assertNull(history(main).getAdapter());
	}

	@Test
	public void aReplyAfterTheQueryWasLeftIsDropped() throws Exception {
		MainActivity main = main();
		Fragment home = shown(main);
		WzQueryFragment wz = open(main, WzQueryFragment.getInstance());
		type(wz.getView(), R.id.wz_cphm_et, "12345");
		type(wz.getView(), R.id.wz_dmsb_et, "4321");
		// the progress dialog cancelled with back and the screen left before the reply comes
		assertTrue(wz.getView().findViewById(R.id.wz_query_btn).performClick());
		// Cancelling the progress dialog stands in for the back key while the request is still on
		// its way.
		ShadowDialog.getLatestDialog().cancel();
		back(main);
		// Waiting for the reply threads to end and idling lets a late reply be delivered. home
		// staying shown proves it opened no records screen.
		waitForReplies();
		assertSame(home, shown(main));
	}

	@Test
	public void queryMistakesShowTheirMessagesAndHelpOpens() throws Exception {
		MainActivity main = main();
		View v = open(main, WzQueryFragment.getInstance()).getView();
		// Each case holds the plate digits, the code and the toast expected. The fifth passes the
		// local checks but is refused by the server.
		String[][] cases = { { "", "4321", "请输入车牌号码" }, { "1234", "4321", "请输入正确的车牌号码" },
				{ "12345", "", "请输入识别代码后四位" }, { "12345", "321", "请输入四位识别代码" },
				{ "12345", "0000", "查询失败，请核对信息后重试" } };
		for (String[] c : cases) {
			type(v, R.id.wz_cphm_et, c[0]);
			type(v, R.id.wz_dmsb_et, c[1]);
			click(v, R.id.wz_query_btn);
			waitForToast(c[2]);
		}
		// No case saved a query, so nothing was ever stored under "jdc" and read returns null.
		assertNull(Utils.read(main, "jdc"));
		// Per these cases, a leading character, an uppercase Latin letter and five uppercase
		// letters or digits are accepted. A lowercase letter, four or six trailing characters, a
		// Latin first character, or a digit in second place are refused.
		assertTrue(Utils.isCphm("京A12345") && Utils.isCphm("粤B8K9C7"));
		assertFalse(Utils.isCphm("京a12345") || Utils.isCphm("京A1234") || Utils.isCphm("AA12345")
				|| Utils.isCphm("京A123456") || Utils.isCphm("京12345A"));

		// The help icon opens the list dialog tagged "dialog" with a title naming the field;
		// licence mode has its own icon.
		touch(v, R.id.wz_dmsb_ib);
		assertEquals("识别代码", dialogText(main, R.id.pop_title_tv));
		dialogClick(main, R.id.pop_close_btn);
		select(v, R.id.wz_query_type_spinner, 1);
		type(v, R.id.wz_sfzh_et, LICENCE);
		click(v, R.id.wz_query_btn);
		waitForToast("请输入档案编号后四位");
		touch(v, R.id.wz_dabh_ib);
		assertEquals("档案编号", dialogText(main, R.id.pop_title_tv));
	}

	@Test
	public void clickMeOpensTheGuideWithFollowingDots() throws Exception {
		MainActivity main = main();
		View v = open(main, WzQueryFragment.getInstance()).getView();
		type(v, R.id.wz_cphm_et, "12345");
		type(v, R.id.wz_dmsb_et, "4321");
		click(v, R.id.wz_query_btn);
		View result = waitForScreen(main, QueryCarFragment.class);
		// the records still to be paid; the paid one stays in the history only
		assertEquals(2, ((ListView) result.findViewById(R.id.result_list)).getAdapter().getCount());
		click(result, R.id.click_me_layout);
		assertTrue(shown(main) instanceof NoticeFragment);
		View guide = shown(main).getView();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll);
		// The dot of the current page is the disabled one: at first dot 0, and after moving to
		// page 1, dot 1.
		assertEquals(2, pager.getAdapter().getCount());
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		// getCurrent picks the state drawable's layer for the disabled state, whose colour must be
		// 0xff2d7bd6.
		assertEquals(0xff2d7bd6, ((GradientDrawable) dots.getChildAt(1).getBackground().getCurrent()).getColor()
				.getDefaultColor());
		back(main);
		assertTrue(shown(main) instanceof QueryCarFragment);
	}

	@Test
	public void offersReadTheUsersDataAndOpenTheirResults() throws Exception {
		// The seeded user has a plate and a code but an empty FIDCARD and DAHM, so licence offers
		// first ask for the data.
		user("13700000061", "02", "京A12345", "4321");
		login("13700000061");
		MainActivity main = main();
		// Logged in, the tv_ly tile opens WelcomeFragment, where the ly_btn buttons start each
		// offer.
		click(shown(main).getView(), R.id.tv_ly);
		assertTrue(shown(main) instanceof WelcomeFragment);
		click(shown(main).getView(), R.id.ly_btn0);
		assertTrue(shown(main) instanceof CarServerFragment);
		back(main);

		click(shown(main).getView(), R.id.ly_btn1);
		View r = waitForScreen(main, QueryResultFragment.class);
		waitForVisible(r, R.id.query_result_layout);
		assertEquals("车辆年检", text(r, R.id.top_tv));
		assertEquals("车牌号码 : 京A12345", text(r, R.id.query_result_cphm_tv));
		assertEquals("年检到期日 : 2016-08-31", text(r, R.id.query_result_time_tv));
		back(main);

		// history: only the handled record
		click(shown(main).getView(), R.id.ly_btn4);
		r = waitForScreen(main, QueryCarFragment.class);
		assertEquals("京A12345", text(r, R.id.top_tv));
		ListView records = (ListView) r.findViewById(R.id.result_list);
		assertEquals(1, records.getAdapter().getCount());
		assertEquals("已处理", text(records.getAdapter().getView(0, null, records), R.id.peccany_handle));
		assertEquals("2", text(records.getAdapter().getView(0, null, records), R.id.peccany_num)); // the seed's 违章人数
		assertEquals(View.VISIBLE, r.findViewById(R.id.his_layout).getVisibility());
		back(main);

		// no licence yet: fill it in, then the licence review shows
		click(shown(main).getView(), R.id.ly_btn3);
		View c = waitForScreen(main, ChangeInfoFragment.class);
		type(c, R.id.change_info_jszh_et, LICENCE);
		type(c, R.id.change_info_dmbh_et, "5678");
		click(c, R.id.change_info_save);
		// Saving returns to WelcomeFragment; tapping ly_btn3 again now finds a licence and shows
		// its review.
		waitForToast("保存成功");
		assertTrue(shown(main) instanceof WelcomeFragment);
		click(shown(main).getView(), R.id.ly_btn3);
		r = waitForScreen(main, QueryResultFragment.class);
		waitForVisible(r, R.id.query_result_layout);
		assertEquals("驾驶证号 : 1101**********1234", text(r, R.id.query_result_cphm_tv));
		assertEquals("驾驶证年审到期日 : 2017-01-15", text(r, R.id.query_result_time_tv));
		back(main);
		click(shown(main).getView(), R.id.ly_btn5);
		r = waitForScreen(main, QueryCarFragment.class);
		// The licence records screen takes the full, unmasked number as its title.
		assertEquals(LICENCE, text(r, R.id.top_tv));
		assertEquals(1, ((ListView) r.findViewById(R.id.result_list)).getAdapter().getCount());
	}

	@Test
	public void offersWithoutDataOrHandledRecords() throws Exception {
		// This user has no licence either, so ly_btn5 opens ChangeInfoFragment instead of records.
		user("13700000062", "01", "粤A88888", "2468");
		login("13700000062");
		MainActivity main = main();
		open(main, WelcomeFragment.getInstance());
		click(shown(main).getView(), R.id.ly_btn5);
		waitForScreen(main, ChangeInfoFragment.class);
		back(main);
		// every record of this car is unpaid: the history says there is none
		click(shown(main).getView(), R.id.ly_btn4);
		View r = waitForScreen(main, QueryCarFragment.class);
		assertEquals(0, ((ListView) r.findViewById(R.id.result_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, r.findViewById(R.id.query_car_notice_layout).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.query_type_tv).getVisibility());
	}

	@Test
	public void anOfferWithoutDataSaysSo() throws Exception {
		login("13700000069"); // unknown to the server: Getliyu answers an empty list
		MainActivity main = main();
		View r = open(main, QueryResultFragment.getInstance("车辆年检", 0, "京A12345")).getView();
		waitForToast("查询失败，请核对信息后重试");
		// After the failure the progress bar is set INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, r.findViewById(R.id.query_result_progressBar).getVisibility());
	}

	private static void user(String phone, String type, String plate, String sbdm) throws Exception {
		// Appends a user to the seed's car users with a fixed password and empty FIDCARD and DAHM.
		// Each phone should be new to the seed so login finds this entry.
		StubServer.seed().getJSONObject("car").getJSONArray("users").put(new JSONObject().put("phone", phone)
				.put("pwd", "000000").put("FPLATETYPE", type).put("FPLATENO", plate).put("SBDM", sbdm)
				.put("FIDCARD", "").put("DAHM", ""));
	}

	private static View waitForScreen(final MainActivity main, final Class<? extends Fragment> screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the shown fragment is an instance of screen, then returns its view.
				return screen.isInstance(shown(main));
			}
		});
		return shown(main).getView();
	}

	// runs the main looper until no request of the app's HTTP is on its way any more
	private static void waitForReplies() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Scans every live thread for a class name starting with the HTTP client's prefix.
				// Any match means a request is still running.
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t.getClass().getName().startsWith("cn.com.wideroad.BaseHttp")) {
						return false;
					}
				}
				return true;
			}
		});
		// Once the threads are gone, idling delivers whatever they posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForVisible(final View root, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return root.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	private static void back(MainActivity main) {
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void select(View root, int id, int position) {
		((Spinner) root.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView history(MainActivity main) {
		return (ListView) shown(main).getView().findViewById(R.id.home_list_view);
	}

	/**
	 * Checks the title, count, fine and points texts of one history row, built fresh from the
	 * adapter at that position.
	 */
	private static void assertRecord(ListView list, int position, String title, String count, String fine, String points) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(title, text(row, R.id.query_title_tv));
		assertEquals(count, text(row, R.id.query_wz_count_tv));
		assertEquals(fine, text(row, R.id.query_fk_tv));
		assertEquals(points, text(row, R.id.query_kf_tv));
	}

	// a finger held on the row past the long-press time, then lifted
	private static void longPress(ListView list, int position) {
		// getChildAt counts only attached rows, so the position is shifted by the first visible
		// one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2, y = row.getTop() + row.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the tap timeout plus the long-press timeout, with 100 ms to spare, makes
		// the list fire its long press before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View dialogView(MainActivity main) {
		// The delete, help and pop dialogs are found through the DialogFragment tagged "dialog".
		// Their views live in the Dialog's own window, not in the activity's.
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
				.getWindow().getDecorView();
	}

	private static String dialogText(MainActivity main, int id) {
		return text(dialogView(main), id);
	}

	private static void dialogClick(MainActivity main, int id) {
		click(dialogView(main), id);
	}
}
