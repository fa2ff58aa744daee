/*
 * Advances GgActivity's countdown one second of looper time at a time, printing the counter each
 * step until the activity finishes. It then builds MainActivity from the intent the countdown
 * started and gives its loads time to finish. Finally it walks the view tree for text and draws
 * the decor view into a PNG.
 */
package com.db.surfing_car_friend;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not part of the test run: the launcher's countdown runs into MainActivity, whose
 * texts are printed and drawn into target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		GgActivity gg = Robolectric.buildActivity(GgActivity.class).setup().get();
		TextView time = (TextView) gg.findViewById(R.id.gg_time_tv);
		// The loop ends only once the activity is finishing, so the number of steps follows the
		// counter's start value.
		while (!gg.isFinishing()) {
			System.out.println("advert: " + time.getText());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		Intent next = shadowOf(gg).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Fifty rounds of idling and 20 ms sleeps give background loads about a second to post
		// their results to the main looper.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = main.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped with all its children, so only text a user could
		// see is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("screen: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
