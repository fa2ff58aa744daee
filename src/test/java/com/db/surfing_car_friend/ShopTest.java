/*
 * Robolectric tests for the shop side of the app, each driving real screens and reading back what
 * the stub server stored. They cover the service tiles, the product list with its category and
 * sort popups, the detail and picture screens, the order form in ProductPayActivity, and the
 * unpaid and paid order screens under my orders. Helpers find form rows by their label, answer the
 * list dialog tagged "dialog", turn the year wheel, and read the server's seed through shop(key).
 * The recreation tests save one MainActivity's state and create a second from it. leaveThenFail
 * points the HTTP proxy port at a local socket, so one chosen request is held until the user has
 * gone back.
 */
package com.db.surfing_car_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.db.surfing_car_friend.bean.Product;
import com.db.surfing_car_friend.fragment.AlreadyPayFragment;
import com.db.surfing_car_friend.fragment.BankFragment;
import com.db.surfing_car_friend.fragment.FindNumberFragment;
import com.db.surfing_car_friend.fragment.LifeFragment;
import com.db.surfing_car_friend.fragment.LoginFragment;
import com.db.surfing_car_friend.fragment.NoPayFragment;
import com.db.surfing_car_friend.fragment.PaySuccessFragment;
import com.db.surfing_car_friend.fragment.PhoneList2Fragment;
import com.db.surfing_car_friend.fragment.Shop4SFragment;
import com.db.surfing_car_friend.fragment.TwoListFragment;
import com.db.surfing_car_friend.gaodeMap.PoiAroundSearchActivity;
import com.db.surfing_car_friend.wheelview.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

public class ShopTest extends AppTest {

	/**
	 * Casts the found view to TextView. If the id is absent, findViewById returns null and the
	 * call fails with a NullPointerException rather than returning an empty string.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole decor view, so ids inside fragments hosted by the activity are found too.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Returns the view of the first child fragment of whatever screen is shown. On the home screen
	 * that child holds the tiles clicked below, so this must be called while home is shown.
	 */
	private static View service(MainActivity main) {
		return shown(main).getChildFragmentManager().getFragments().get(0).getView();
	}

	@Test
	public void serviceTilesOpenTheirScreens() {
		MainActivity main = main();
		// ids and screens are parallel arrays: tapping ids[i] must show an instance of screens[i].
		int[] ids = { R.id.tv_shjf, R.id.tv_chm, R.id.tv_jjd, R.id.tv_yh, R.id.tv_4Sdian, R.id.tv_ly, R.id.tv_xh };
		Class<?>[] screens = { LifeFragment.class, FindNumberFragment.class, TwoListFragment.class, BankFragment.class,
				Shop4SFragment.class, LoginFragment.class, LoginFragment.class };
		for (int i = 0; i < ids.length; i++) {
			click(service(main), ids[i]);
			assertTrue(screens[i].isInstance(shown(main)));
			// This test never calls login, so the tiles at indexes 5 and 6 land on LoginFragment
			// and show the login toast.
			if (i > 4) {
				assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			}
			// Only the LifeFragment screen has the download image. Touching it must start an
			// ACTION_VIEW intent for the apk address.
			if (i == 0) {
				touch(shown(main).getView(), R.id.download_epay_iv);
				Intent apk = shadowOf(main).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, apk.getAction());
				assertEquals("https://bestpay.ctdns.net/bestpay_common_signed.apk", apk.getDataString());
			}
			// Idling runs the work posted by going back, so home is shown again before
			// service(main) is read for the next tile.
			main.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}

