package com.zenlenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlenor.radiomars.utils.Constants;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ReplacementServer;

/**
 * Starts the replacement server once, and waits on the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected static ReplacementServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ReplacementServer.start();
	}

	/**
	 * Lets the test's background tasks end and stops the image loader, so that nothing they post
	 * reaches the next test.
	 */
	@After
	public void finishBackgroundWork() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		Constants.mImageLoader = null;
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
