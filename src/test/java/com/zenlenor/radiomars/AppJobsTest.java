package com.zenlenor.radiomars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenlenor.pushlibrary.InterstitialActivity;
import com.zenlenor.radiomars.beans.MenuItem;
import com.zenlenor.radiomars.utils.Utilities;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ReplacementServer.start();
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void startFetchesMenuThenInterstitialThenMain() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitUntil(splash::isFinishing);
		Intent interstitial = shadowOf(splash).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), interstitial.getComponent().getClassName());
		String menu = Utilities.readFromSharedPreferences(splash, "digital_preferencesmenu_items");
		assertEquals(4, MenuItem.parseMenuItems(menu).size());
		InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, interstitial).setup().get();
		Intent main = shadowOf(ad).getNextStartedActivity();
		assertNotNull(main);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}
}
