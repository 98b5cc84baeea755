package com.zenlenor.pushlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zenlenor.pushlibrary.InterstitialActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the push library: interstitial launch, fragments, preferences, ad URLs and network
 * state.
 */
public class Utils {

	/**
	 * The push and ad server: the replacement server of stubs/ on this machine.
	 */
	public static final String SERVER_URL = "http://localhost:8089";

	private static final String SHARED_PREFERENCES_NAME = "slice_preferences";

	/**
	 * Opens the interstitial, which moves on to nextActivity with the given extras.
	 */
	public static void startInterstitial(Activity activity, Class<?> nextActivity, String appKey, Bundle extras) {
		Intent intent = new Intent(activity, InterstitialActivity.class);
		intent.putExtra("fragment_argument_flurry", appKey);
		intent.putExtra("fragment_argument_next_activity", nextActivity);
		intent.putExtra("fragment_argument_extras", extras);
		activity.startActivity(intent);
	}

	public static void addFragment(FragmentActivity activity, Fragment fragment, int containerId, boolean addToBackStack) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.add(containerId, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	public static String readFromSharedPreferences(Context context, String key) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void saveToSharedPreferences(Context context, String key, String value) {
		context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * The ad server's URL for the given zones and screen size; null zones ask for the interstitial.
	 */
	public static String getAdsURL(String appKey, String[] zones, int width, int height) {
		StringBuilder url = new StringBuilder(SERVER_URL + "/ads?app=" + Uri.encode(appKey) + "&width=" + width
				+ "&height=" + height);
		if (zones != null) {
			for (String zone : zones) {
				url.append("&zone=").append(Uri.encode(zone));
			}
		}
		return url.toString();
	}

	public static boolean isOnline(Context context) {
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * True once the "dd/MM/yyyy HH:mm:ss" expiration date is past; an unreadable date counts as
	 * past.
	 */
	public static boolean isBannerOutdated(String dateExpiration) {
		try {
			Date expiration = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).parse(dateExpiration);
			return expiration.before(new Date());
		} catch (Exception e) {
			return true;
		}
	}
}