		// This tile starts PoiAroundSearchActivity instead of opening a fragment, and passes the
		// search type and isGPS as extras.
		click(service(main), R.id.tv_jyz);
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(PoiAroundSearchActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("加油站", map.getStringExtra("type"));
		assertTrue(map.getBooleanExtra("isGPS", false));

		// with an app labelled 翼支付 installed, 生活缴费 starts that app instead
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.wallet";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.nonLocalizedLabel = "翼支付";
		pm.installPackage(app);
		// The package only becomes launchable once an activity with a MAIN/LAUNCHER filter is
		// registered for it; the tile must then start exactly this component.
		ComponentName launcher = new ComponentName(app.packageName, app.packageName + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addActivityIfNotPresent(launcher);
		pm.addIntentFilterForActivity(launcher, filter);
		click(service(main), R.id.tv_shjf);
		assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
	}

	/**
	 * The list carries header or footer views, so the HeaderViewListAdapter is unwrapped to count
	 * products only. The result is "" for an empty list, else the first product's title plus "/"
	 * plus the count: "红玫瑰11枝/2" means two products, the first titled 红玫瑰11枝.
	 */
	private static String first(Fragment list) {
		ListView lv = (ListView) list.getView().findViewById(R.id.phone_list_view);
		android.widget.ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		return a.getCount() == 0 ? "" : ((Product) a.getItem(0)).title + "/" + a.getCount();
	}

	@Test
	public void productsCategorySortDetailPicture() throws Exception {
		// Logs in first, because without a login the tv_xh tile only opens LoginFragment.
		login("13900000025");
		final MainActivity main = main();
		click(service(main), R.id.tv_xh);
		// Waits until the fragment is shown, has a view and has loaded its first page from the
		// seed, with four products in it.
		waitFor(() -> shown(main) instanceof PhoneList2Fragment && shown(main).getView() != null
				&& "康乃馨混搭花束/4".equals(first(shown(main))));
		final PhoneList2Fragment list = (PhoneList2Fragment) shown(main);
		View v = list.getView();
		assertEquals("鲜花", text(v, R.id.top_tv));

		click(v, R.id.layCategory);
		// The category popup's adapter is filled by a request, so the test waits for its four
		// entries. Entry 0 is the "all kinds" choice, which makes position 1 the first real
		// category.
		waitFor(() -> list.topAdapter != null && list.topAdapter.getCount() == 4);
		assertEquals("全部种类", list.topAdapter.getItem(0).getTitle());
		list.popupListView.performItemClick(null, 1, 1);
		assertEquals("玫瑰", text(v, R.id.category));
		waitFor(() -> "红玫瑰11枝/2".equals(first(list)));

		// The sort popup reuses popupListView. Position 2 is the high-to-low order, which puts the
		// dearer of the two 玫瑰 products first.
		click(v, R.id.layOrder);
		list.popupListView.performItemClick(null, 2, 2);
		assertEquals("从高到低", text(v, R.id.order));
		waitFor(() -> "粉玫瑰19枝/2".equals(first(list)));

		ListView lv = (ListView) v.findViewById(R.id.phone_list_view);
		// Adapter positions count header views first, so position getHeaderViewsCount() is the
		// first product row.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("¥158.00", text(row, R.id.tv_money));
		row.findViewById(R.id.product_layout).performClick();
		// Robolectric only records started intents, so the detail activity is built by hand from
		// the intent the row click started.
		final ProductDetailActivity detail = Robolectric
				.buildActivity(ProductDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("粉玫瑰19枝 ¥158.00", text(detail, R.id.detail_name_tv) + " " + text(detail, R.id.detial_price_tv));
		assertEquals("http://shop.example/InterFace/GetPhoneContext.aspx?goodsID=102",
				shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
		final View image = detail.findViewById(R.id.detial_iv);
		// The picture's height is set to half the screen width once the image has loaded, so the
		// test waits for that layout change.
		waitFor(() -> image.getLayoutParams().height == detail.getResources().getDisplayMetrics().widthPixels / 2);

		image.performClick();
		GoodsPicture picture = Robolectric.buildActivity(GoodsPicture.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		assertEquals("粉玫瑰19枝", text(picture, R.id.top_tv));
		final ImageView big = (ImageView) picture.findViewById(R.id.iv_goods_picture);
		// Waits until the loaded bitmap is in the big image view, telling it apart by its width of
		// 120.
		waitFor(() -> ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 120);

		click(detail.getWindow().getDecorView(), R.id.btn_buy);
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductPayActivity.class.getName(), buy.getComponent().getClassName());
		// The three extras are joined into one string so a single assert compares them.
		assertEquals("102|15|158.00",
				buy.getStringExtra("id") + "|" + buy.getStringExtra("category_id") + "|" + buy.getStringExtra("price"));
	}

	/** The pay screen as 购买 on a product's detail opens it, once its rows and the shop choice are there. */
	private static ProductPayActivity payScreen(String id, String title, String price, String category, int rows)
			throws Exception {
		// Builds the same extras a detail's buy button passes, plus an expr of 20.00. rows is the
		// number of form rows the category yields: 10 for category 15 and 5 for category 70 in the
		// tests below. Waiting for both lists means every row exists before a test touches one.
		Intent intent = new Intent(context(), ProductPayActivity.class).putExtra("id", id).putExtra("title", title)
				.putExtra("url", "/upload/" + id + ".jpg").putExtra("price", price).putExtra("expr", "20.00")
				.putExtra("category_id", category);
		ProductPayActivity pay = Robolectric.buildActivity(ProductPayActivity.class, intent).setup().get();
		final ViewGroup form = (ViewGroup) pay.findViewById(R.id.userInfoList);
		final ViewGroup zdy = (ViewGroup) pay.findViewById(R.id.userZdyList);
		waitFor(() -> form.getChildCount() == rows && zdy.getChildCount() == 1);
		return pay;
	}

	/**
	 * Scans userInfoList, matching each row's first child text against label. Every row must be a
	 * LinearLayout with a TextView at index 0. When no row matches, the AssertionError carries the
	 * label as its message.
	 */
	private static LinearLayout row(Activity pay, String label) {
		ViewGroup rows = (ViewGroup) pay.findViewById(R.id.userInfoList);
		for (int i = 0; i < rows.getChildCount(); i++) {
			LinearLayout r = (LinearLayout) rows.getChildAt(i);
			if (label.equals(((TextView) r.getChildAt(0)).getText().toString())) {
				return r;
			}
		}
		throw new AssertionError(label);
	}

	/**
	 * Index 1 is the row's value view. Its text is read for choices and set directly for typed
	 * inputs.
	 */
	private static TextView field(Activity pay, String label) {
		return (TextView) row(pay, label).getChildAt(1);
	}

	/**
	 * Waits for the list dialog tagged "dialog", clicks position in select_lv, then idles so the
	 * dismissal completes before asserting the dialog is gone.
	 */
	private static void pick(FragmentActivity pay, int position) throws Exception {
		waitFor(() -> pay.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		DialogFragment f = (DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("dialog");
		((ListView) f.getView().findViewById(R.id.select_lv)).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(pay.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	/** Taps the time field, turns the year wheel on by years and confirms. */
	private static void pickTime(Activity pay, String label, int years) {
		field(pay, label).performClick();
		// The wheels live in the latest PopupWindow the application showed, not in the activity's
		// own views.
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView year = (WheelView) wheels.findViewById(R.id.time_year);
		// Moves the year wheel the given number of items from its current item. With 0 the time
		// stays in the present year, as in the too-soon case below.
		year.setCurrentItem(year.getCurrentItem() + years);
		click(wheels, R.id.time_submit);
	}

	/**
	 * Reads an array from the stub server's live seed under "shop". Comparing lengths before and
	 * after a tap shows whether an order was stored.
	 */
	private static JSONArray shop(String key) throws Exception {
		return StubServer.seed().getJSONObject("shop").getJSONArray(key);
	}

	private static AlertDialog payResult(String message) throws Exception {
		// Waits until the latest alert dialog is showing with exactly this message, then checks
		// its title and returns it so the caller can press a button.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("支付结果", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void orderFlowersPayAnswersUnpaidAndMyOrdersShowIt() throws Exception {
		String phone = "13900000026";
		login(phone);
		ProductPayActivity pay = payScreen("102", "粉玫瑰19枝", "158.00", "15", 10);
		// The orderer's phone row is prefilled with the logged-in number.
		assertEquals(phone, field(pay, "订花人手机号").getText().toString());
		// The shop choice opens by itself once the form is built, so this first pick answers it
		// without a tap. The later choices need their row tapped first.
		pick(pay, 1);
		row(pay, "配送方式").performClick();
		pick(pay, 1);
		row(pay, "支付方式").performClick();
		pick(pay, 0);
		assertEquals("爱尚花坊|同城专人配送|翼支付", field(pay, "商家").getText() + "|" + field(pay, "配送方式").getText()
				+ "|" + field(pay, "支付方式").getText());
		// A year ahead keeps the delivery time well past now, and the expected text starts with
		// next year and a dash.
		pickTime(pay, "配送时间", 1);
		String year = (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-";
		assertTrue(field(pay, "配送时间").getText().toString().startsWith(year));
		field(pay, "订花人姓名").setText("李雷");
		field(pay, "收花人姓名").setText("韩梅梅");
		field(pay, "收花人手机号").setText("13900000099");
		field(pay, "收货地址").setText("长春市南关区1号");
		field(pay, "备注").setText("生日快乐");
		// A seven-digit receiver number must stop btn_pay with the phone toast. The valid number
		// is restored right after.
		field(pay, "收花人手机号").setText("1391234");
		click(pay.getWindow().getDecorView(), R.id.btn_pay);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		field(pay, "收花人手机号").setText("13900000099");
		((TextView) ((ViewGroup) ((ViewGroup) pay.findViewById(R.id.userZdyList)).getChildAt(0)).getChildAt(1))
				.setText("请附贺卡");
		View screen = pay.getWindow().getDecorView();
		// Starting from 1, two adds and one minus give 2, so the money shows 2 × 158.00 = 316.00.
		click(screen, R.id.tv_add);
		click(screen, R.id.tv_add);
		click(screen, R.id.tv_minus);
		assertEquals("2 316.00", text(pay, R.id.tv_num) + " " + text(pay, R.id.tv_money));

		click(screen, R.id.btn_pay);
		waitForToast("下单成功");
		// The last element of orders is the order just placed. values holds key and expected value
		// pairs, so the loop steps by 2. The stored real_amount of 336.00 is 20.00 more than the
		// 316.00 shown, the expr that payScreen passes.
		JSONObject order = shop("orders").getJSONObject(shop("orders").length() - 1);
		String[] values = { "user_name", phone, "goods_title", "粉玫瑰19枝", "Quantity", "2", "xdName", "李雷",
				"accept_name", "韩梅梅", "mobile", "13900000099", "address", "长春市南关区1号", "message", "生日快乐", "psid", "2",
				"real_amount", "336.00", "ShopName", "爱尚花坊", "payment_status", "1" };
		for (int i = 0; i < values.length; i += 2) {
			assertEquals(values[i + 1], order.getString(values[i]));
		}
		assertTrue(order.getString("DeliveryTime").startsWith(year));
		// The unpaid message is built from the PayID the server stored, and the same text is
		// expected again when paying from my orders.
		String unpaid = "未支付：订单" + order.getString("PayID") + "没有付款";
		payResult(unpaid).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JSONObject saved = shop("zdyValues").getJSONObject(shop("zdyValues").length() - 1);
		assertEquals("1|请附贺卡", saved.getString("FieldID") + "|" + saved.getString("zhi"));

		// My orders: the order is there, unpaid; paying it from there hands the plug-in the order's total (the
		// pre-order refuses another amount) and gets the same answer
		MainActivity main = main();
		click(main.getWindow().getDecorView(), R.id.main_layout_my);
		click(shown(main).getView(), R.id.my_order_layout);
		final ListView lv = (ListView) shown(main).getView().findViewById(R.id.order_list_view);
		final int top = lv.getHeaderViewsCount();
		// A fresh user has exactly one order, so the adapter holds the headers, the footers and
		// one row.
		waitFor(() -> lv.getAdapter().getCount() == top + lv.getFooterViewsCount() + 1);
		View orderRow = lv.getAdapter().getView(top, null, lv);
		assertEquals("未付款 ¥336.00", text(orderRow, R.id.order_state_tv) + " " + text(orderRow, R.id.order_price_tv));
		lv.performItemClick(orderRow, top, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof NoPayFragment);
		View noPay = shown(main).getView();
		assertEquals("订单总价：336.00", text(noPay, R.id.no_pay_orderPrice_tv));
		assertEquals("备注：生日快乐", text(noPay, R.id.no_pay_bz_tv));
		click(noPay, R.id.no_pay_btn);
		payResult(unpaid);
		// order is the seed's own object, so this checks its status after the second pay attempt
		// as well.
		assertEquals("1", order.getString("payment_status"));
	}

	@Test
	public void orderStopsOnEmptyNameNoPayWayUnsetOrTooSoonTime() throws Exception {
		login("13900000027");
		// Category 70 builds five rows, with 订购人姓名 and 预定时间 where category 15 has other labels.
		ProductPayActivity pay = payScreen("202", "奶油蛋糕6寸", "108.00", "70", 5);
		int orders = shop("orders").length();
		// This pick answers the shop choice. Each later tap on btn_pay then names the first field
		// still missing: the name, then the pay way, then the time.
		pick(pay, 0);
		View screen = pay.getWindow().getDecorView();
		click(screen, R.id.btn_pay);
		assertEquals("请输入订购人姓名", ShadowToast.getTextOfLatestToast());
		field(pay, "订购人姓名").setText("王五");
		click(screen, R.id.btn_pay);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		row(pay, "支付方式").performClick();
		pick(pay, 0);
		click(screen, R.id.btn_pay);
		assertEquals("请选择配送时间", ShadowToast.getTextOfLatestToast());
		// Keeping the present year gives a time under three hours ahead. It is refused and stays
		// unset, so the next tap still asks for a time.
		pickTime(pay, "预定时间", 0);
		assertEquals("请选择距离当前时间三小时后的配送时间", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.btn_pay);
		assertEquals("请选择配送时间", ShadowToast.getTextOfLatestToast());
		// The unchanged length shows that none of the refused taps stored an order.
		assertEquals(orders, shop("orders").length());
	}

	@Test
	public void choiceRowsShowTheirIcons() throws Exception {
		login("13900000029");
		ProductPayActivity pay = payScreen("202", "奶油蛋糕6寸", "108.00", "70", 5);
		for (String label : new String[] { "商家", "支付方式", "预定时间" }) {
			ImageView icon = (ImageView) row(pay, label).findViewById(R.id.icon1);
			// The label is the assertion message, so a failure names the row without an icon.
			assertTrue(label, icon != null && icon.getDrawable() != null);
		}
	}

	@Test
	public void payTappedAgainWhileTheOrderIsPendingIsRefused() throws Exception {
		login("13900000028");
		ProductPayActivity pay = payScreen("202", "奶油蛋糕6寸", "108.00", "70", 5);
		int orders = shop("orders").length();
		pick(pay, 0);
		field(pay, "订购人姓名").setText("王五");
		row(pay, "支付方式").performClick();
		pick(pay, 0);
		pickTime(pay, "预定时间", 1);
		View button = pay.findViewById(R.id.btn_pay);
		button.performClick();
		Thread.sleep(2100); // past the two seconds that count as a double tap
		button.performClick();
		assertEquals("请不要重复提交订单", ShadowToast.getTextOfLatestToast());
		// The dialog shows the first tap's order went through. A count of exactly one more shows
		// the second tap stored nothing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(orders + 1, shop("orders").length());
	}

	@Test
	public void paidOrderOpensAlreadyPayAndPreOrderRefusesWrongMac() throws Exception {
		// This user's seed data holds a paid order, which is the last row of the list.
		login("13800138000");
		MainActivity main = main();
		click(main.getWindow().getDecorView(), R.id.main_layout_my);
		click(shown(main).getView(), R.id.my_order_layout);
		final ListView lv = (ListView) shown(main).getView().findViewById(R.id.order_list_view);
		waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		// The last product row sits just before the footers, so the footer count and one more are
		// subtracted from the adapter count.
		int last = lv.getAdapter().getCount() - lv.getFooterViewsCount() - 1;
		View orderRow = lv.getAdapter().getView(last, null, lv);
		assertEquals("已付款 鲜果蛋糕8寸", text(orderRow, R.id.order_state_tv) + " " + text(orderRow, R.id.order_name_tv));
		lv.performItemClick(orderRow, last, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof AlreadyPayFragment);
		View paid = shown(main).getView();
		assertEquals("支付号：p201505200930000001", text(paid, R.id.already_pay_orderNo_tv));

		// the same order with a key that is not the merchant's: the pre-order refuses the MAC
		NoPayFragment noPay = open(main, NoPayFragment.getInstance("鲜果蛋糕8寸", "168.00", "2015-05-21 15:00:00", "张三",
				"13800138000", "0.00", "168.00", "p201505200930000001", "长春市绿园区西安大路300号", "生日快乐", "金麦穗蛋糕房",
				"863003", "00000000000000000000WRONG", "86000003", "1", ",68,69,"));
		click(noPay.getView(), R.id.no_pay_btn);
		waitForToast("下单失败");
		// After the refused pre-order the pay button is enabled again and no result dialog shows.
		assertTrue(noPay.getView().findViewById(R.id.no_pay_btn).isEnabled());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Builds the unpaid screen with the same arguments, and the same mismatched key, as the one
	 * opened above.
	 */
	private static NoPayFragment noPay() {
		return NoPayFragment.getInstance("鲜果蛋糕8寸", "168.00", "2015-05-21 15:00:00", "张三", "13800138000", "0.00",
				"168.00", "p201505200930000001", "长春市绿园区西安大路300号", "生日快乐", "金麦穗蛋糕房", "863003",
				"00000000000000000000WRONG", "86000003", "1", ",68,69,");
	}

	/** Opens the screen in MainActivity, lets the system recreate the activity (as on rotation) and returns the
	 * text of view id on the screen it restores. */
	private static String afterRecreation(final Fragment screen, final int id) {
		ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
		open(before.get(), screen);
		Bundle state = new Bundle();
		// The state is saved before destroy so the Bundle holds the fragment manager's saved
		// fragments.
		before.pause().stop().saveInstanceState(state).destroy();
		ActivityController<MainActivity> after = Robolectric.buildActivity(MainActivity.class).create(state);
		final String[] text = new String[1];
		// Registered between create and start, so the callback sees the restored fragment reach
		// activity-created during start. The one-element array lets the callback hand its text
		// out; it stays null if no fragment of that class is restored.
		after.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
				new FragmentManager.FragmentLifecycleCallbacks() {
					@Override
					public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle saved) {
						// The restored fragment is a new instance, so it is matched by class, not
						// by identity with screen.
						if (f.getClass() == screen.getClass()) {
							text[0] = text(f.getView(), id);
						}
					}
				}, false);
		after.start();
		return text[0];
	}

	@Test
	public void unpaidOrderSurvivesRecreation() {
		assertEquals("商品名称：鲜果蛋糕8寸", afterRecreation(noPay(), R.id.no_pay_name_tv));
	}

	@Test
	public void paidOrderSurvivesRecreation() {
		assertEquals("支付号：p201505200930000001", afterRecreation(AlreadyPayFragment.getInstance("鲜果蛋糕8寸", "168.00",
				"2015-05-21 15:00:00", "张三", "13800138000", "0.00", "168.00", "p201505200930000001", "长春市绿园区西安大路300号",
				"生日快乐", "金麦穗蛋糕房", "863003", "", "86000003", "1", ",68,69,"), R.id.already_pay_orderNo_tv));
	}

	@Test
	public void paySuccessSurvivesRecreation() {
		assertEquals("商品信息:粉玫瑰19枝",
				afterRecreation(PaySuccessFragment.getInstance("粉玫瑰19枝", "2026-05-20 10:00:00"), R.id.pay_success_name_tv));
	}

	@Test
	public void productListSurvivesRecreation() {
		assertEquals("鲜花", afterRecreation(PhoneList2Fragment.getInstance("鲜花", "14"), R.id.top_tv));
	}

	private static void serverError(Socket s) throws IOException {
		// Answers with a bare HTTP/1.0 500 status and no headers, then closes the connection.
		s.getOutputStream().write("HTTP/1.0 500 Server Error\r\n\r\n".getBytes("UTF-8"));
		s.close();
	}

	/** tap sends a request whose first line holds marker; the user goes back before it is answered, and then it fails
	 * with a server error (any other request meanwhile fails at once). */
	private static void leaveThenFail(MainActivity main, String marker, Runnable tap) throws Exception {
		// Keeps the current proxy port so it can be put back. The port 0 socket gets any free
		// port. The ten-second timeout makes accept throw rather than hang when no request
		// arrives.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket server = new ServerSocket(0)) {
			server.setSoTimeout(10000);
			System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
			tap.run();
			Socket held = null;
			// Every connection whose first request line lacks the marker is answered with a 500 at
			// once. The first one containing it is held unanswered.
			while (held == null) {
				Socket s = server.accept();
				if (new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().contains(marker)) {
					held = s;
				} else {
					serverError(s);
				}
			}
			// The old port is restored before going back, so requests made while leaving reach the
			// usual stub server.
			System.setProperty("http.proxyPort", port);
			main.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			serverError(held);
			// Keeps waitFor polling for one second of wall time, so the late failure can arrive
			// and be handled before the caller asserts.
			final long end = System.currentTimeMillis() + 1000;
			waitFor(() -> System.currentTimeMillis() > end);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void productListFailingAfterTheUserLeftIsDropped() throws Exception {
		login("13900000025");
		final MainActivity main = main();
		final PhoneList2Fragment list = PhoneList2Fragment.getInstance("鲜花", "14");
		// The list is opened inside tap so that its GetArticleByClass load is the held request.
		// Afterwards it must still be removed.
		leaveThenFail(main, "GetArticleByClass", () -> open(main, list));
		assertFalse(list.isAdded());
	}

	@Test
	public void preOrderFailingAfterTheUserLeftIsDropped() throws Exception {
		login("13800138000");
		final MainActivity main = main();
		final NoPayFragment order = open(main, noPay());
		// The pay tap sends the order.action request that is held. The screen must stay removed
		// after that request fails.
		leaveThenFail(main, "order.action", () -> click(order.getView(), R.id.no_pay_btn));
		assertFalse(order.isAdded());
	}
}
