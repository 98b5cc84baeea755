/*
 * Stand-in for Flurry analytics, which no package registry serves. It sends nothing: it only logs
 * the session calls the app makes.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init " + apiKey);
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "session started by " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended by " + context.getClass().getSimpleName());
	}
}
