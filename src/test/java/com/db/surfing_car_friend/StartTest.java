package com.db.surfing_car_friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void countdownOpensMainWithSelectTrue() {
		GgActivity gg = Robolectric.buildActivity(GgActivity.class).setup().get();
		TextView time = (TextView) gg.findViewById(R.id.gg_time_tv);
		int start = Integer.parseInt(time.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(String.valueOf(start - 1), time.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(start));
		Intent next = shadowOf(gg).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("select", false));
		assertTrue(gg.isFinishing());
	}

	@Test
	public void advertTapOpensWelcomeThroughLogin() {
		GgActivity gg = Robolectric.buildActivity(GgActivity.class).setup().get();
		gg.findViewById(R.id.gg_iv).performClick();
		Intent next = shadowOf(gg).getNextStartedActivity();
		assertFalse(next.getBooleanExtra("select", true));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof LoginFragment);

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

		main.sendBroadcast(new Intent("action").putExtra("data", 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main) instanceof SettingFragment);

		View dot = main.findViewById(R.id.iv_dot);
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
	public void homeEntriesOpenTheirScreensAndBackReturns() {
		MainActivity main = main();
		int[] ids = { R.id.home_wz, R.id.home_check, R.id.home_phone_book, R.id.home_car_master };
		Class<?>[] screens = { WzQueryFragment.class, CheckCarFragment.class, PhoneBookFragment.class,
				CarMasterFragment.class };
		for (int i = 0; i < ids.length; i++) {
			click(shown(main).getView(), ids[i]);
			assertTrue(screens[i].isInstance(shown(main)));
			main.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shown(main) instanceof HomeFragment);
		}
	}

	@Test
	public void advertPicturesAreStoredAndCached() throws Exception {
		final MainActivity main = main();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ACache.get(main).getAsBinary("logoc") != null;
			}
		});
		assertTrue(PreferenceHelper.readString(main, "LOGO", "logoa").startsWith("http://"));
		assertTrue(ACache.get(main).getAsBinary("logoa").length > 0);
	}
}
