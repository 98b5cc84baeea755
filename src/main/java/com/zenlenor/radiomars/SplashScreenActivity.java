/*
 * Decides how the splash screen hands over to the app. Without a usable cached menu, it shows the
 * progress wheel, fetches the menu items and launches once that fetch finishes, whether or not the
 * device was online. With a cached menu, it launches after a fixed five-second wait while a fetch
 * with the wheel hidden refreshes the items. Launching goes through the push library's
 * interstitial helper into MainActivity and then finishes the splash.
 */
package com.zenlenor.radiomars;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.zenlenor.pushlibrary.utils.Services;
import com.zenlenor.pushlibrary.utils.Utils;
import com.zenlenor.radiomars.beans.MenuItem;
import com.zenlenor.radiomars.utils.Utilities;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class SplashScreenActivity extends Activity {

	private ArrayList<MenuItem> mMenuItems;
	private ProgressWheel mProgressWheel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		init();
	}

	private void init() {

		mProgressWheel = (ProgressWheel) findViewById(R.id.progressWheel);

        Services.startGCM(this, getString(R.string.gcm_id), getString(R.string.flurry_key));

		loadOfflineData();
	}

	public void loadOfflineData() {

		String mCachedData = Utilities.readFromSharedPreferences(this, "digital_preferencesmenu_items");

		// A missing cache, or one that parses to null or an empty list, leads to the blocking
		// fetch with the wheel shown.
		if (mCachedData == null) {
			launchFetchMenuItemsTask(true);
		} else {

			mMenuItems = MenuItem.parseMenuItems(mCachedData);

			if (mMenuItems != null && mMenuItems.size() > 0) {
				// Both tasks use execute(), which on Honeycomb and later runs them one after
				// another on the serial executor, so the refresh starts after the five-second
				// wait.
				new FakeLoadingTask().execute();
				launchFetchMenuItemsTask(false);
			} else {
				launchFetchMenuItemsTask(true);
			}
		}
	}

	public void launchFetchMenuItemsTask(Boolean showLoading) {
		new FetchMenuItemsTask(showLoading).execute();
	}

	// ------------------------------------------------------------------------------------------------------------
	// ASYNC TASKS
	// ------------------------------------------------------------------------------------------------------------

	private class FakeLoadingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The fixed 5000 ms pause is the splash duration when a cached menu exists; an
				// interruption only cuts it short.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			launchApp();
		}
	}

	private class FetchMenuItemsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Decides both whether the wheel is shown and whether this task is the one that launches
		 * the app.
		 */
		private Boolean hasToShowLoading;

		public FetchMenuItemsTask(Boolean showLoading) {
			this.hasToShowLoading = showLoading;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (hasToShowLoading) {
				mProgressWheel.setVisibility(View.VISIBLE);
			} else {
				mProgressWheel.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Utilities.isOnline(SplashScreenActivity.this)) {
				// The fetched list replaces mMenuItems.
				mMenuItems = com.zenlenor.radiomars.utils.Services.getMenuItems(SplashScreenActivity.this);
			} else {
				Utilities.showErrorDialog(SplashScreenActivity.this, getString(R.string.error_internet));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The fetch that the splash waits for launches the app, whether it succeeded or the
			// device was offline. The background refresh leaves the launch to FakeLoadingTask.
			if (hasToShowLoading)
				launchApp();
		}
	}

	public void launchApp() {
		// The splash is finished right after starting MainActivity, so back from the main screen
		// does not return here.
		Utils.startInterstitial(this, MainActivity.class,getString(R.string.flurry_key), null);
		finish();
	}
}
