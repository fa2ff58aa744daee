/*
 * Tests for starting the app and for MainActivity's frame. They cover GgActivity's countdown and
 * advert tap, the tab bar with its action and local broadcasts, the home entries and the back
 * button, and how advert pictures are stored in ACache with their address kept in
 * PreferenceHelper. Each test builds its activities itself and advances the main looper to let
 * timed or posted work run.
 */
package com.db.surfing_car_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.fragment.CarMasterFragment;
import com.db.surfing_car_friend.fragment.CheckCarFragment;
import com.db.surfing_car_friend.fragment.HomeFragment;
import com.db.surfing_car_friend.fragment.LoginFragment;
import com.db.surfing_car_friend.fragment.MyFragment;
import com.db.surfing_car_friend.fragment.PhoneBookFragment;
import com.db.surfing_car_friend.fragment.Service1Fragment;
import com.db.surfing_car_friend.fragment.SettingFragment;
import com.db.surfing_car_friend.fragment.WelcomeFragment;
import com.db.surfing_car_friend.fragment.WzQueryFragment;
import com.db.surfing_car_friend.utils.ACache;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

public class StartTest extends AppTest {

	@Test
	public void countdownOpensMainWithSelectTrue() {
		GgActivity gg = Robolectric.buildActivity(GgActivity.class).setup().get();
		TextView time = (TextView) gg.findViewById(R.id.gg_time_tv);
		// The countdown's start value is read from the label. With a start of 3, one second later
		// the label shows "2".
		int start = Integer.parseInt(time.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(String.valueOf(start - 1), time.getText().toString());
		// Idling a further start seconds passes the end of the countdown, which must start
		// MainActivity with select true and finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(start));
		Intent next = shadowOf(gg).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("select", false));
		assertTrue(gg.isFinishing());
	}

	@Test
	public void backDuringCountdownOpensNothing() {
		ActivityController<GgActivity> controller = Robolectric.buildActivity(GgActivity.class).setup();
		GgActivity gg = controller.get();
		int start = Integer.parseInt(((TextView) gg.findViewById(R.id.gg_time_tv)).getText().toString());
		// Back and destroy come before the countdown's end; running past that end must still start
		// nothing.
		gg.onBackPressed();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(start + 1));
		assertNull(shadowOf(gg).getNextStartedActivity());
	}

	@Test
	public void advertTapOpensWelcomeThroughLogin() {
		GgActivity gg = Robolectric.buildActivity(GgActivity.class).setup().get();
		gg.findViewById(R.id.gg_iv).performClick();
		Intent next = shadowOf(gg).getNextStartedActivity();
		// The default here is true, so false proves the extra was set explicitly to false.
		assertFalse(next.getBooleanExtra("select", true));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof LoginFragment);

		// The same intent is used again after logging in, so the logged-in start shows
		// WelcomeFragment instead of LoginFragment.
		login("13800000001");
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof WelcomeFragment);
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof HomeFragment);
	}

	@Test
	public void tabsDotAndActionBroadcast() {
		MainActivity main = main();
		assertTrue(shown(main) instanceof HomeFragment);
		assertTrue(shown(main).getChildFragmentManager().getFragments().get(0) instanceof Service1Fragment);
		click(main.getWindow().getDecorView(), R.id.main_layout_my);
		assertTrue(shown(main) instanceof MyFragment);
		click(main.getWindow().getDecorView(), R.id.main_layout_set);
		assertTrue(shown(main) instanceof SettingFragment);
		click(main.getWindow().getDecorView(), R.id.main_layout_home);
		assertTrue(shown(main) instanceof HomeFragment);

		// A global "action" broadcast with data 2 must switch MainActivity to the settings tab.
		main.sendBroadcast(new Intent("action").putExtra("data", 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof SettingFragment);

		View dot = main.findViewById(R.id.iv_dot);
		// The local broadcast's boolean shows the dot on true and hides it as GONE on false. The
		// looper is idled so delivery happens before each check.
		LocalBroadcastManager.getInstance(main)
				.sendBroadcast(new Intent("com.example.localbroadcastdemo.LOCALBROADCAST").putExtra("data", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
		LocalBroadcastManager.getInstance(main)
				.sendBroadcast(new Intent("com.example.localbroadcastdemo.LOCALBROADCAST").putExtra("data", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, dot.getVisibility());
	}

	@Test
	public void homeEntriesOpenTheirScreensAndBackReturns() throws Exception {
		MainActivity main = main();
		int[] ids = { R.id.home_wz, R.id.home_check, R.id.home_phone_book, R.id.home_car_master };
		Class<?>[] screens = { WzQueryFragment.class, CheckCarFragment.class, PhoneBookFragment.class,
				CarMasterFragment.class };
		for (int i = 0; i < ids.length; i++) {
			click(shown(main).getView(), ids[i]);
			assertTrue(screens[i].isInstance(shown(main)));
			if (i == 1) { // the user leaves the stations once they and the banner have come
				View check = shown(main).getView();
				waitFor(() -> ((ListView) check.findViewById(R.id.check_car_list_view)).getAdapter() != null
						&& ((ImageView) check.findViewById(R.id.check_car_iv)).getDrawable().getIntrinsicWidth() == 120);
			}
			touch(shown(main).getView(), R.id.top_ib); // the back button, under its word
			assertTrue(shown(main) instanceof HomeFragment);
		}
	}

	@Test
	public void advertPicturesAreStoredAndCached() throws Exception {
		final MainActivity main = main();
		// Waits for the logoc picture to be cached. The address of logoa must then be stored under
		// LOGO, and its picture bytes must be cached.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ACache.get(main).getAsBinary("logoc") != null;
			}
		});
		assertTrue(PreferenceHelper.readString(main, "LOGO", "logoa").startsWith("http://"));
		assertTrue(ACache.get(main).getAsBinary("logoa").length > 0);
	}

	@Test
	public void changedAdvertIsFetchedAndEachPictureCachedUnderItsName() throws Exception {
		final MainActivity first = main();
		waitFor(() -> ACache.get(first).getAsBinary("logoc") != null);
		final byte[] old = ACache.get(first).getAsBinary("logoa");

		// a cached picture removed: the next start fetches it under its own name
		new File(first.getCacheDir(), "ACache/logob").delete();
		final MainActivity second = main();
		waitFor(() -> ACache.get(second).getAsBinary("logob") != null);

		// a changed address: the next start fetches it although a picture is cached, and stores the address
		ACache.get(second).put("logoa", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// The test edits the stub server's live seed; the finally block puts the old address back
		// for the other tests.
		JSONArray urls = StubServer.seed().getJSONObject("car").getJSONObject("adverts").getJSONArray("welcomeadv");
		String was = urls.getString(0);
		urls.put(0, "http://car.service.example/upload/adv/welcome4.jpg");
		try {
			final MainActivity third = main();
			// The 1×1 bitmap put above differs from old. Equal bytes therefore show that logoa was
			// fetched again for the changed address, not kept.
			waitFor(() -> Arrays.equals(old, ACache.get(third).getAsBinary("logoa")));
			assertEquals(urls.getString(0), PreferenceHelper.readString(third, "LOGO", "logoa"));
		} finally {
			urls.put(0, was);
		}
	}
}
