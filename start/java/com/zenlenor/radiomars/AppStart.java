/*
 * Drives the app's launch path under Robolectric. start() builds each activity from the intent
 * that the previous one left on its shadow and starts the radio service by hand. It moves on with
 * two helpers: settle() waits a fixed time, and waitUntil() waits for a condition. After each
 * step, show() lays out and draws the current window, saves it as a PNG and passes the root view
 * to printTexts(). The replacement server must already be running before the first activity is
 * built, so start() starts it first.
 */
package com.zenlenor.radiomars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenor.pushlibrary.InterstitialActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.ReplacementServer;

/**
 * Starts the app under Robolectric, its host here, with the replacement server: the splash, the
 * interstitial, MainActivity, then a tap on each footer item. It prints the texts of each screen
 * and saves a PNG of it under target/start/. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	private final File screens = new File("target/start");
	/**
	 * Pre-incremented in show(), so files are numbered from 1 in the order shown, e.g.
	 * "1-splash.png".
	 */
	private int screen;

	@Test
	public void start() throws Exception {
		// Returns the instance already running if there is one, so repeated runs in one JVM don't
		// bind the port twice.
		ReplacementServer.start();
		screens.mkdirs();
		// The host's part: the media player's knowledge of the radio stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
				org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.url_radio_stream)),
				new ShadowMediaPlayer.MediaInfo(3600000, 0));

		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		show(splash, "splash");
		// Has no timeout: if the splash never finishes, this loops forever.
		waitUntil(splash::isFinishing);

		// The splash only records the intent it starts; building the interstitial from it is what
		// actually moves on.
		Intent adIntent = shadowOf(splash).getNextStartedActivity();
		InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, adIntent).setup().get();
		Intent mainIntent = shadowOf(ad).getNextStartedActivity();
		// An intent already recorded during setup means the interstitial moved on at once without
		// showing an ad. Otherwise it is shown, and the simulated clock is pushed 5 s ahead so its
		// timed move-on fires.
		if (mainIntent == null) {
			settle();
			show(ad, "interstitial");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			mainIntent = shadowOf(ad).getNextStartedActivity();
		} else {
			show(ad, "interstitial (no cached ad yet: it moves on at once)");
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		// Starting a service is only recorded, not run, so the service is built from that intent
		// below and given one start command (flags 0, startId 1).
		Intent radio = shadowOf(main.getApplication()).getNextStartedService();
		if (radio != null) {
			Robolectric.buildService(MyServiceMediaPlayer.class, radio).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Radio playing: " + MyServiceMediaPlayer.mMediaPlayer.isPlaying());
		}
		settle();
		show(main, "main, first footer item");
		LinearLayout footer = (LinearLayout) main.findViewById(R.id.lyt_footer);
		// Visits items 1, 2 and 3, then returns to item 0. The footer must have at least four
		// children, or getChildAt gives null.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			footer.getChildAt(i).performClick();
			settle();
			show(main, "footer item " + ((TextView) footer.getChildAt(i).findViewById(R.id.txt_label)).getText());
		}

		// A second launch shows the ad that the first one saved, for five seconds.
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		show(splash, "second launch, splash");
		waitUntil(splash::isFinishing);
		ad = Robolectric.buildActivity(InterstitialActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		settle();
		show(ad, "second launch, interstitial");
	}

	/** Lets fetches, image loads and transactions finish. */
	private static void settle() throws InterruptedException {
		// For 3 s of wall time, each pass advances the simulated clock by 20 ms and sleeps 20 ms.
		// This lets background threads post their results, giving about 150 passes and about 3 s
		// of simulated time.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * idle() only runs tasks already due, so a condition that waits on a delayed post needs
	 * something else to advance the clock.
	 */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Uses the same 360 by 640 numbers as the @Config qualifiers, so the window is laid out
		// and drawn without a real display.
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Runs of anything but letters and digits become one underscore, e.g. "footer item News"
		// becomes "footer_item_News".
		File file = new File(screens, ++screen + "-" + name.replaceAll("[^A-Za-z0-9]+", "_") + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== Screen " + screen + ": " + name + " (" + file + ")");
		printTexts(root);
	}

	/**
	 * Depth-first walk. isShown() is false when the view or any ancestor is hidden, so a hidden
	 * subtree is skipped as a whole. Empty texts are not printed.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
