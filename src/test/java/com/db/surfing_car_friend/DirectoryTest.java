/*
 * Robolectric tests that drive the app's directory screens (phone book, number search, police
 * teams, parking grid, banks, 4S dealers and the two map activities) through MainActivity against
 * the stub server's seeded data. Each test taps, types or drags, then waits until the lists hold
 * the expected rows before asserting their text, toasts or the next started Intent. The private
 * helpers read rows straight from adapters and run posted work by idling the main looper. Tests
 * that append an entry to the shared seed remove it again in a finally block, so later tests see
 * the seed unchanged.
 */
package com.db.surfing_car_friend;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.db.surfing_car_friend.fragment.BankFragment;
import com.db.surfing_car_friend.fragment.CartypelistviewFragment;
import com.db.surfing_car_friend.fragment.FindNumberFragment;
import com.db.surfing_car_friend.fragment.GrideViewFragment;
import com.db.surfing_car_friend.fragment.HomeFragment;
import com.db.surfing_car_friend.fragment.LoginFragment;
import com.db.surfing_car_friend.fragment.PhoneBookFragment;
import com.db.surfing_car_friend.fragment.PhoneList2Fragment;
import com.db.surfing_car_friend.fragment.PhoneListFragment;
import com.db.surfing_car_friend.fragment.Shop4SFragment;
import com.db.surfing_car_friend.fragment.SingPhoneFragment;
import com.db.surfing_car_friend.fragment.TwoListFragment;
import com.db.surfing_car_friend.gaodeMap.MarkerLocationActivity;
import com.db.surfing_car_friend.gaodeMap.PoiAroundSearchActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.CarService;
import server.StubServer;

public class DirectoryTest extends AppTest {

	/**
	 * Toast text expected when search is pressed while the box is empty.
	 */
	private static final String NO_KEY = "请输入要查询信息的关键字";
	/**
	 * A telbook entry with trade 救援 and empty address, picture and GPS fields; org.json accepts
	 * its single quotes and unquoted keys.
	 */
	private static final String TOW = "{FUSERNAME2:'长春拖车',FTELNO:'1',FTELADRESS:'',FDISCRIPT:'',FPICTURE:'',FTRADE:'救援',GPSX:'',GPSY:''}";

