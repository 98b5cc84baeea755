package com.zenlenor.pushlibrary.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls of the push library to GCM and to the push and ad server.
 */
public class Services {

	private static final String TAG = "Services";

	/**
	 * Registers with GCM off the UI thread and stores the token under
	 * "slice_preferencesgcm_token".
	 */
	public static void startGCM(final Context context, final String senderId, String appKey) {
		final Context appContext = context.getApplicationContext();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String token = GoogleCloudMessaging.getInstance(appContext).register(senderId);
					Utils.saveToSharedPreferences(appContext, "slice_preferencesgcm_token", token);
				} catch (IOException e) {
					Log.e(TAG, "GCM registration failed", e);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The ad server's answer for the interstitial URL, or null when the call fails.
	 */
	public static String interstitial(String url) {
		return call(url, null);
	}

	/**
	 * GETs the URL, or POSTs the form body when there is one. Returns the body on HTTP 200, else
	 * null.
	 */
	public static String call(String url, String formBody) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (formBody != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(formBody.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readString(connection.getInputStream());
		} catch (IOException e) {
			Log.e(TAG, "Call to " + url + " failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads the stream to its end as UTF-8 text, and closes it.
	 */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int read; (read = in.read(buffer)) != -1;) {
			body.write(buffer, 0, read);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
