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
	 * The body cached for the URL, or null when there is none.
	 */
	public String getCacheEntry(String url, Context context) {
		return Utils.readFromSharedPreferences(context, "slice_preferencescache_" + url);
	}

	public void putCacheEntry(String url, String body, Context context) {
		Utils.saveToSharedPreferences(context, "slice_preferencescache_" + url, body);
	}
}
