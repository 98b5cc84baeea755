/*
 * App-wide static helpers. Several delegate to the push library's Utils and Services, so the GCM
 * token and the network check come from that library's preference file, which is separate from the
 * app's own. The HTTP client here and the image loader setup kept in Constants are built on first
 * use and then reused.
 */
package com.zenlenor.radiomars.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenlenor.pushlibrary.utils.Utils;
import com.zenlenor.radiomars.R;
import com.zenlenor.radiomars.beans.Article;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Helpers used across the App
 */
public class Utilities {

	/**
	 * Created by getThreadSafeClient on first call and reused for the life of the process.
	 */
	private static DefaultHttpClient mThreadSafeClient;

	/**
	 * Reads the app's own preference file, named by Constants.SHARED_PREFERENCES_NAME, and gives
	 * null for a missing key.
	 */
	public static String readFromSharedPreferences(Context mContext, String key) {
		return mContext.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void saveToSharedPreferences(Context mContext, String key, String value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		mContext.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}

	/**
	 * Puts the fragment into R.id.content, on the back stack when asked, with an opening transition
	 * when animated.
	 */
	public static void switchContent(FragmentManager mFragmentManager, Fragment mFragment, String tag,
			boolean addToBackStack, boolean animated) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (animated) {
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		transaction.replace(R.id.content, mFragment, tag);
		if (addToBackStack) {
			// The tag is also the name of the back stack entry, so a later popBackStack with that
			// name can come back to this state.
			transaction.addToBackStack(tag);
		}
		transaction.commit();
	}

	public static boolean isOnline(Context mContext) {
		return Utils.isOnline(mContext);
	}

	public static String getAndroidId(Context mContext) {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The GCM token that the push library stored at start.
	 */
	public static String getRegId(Context mContext) {
		// The key belongs to the push library's preference file, not the app's. It stays null
		// until a GCM registration has succeeded.
		return Utils.readFromSharedPreferences(mContext, "slice_preferencesgcm_token");
	}

	/**
	 * Safe to call from a background thread: the dialog is shown on the UI thread.
	 */
	public static void showErrorDialog(final Activity mActivity, final String message) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A finishing activity can't host a new dialog, so the message is skipped then.
				if (!mActivity.isFinishing()) {
					new AlertDialog.Builder(mActivity).setTitle(R.string.app_name).setMessage(message)
							.setPositiveButton(android.R.string.ok, null).show();
				}
			}
		});
	}

	/**
	 * One client for all the fetch tasks, with a pooled connection manager so they can share it.
	 */
	public static synchronized DefaultHttpClient getThreadSafeClient() {
		// Being synchronized keeps two threads from each creating a client on the first call.
		if (mThreadSafeClient == null) {
			mThreadSafeClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return mThreadSafeClient;
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		// Reads to the end as UTF-8 and closes the stream.
		return com.zenlenor.pushlibrary.utils.Services.readString(is);
	}

	/**
	 * The publication date in French, or in Arabic when isArab; "" when the article has none.
	 */
	public static String getArticlePublicationDate(Context mContext, Article mArticle, boolean isArab) {
		if (mArticle.getPublication() == null) {
			return "";
		}
		// MMMM gives the full month name in the chosen language, so the same date prints with
		// French or Arabic month names.
		Locale locale = isArab ? new Locale("ar") : Locale.FRENCH;
		return new SimpleDateFormat("dd MMMM yyyy HH:mm", locale).format(mArticle.getPublication());
	}

	public static void displayRegularImage(Context mContext, String url, ImageView mImageView) {
		// A null Constants.mImageLoader means the options and config haven't been built yet.
		// ServerTestBase resets it to null after each test, so the next call builds them again.
		if (Constants.mImageLoader == null) {
			Constants.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			Constants.config = new ImageLoaderConfiguration.Builder(mContext.getApplicationContext())
					.defaultDisplayImageOptions(Constants.options).build();
			Constants.mImageLoader = ImageLoader.getInstance();
			// If UrlImageViewHelper initialised the singleton first, its configuration stays, and
			// only the options passed to displayImage on each call apply from here.
			if (!Constants.mImageLoader.isInited()) {
				Constants.mImageLoader.init(Constants.config);
			}
		}
		Constants.mImageLoader.displayImage(url, mImageView, Constants.options);
	}

	/**
	 * Opens the system share sheet with the article's title and link.
	 */
	public static void shareEvent(Activity mActivity, Article mArticle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mArticle.getTitle());
		String link = mArticle.getRelatedArticleURL();
		// With no link the text is the title alone; with a link, the title and the link go on two
		// lines.
		intent.putExtra(Intent.EXTRA_TEXT, link == null ? mArticle.getTitle() : mArticle.getTitle() + "\n" + link);
		mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.app_name)));
	}
}
