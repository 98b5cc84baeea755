package com.zenlenor.pushlibrary.ws;

import android.content.Context;

import com.zenlenor.pushlibrary.utils.Utils;

/**
 * Keeps the last body fetched for each URL in the library's preferences.
 */
public class CacheManager {

	private static CacheManager instance;

	public static synchronized CacheManager sharedCacheManager(Context context) {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/**
	 * The body cached for the URL, or null when there is none. A task built without a context
	 * has no cache: it reads nothing and keeps nothing.
	 */
	public String getCacheEntry(String url, Context context) {
		return context == null ? null : Utils.readFromSharedPreferences(context, "slice_preferencescache_" + url);
	}

	public void putCacheEntry(String url, String body, Context context) {
		if (context != null) {
			Utils.saveToSharedPreferences(context, "slice_preferencescache_" + url, body);
		}
	}
}