	/** The text of view id (0: the row itself) in each row of the list, without header and footer. */
	private static List<String> rows(AdapterView<?> list, int id) {
		// Header and footer views live only in the wrapping adapter, so unwrapping makes index 0
		// the first data row.
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		// A list with no adapter yet gives an empty result, so waitRows keeps polling instead of
		// failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows that are not laid
			// out are read too.
			View row = a.getView(i, null, list);
			// Throws if the row, or the view found by id, is not a TextView.
			out.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
		}
		return out;
	}

	private static List<String> waitRows(AdapterView<?> list, int id, int n) throws Exception {
		// The count must equal n exactly; more rows than n also keeps it waiting.
		waitFor(() -> rows(list, id).size() == n);
		return rows(list, id);
	}

	/** A tap on row i of a list (the header row, if any, counted). */
	private static void tap(AdapterView<?> list, int i) {
		// Children are indexed from the first visible position; a row that is not laid out is null
		// and is built from the adapter instead.
		View row = list.getChildAt(i - list.getFirstVisiblePosition());
		list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, i);
		// Runs the fragment changes or Intents the click posted.
		idle();
	}

	private static ListView phoneList(MainActivity main) {
		return (ListView) screen(main, PhoneListFragment.class).findViewById(R.id.phone_list_view);
	}

	/** Row i of the phone list on screen, after its pull-to-refresh header. */
	private static View row(MainActivity main, int i) {
		// The adapter here still holds the pull-to-refresh header at position 0, so row 0 is
		// adapter position 1.
		return phoneList(main).getAdapter().getView(i + 1, null, phoneList(main));
	}

	private static void idle() {
		// Runs only the tasks already due on the paused main looper; delayed ones wait for a clock
		// advance.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View screen(MainActivity main, Class<?> type) {
		// Fails at once if another fragment is on top, rather than later on a missing view id.
		assertTrue(type.isInstance(shown(main)));
		return shown(main).getView();
	}

	private static void press(MainActivity main, int id) {
		click(shown(main).getView(), id);
	}

	/** The names in the phone list on screen, once it shows n rows. */
	private static List<String> names(MainActivity main, int n) throws Exception {
		return waitRows(phoneList(main), R.id.phone_item_name_tv, n);
	}

	private static List<String> hotWords(MainActivity main) throws Exception {
		// The seed has seven hot words, so the helper waits for exactly seven rows.
		return waitRows((AdapterView<?>) screen(main, FindNumberFragment.class).findViewById(R.id.hot_list), R.id.simple_tv, 7);
	}

	private static void back(MainActivity main) {
		// Idling lets the back stack pop finish before the next lookup of the shown fragment.
		main.onBackPressed();
		idle();
	}

	/** Types into the search box until the app shows its suggestions, and picks suggestion i. */
	private static void pickSuggestion(View page, String typed, List<String> expected, int i) throws Exception {
		AutoCompleteTextView box = (AutoCompleteTextView) page.findViewById(R.id.phone_book_search_et);
		// Setting the text starts filtering; the popup only shows once the suggestions are in the
		// adapter.
		box.setText(typed);
		waitFor(() -> box.isPopupShowing());
		assertEquals(expected.size(), box.getAdapter().getCount());
		for (int n = 0; n < expected.size(); n++) {
			assertEquals(expected.get(n), box.getAdapter().getItem(n));
		}
		// The item listener is called directly with a null parent; position and id are both i, and
		// the row view is built with the page as parent.
		box.getOnItemClickListener().onItemClick(null, box.getAdapter().getView(i, null, (ViewGroup) page), i, i);
		idle();
	}

	private static void drag(View v, float... ys) {
		// Every event shares the down time t, with event times 20 ms apart.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			// First event DOWN, last UP, the rest MOVE; e.g. (300, 320, 340, 700, 700) is DOWN,
			// three MOVEs, UP, and two equal values make a tap.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// x stays at 10 and no meta keys are held.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 10, ys[i], 0));
		}
		idle();
	}

	/** Pull to refresh on the phone list shows what the server holds now: a 救援 entry added after its n rows. */
	private static void refreshShowsAddedEntry(MainActivity main, int n) throws Exception {
		// The seed is changed in place, and the new entry is appended last, so it must show as row
		// n after the n seeded rows.
		JSONArray book = StubServer.seed().getJSONObject("car").getJSONArray("telbook");
		book.put(new JSONObject(TOW));
		try {
			// A downward pull of 400 px in total, held at 700 before release.
			drag(phoneList(main), 300, 320, 340, 700, 700);
			assertEquals("长春拖车", waitRows(phoneList(main), R.id.phone_item_name_tv, n + 1).get(n));
		} finally {
			// Removes the last element even when an assertion fails, restoring the seed for later
			// tests.
			book.remove(book.length() - 1);
		}
	}

	private static void loadMore(ListView list) {
		// Uses the wrapping adapter, whose last position is the load-more footer; its first child
		// is clicked.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
	}

	/** Opens the screen and leaves it at once, before the server's reply comes back; the reply then arrives. */
	private static void leaveBeforeReply(MainActivity main, Fragment f) throws Exception {
		// Everything inside the block runs while CarService.class is locked, before the comment's
		// reply can be sent.
		synchronized (CarService.class) { // the server answers once the user has left
			main.change(f, true);
			// Makes the fragment attached and its load started before the back press.
			main.getSupportFragmentManager().executePendingTransactions();
			main.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen's closing animation ends
			// A null activity shows the fragment is detached before any reply.
			assertEquals(null, f.getActivity());
		}
		// After the lock is released the reply is given time to arrive; idling then delivers what
		// it posted.
		Thread.sleep(500);
		idle();
		// Home is still on top, so the late reply neither reopened a screen nor crashed the
		// activity.
		assertTrue(shown(main) instanceof HomeFragment);
	}

	/** Shows f alone in an activity, recreates the activity as the system does on rotation, and returns f's new view. */
	private static View recreated(Fragment f) {
		// setup() takes the host activity through create, start and resume.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		// The fragment manager restores a new instance from saved state, so it is looked up by
		// container id instead of reusing f.
		host.recreate();
		return host.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
	}

	private static Intent nextActivity(MainActivity main, Class<?> type) {
		// Each call pops the oldest started Intent, so two calls return two different activities.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void phoneBookSuggestsOpensEntryAndCalls() throws Exception {
		MainActivity main = main();
		press(main, R.id.home_phone_book);
		View book = shown(main).getView();
		click(book, R.id.sousuo);
		assertEquals(NO_KEY, ShadowToast.getTextOfLatestToast());

		pickSuggestion(book, "长春", asList("长春市交警朝阳大队"), 0);
		View entry = screen(main, SingPhoneFragment.class);
		assertEquals("长春市朝阳区西安大路1000号", text(entry, R.id.sing_phone_address_tv));
		click(entry, R.id.sing_phone_tel_tv);
		// The call confirmation is a DialogFragment added under the tag "dialog".
		DialogFragment call = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
		click(call.getView(), R.id.call_sure_btn);
		assertEquals("tel:0431-85601000", shadowOf(main).getNextStartedActivity().getDataString());

		back(main);
		press(main, R.id.dhb_kuaidi);
		assertEquals(asList("顺丰速运北京朝阳营业部"), names(main, 1));
		back(main);
		press(main, R.id.dhb_xianhua);
		// This tile opens PhoneList2Fragment after a delay, so the test waits for it.
		waitFor(() -> shown(main) instanceof PhoneList2Fragment);
		assertEquals("鲜花", text(shown(main).getView(), R.id.top_tv));
	}

	@Test
	public void findNumberHotKeywordsSuggestionsAndSearches() throws Exception {
		MainActivity main = main();
		// The home screen's first child fragment holds the number-search entry.
		Fragment service = shown(main).getChildFragmentManager().getFragments().get(0);
		click(service.getView(), R.id.tv_chm);
		View find = screen(main, FindNumberFragment.class);
		// Hot words must come back in the seeded order.
		assertEquals(asList("社区", "加油", "救援", "4S", "停车", "银行", "洗车"), hotWords(main));
		click(find, R.id.sousuo);
		assertEquals(NO_KEY, ShadowToast.getTextOfLatestToast());

		// Suggestion 1 of two is the Shanghai entry, so its number is expected.
		pickSuggestion(find, "救援", asList("北京安联道路救援", "上海24小时汽车救援"), 1);
		assertEquals("021-64561234", text(screen(main, SingPhoneFragment.class), R.id.sing_phone_tel_tv));
		back(main);

		// 社区 lists without the address row; another hot word shows the map icon
		hotWords(main);
		// hot_list has no header, so position 0 is 社区.
		tap((AdapterView<?>) shown(main).getView().findViewById(R.id.hot_list), 0);
		assertEquals(asList("幸福社区家政服务中心"), names(main, 1));
		assertEquals(View.GONE, row(main, 0).findViewById(R.id.rl_address).getVisibility());
		back(main);
		hotWords(main);
		// Position 2 is 救援, which has two seeded entries.
		tap((AdapterView<?>) shown(main).getView().findViewById(R.id.hot_list), 2);
		names(main, 2);
		// The locate icon starts MarkerLocationActivity with the entry's name.
		row(main, 0).findViewById(R.id.dingwei).performClick();
		assertEquals("北京安联道路救援", nextActivity(main, MarkerLocationActivity.class).getStringExtra("Name"));
		// the hot list refreshes through its keyword; load more has no page to fetch
		refreshShowsAddedEntry(main, 2);
		loadMore(phoneList(main));
		Thread.sleep(500);
		idle();
		// No network-error toast after load more, though no new page exists for a hot-word list.
		assertNotEquals(main.getString(R.string.network_erro), ShadowToast.getTextOfLatestToast());
		back(main);

		// 搜索 and the keyboard's search both list the matches
		type(shown(main).getView(), R.id.phone_book_search_et, "银行");
		press(main, R.id.sousuo);
		assertEquals(asList("中国工商银行北京分行", "中国建设银行上海分行"), names(main, 2));
		back(main);
		AutoCompleteTextView box = (AutoCompleteTextView) shown(main).getView().findViewById(R.id.phone_book_search_et);
		box.setText("开锁");
		// Editor actions here are handled only when the box holds focus.
		shadowOf(main).setCurrentFocus(box); // the user is in the box
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		// The box is cleared after the keyboard search.
		assertEquals("", box.getText().toString());
		assertEquals(asList("北京安心开锁公司"), names(main, 1));
	}

	@Test
	public void phoneListRowsRefreshLoadMoreAndEmptySearch() throws Exception {
		MainActivity main = main();
		press(main, R.id.home_phone_book);
		press(main, R.id.dhb_jiuyuan);
		assertEquals(asList("北京安联道路救援", "上海24小时汽车救援"), names(main, 2));
		ListView list = phoneList(main);
		// Tapping the phone number opens the call dialog, while tapping elsewhere on the row opens
		// the map.
		row(main, 1).findViewById(R.id.phone_item_tel_tv).performClick();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragment);
		row(main, 1).performClick();
		// GPSY travels as a String extra here, unlike the double extra in the grid test.
		assertEquals("31.1945", nextActivity(main, MarkerLocationActivity.class).getStringExtra("GPSY"));

		refreshShowsAddedEntry(main, 2);
		loadMore(list);
		// After refresh the list has 3 rows; load more finds no further page and the count stays
		// 3.
		waitForToast(main.getString(R.string.no_more_data));
		assertEquals(3, rows(list, R.id.phone_item_name_tv).size());

		back(main);
		type(shown(main).getView(), R.id.phone_book_search_et, "无此号码");
		press(main, R.id.sousuo);
		// A keyword with no match gives the no-data toast instead of an empty list.
		waitForToast(main.getString(R.string.no_data));
	}

	@Test
	public void policeByCityParkingGridAndBanks() throws Exception {
		MainActivity main = main();
		press(main, R.id.home_car_master);
		press(main, R.id.dhb_jiaojingdui);
		View police = screen(main, TwoListFragment.class);
		ListView right = (ListView) police.findViewById(R.id.lv_traffic_police_list);
		assertEquals(asList("长春市交警朝阳大队"), waitRows(right, R.id.zhong_text, 1));
		tap((ListView) police.findViewById(R.id.lv_city_list), 1); // 北京
		// The right list follows the city tap without waiting, so the city change is read straight
		// back.
		assertEquals(asList("北京市交警东城支队"), rows(right, R.id.zhong_text));
		back(main);

		press(main, R.id.dhb_tingchechang);
		AdapterView<?> grid = (AdapterView<?>) screen(main, GrideViewFragment.class).findViewById(R.id.show_grid);
		assertEquals(asList("北京国贸停车场", "上海人民广场停车场"), waitRows(grid, R.id.simple_tv, 2));
		tap(grid, 1);
		Intent around = nextActivity(main, PoiAroundSearchActivity.class);
		// Here GPSY is a double extra, compared with a 1e-9 tolerance.
		assertEquals(31.231, around.getDoubleExtra("GPSY", 0), 1e-9);
		// The started Intent is replayed into a real PoiAroundSearchActivity to check its nearby
		// results.
		PoiAroundSearchActivity poi = Robolectric.buildActivity(PoiAroundSearchActivity.class, around).setup().get();
		List<String> places = rows((AdapterView<?>) poi.findViewById(R.id.poi_list), 0);
		assertEquals(2, places.size());
		assertTrue(places.get(0).startsWith("来福士广场停车场"));
		back(main);

		press(main, R.id.dhb_yinghang);
		ListView banks = (ListView) screen(main, BankFragment.class).findViewById(R.id.lv_city_list);
		assertEquals(asList("中国工商银行北京分行", "中国建设银行上海分行"), waitRows(banks, R.id.item_bank_name, 2));
	}

	@Test
	public void policeTeamTapOpensItsPlace() throws Exception {
		MainActivity main = main();
		press(main, R.id.home_car_master);
		press(main, R.id.dhb_jiaojingdui);
		ListView right = (ListView) screen(main, TwoListFragment.class).findViewById(R.id.lv_traffic_police_list);
		waitRows(right, R.id.zhong_text, 1);
		tap(right, 0);
		assertEquals("长春市交警朝阳大队", nextActivity(main, MarkerLocationActivity.class).getStringExtra("Name"));
	}

	@Test
	public void policeTeamsOnceEachAfterBack() throws Exception {
		MainActivity main = main();
		press(main, R.id.home_car_master);
		press(main, R.id.dhb_jiaojingdui);
		// Both lists must be filled before leaving the screen.
		waitRows((ListView) shown(main).getView().findViewById(R.id.lv_traffic_police_list), R.id.zhong_text, 1);
		open(main, PhoneBookFragment.getInstance());
		back(main);
		ListView right = (ListView) screen(main, TwoListFragment.class).findViewById(R.id.lv_traffic_police_list);
		// Rows are checked after coming back, so a second load appending the same team would show
		// two rows.
		waitFor(() -> !rows(right, R.id.zhong_text).isEmpty());
		assertEquals(asList("长春市交警朝阳大队"), rows(right, R.id.zhong_text));
	}

	@Test
	public void policeScreenRecreated() throws Exception {
		// The argument given to getInstance becomes the title and must survive recreation.
		View police = recreated(TwoListFragment.getInstance("交警队"));
		assertEquals("交警队", text(police, R.id.top_tv));
		assertEquals(asList("长春市交警朝阳大队"),
				waitRows((ListView) police.findViewById(R.id.lv_traffic_police_list), R.id.zhong_text, 1));
	}

	@Test
	public void phoneListRecreated() throws Exception {
		View list = recreated(PhoneListFragment.getInstance("救援", false, "gettype"));
		assertEquals("救援", text(list, R.id.top_tv));
		assertEquals(asList("北京安联道路救援", "上海24小时汽车救援"),
				waitRows((ListView) list.findViewById(R.id.phone_list_view), R.id.phone_item_name_tv, 2));
	}

	@Test
	public void shop4SRecreatedKeepsItsTitle() throws Exception {
		assertEquals("4S店", text(recreated(Shop4SFragment.getInstance("4S店")), R.id.top_tv));
	}

	@Test
	public void gridSearchesAroundItsOwnCategory() throws Exception {
		MainActivity main = main();
		AdapterView<?> grid = (AdapterView<?>) open(main, GrideViewFragment.getInstance("加油站")).getView().findViewById(R.id.show_grid);
		waitRows(grid, R.id.simple_tv, 2);
		tap(grid, 0);
		// The type extra carries the category the grid was created with.
		assertEquals("加油站", nextActivity(main, PoiAroundSearchActivity.class).getStringExtra("type"));
	}

	@Test
	public void leavingGridBeforeItsReply() throws Exception {
		leaveBeforeReply(main(), GrideViewFragment.getInstance("洗车"));
	}

	@Test
	public void leavingSearchListBeforeItsReply() throws Exception {
		leaveBeforeReply(main(), PhoneListFragment.getInstance("银行", true, "null"));
	}

	@Test
	public void hotEntryWithoutPictureOrPlaceHasNoLocateIcon() throws Exception {
		// The tow entry is added before the activity starts, so the first load already includes
		// it.
		JSONArray book = StubServer.seed().getJSONObject("car").getJSONArray("telbook");
		book.put(new JSONObject(TOW));
		try {
			MainActivity main = main();
			click(shown(main).getChildFragmentManager().getFragments().get(0).getView(), R.id.tv_chm);
			hotWords(main);
			tap((AdapterView<?>) shown(main).getView().findViewById(R.id.hot_list), 2);
			assertEquals("长春拖车", names(main, 3).get(2));
			assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.dingwei).getVisibility());
			// The tow entry has no picture or GPS, so its row hides the locate icon while seeded
			// row 0 shows it.
			assertEquals(View.GONE, row(main, 2).findViewById(R.id.dingwei).getVisibility());
		} finally {
			book.remove(book.length() - 1);
		}
	}

	@Test
	public void carMasterTilesAndLoginForFlowers() throws Exception {
		MainActivity main = main();
		press(main, R.id.home_car_master);
		press(main, R.id.dhb_jiuyuan);
		assertEquals(asList("北京安联道路救援", "上海24小时汽车救援"), names(main, 2));
		assertEquals("救援", text(shown(main).getView(), R.id.top_tv));
		back(main);
		press(main, R.id.dhb_zuche);
		assertEquals(asList("一嗨租车北京朝阳门店"), names(main, 1));
		back(main);
		press(main, R.id.dhb_dangao);
		// Without a login this tile shows a toast and opens LoginFragment instead of the list.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(main) instanceof LoginFragment);

		login("13900139000");
		// A new MainActivity is built after login, so the tile sees the logged-in state.
		MainActivity again = main();
		press(again, R.id.home_car_master);
		press(again, R.id.dhb_dangao);
		waitFor(() -> shown(again) instanceof PhoneList2Fragment);
		assertEquals("蛋糕", text(shown(again).getView(), R.id.top_tv));
	}

	@Test
	public void shop4SBrandTypeDealers() throws Exception {
		MainActivity main = main();
		press(main, R.id.home_car_master);
		press(main, R.id.dhb_4Sdian);
		ListView brands = (ListView) screen(main, Shop4SFragment.class).findViewById(R.id.phlv_carName);
		assertEquals(asList("奥迪", "宝马", "本田", "大众", "丰田"), waitRows(brands, R.id.tv_content, 5));
		// Rows 1 and 2 both start with B; only the first shows the letter header and the next
		// hides it.
		assertEquals("B", rows(brands, R.id.tv_title).get(1));
		assertEquals(View.GONE, brands.getAdapter().getView(2, null, brands).findViewById(R.id.tv_title).getVisibility());
		tap(brands, 1);
		ListView types = (ListView) shown(main).getView().findViewById(R.id.lv_car);
		// Tapping a brand fills the type list on the same screen.
		assertEquals(asList("宝马3系", "宝马5系"), waitRows(types, R.id.simple_tv, 2));
		tap(types, 1);
		assertEquals(asList("北京宝马4S店"), names(main, 1));
		// The dealer list is titled with the chosen type.
		assertEquals("宝马5系", text(shown(main).getView(), R.id.top_tv));
	}

	@Test
	public void brandsByLetterSideBarJumpAndDealers() throws Exception {
		MainActivity main = main();
		press(main, R.id.home_phone_book);
		press(main, R.id.dhb_4Sdian);
		View page = screen(main, CartypelistviewFragment.class);
		ListView brands = (ListView) page.findViewById(R.id.carbrandlist);
		assertEquals(asList("奥迪", "宝马", "本田", "大众", "丰田"), waitRows(brands, R.id.tv_content, 5));
		View bar = page.findViewById(R.id.sidebar);
		// The bar is split into 26 equal letter slots; 3.5 slots is the middle of the fourth, D,
		// and 2.5 of the third, C.
		float letter = bar.getHeight() / 26f;
		drag(bar, letter * 3.5f, letter * 3.5f); // D
		// 大众 is at index 3, the first brand under D.
		assertEquals(3, brands.getSelectedItemPosition());
		drag(bar, letter * 2.5f, letter * 2.5f); // C: no brand, the list stays
		// No brand starts with C, so the selection stays on D.
		assertEquals(3, brands.getSelectedItemPosition());

		tap(brands, 3);
		ListView types = (ListView) page.findViewById(R.id.cartypelist);
		assertEquals(asList("大众帕萨特", "大众速腾"), waitRows(types, R.id.title, 2));
		tap(types, 1);
		assertEquals(asList("上海大众4S店"), names(main, 1));
		assertEquals("大众速腾", text(shown(main).getView(), R.id.top_tv));
	}

	@Test
	public void mapScreensShowThePlaceAndNearestFirst() throws Exception {
		MainActivity main = main();
		press(main, R.id.home_car_master);
		press(main, R.id.dhb_jiaojingdui);
		ListView right = (ListView) shown(main).getView().findViewById(R.id.lv_traffic_police_list);
		waitRows(right, R.id.zhong_text, 1);
		// The click is made on a freshly built row view, so its own listener starts the map.
		right.getAdapter().getView(0, null, right).performClick();
		View marker = Robolectric.buildActivity(MarkerLocationActivity.class,
				nextActivity(main, MarkerLocationActivity.class)).setup().get().getWindow().getDecorView();
		assertEquals("长春市交警朝阳大队", text(marker, R.id.top_tv));
		assertEquals("长春市朝阳区西安大路1000号", text(marker, R.id.marker_addr_tv));
		assertEquals("0431-85601000", text(marker, R.id.marker_phone_tv));
		back(main);

		// the petrol tile searches around the device's position
		press(main, R.id.dhb_jiayouzhan);
		// Toast shown as soon as the petrol tile starts the nearby search.
		assertEquals("正在为您搜索附近的加油站！！！", ShadowToast.getTextOfLatestToast());
		PoiAroundSearchActivity poi = Robolectric
				.buildActivity(PoiAroundSearchActivity.class, nextActivity(main, PoiAroundSearchActivity.class)).setup().get();
		List<String> places = rows((AdapterView<?>) poi.findViewById(R.id.poi_list), 0);
		assertEquals(5, places.size());
		assertTrue(places.get(0).startsWith("人民大街加油站"));
		int last = 0;
		for (String p : places) {
			// Takes the trailing number before 米 after two spaces, e.g. "…  120米" gives 120; (?s)
			// lets . cross line breaks.
			int metres = Integer.parseInt(p.replaceAll("(?s).*  (\\d+)米$", "$1"));
			// Distances must never decrease, so the nearest place comes first.
			assertFalse(metres < last);
			last = metres;
		}
	}
}
