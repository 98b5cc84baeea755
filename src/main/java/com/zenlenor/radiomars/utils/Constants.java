/*
 * Keeps app-wide values in static fields: preference file names and key prefixes, web-service
 * retry settings, font asset paths, fragment argument keys, and mutable slots for a cache
 * directory and image loader objects that other code fills in at runtime. Services reads the retry
 * count, the back-off base, the shared Random and the client ID from here. It also adds tag ids to
 * the end of the content prefix to build per-tag cache keys.
 */
package com.zenlenor.radiomars.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Random;

/**
 * Constants used in the project
 * 
 */
public class Constants {
	
	/**
	 * Not set here, so it stays null until some other code assigns it.
	 */
	public static File cacheDir;
	
	// Shared preferences
	public static final String SHARED_PREFERENCES_NAME = "digital_preferences";
	
	// Shared preferences
	public static final String SHARED_PREFERENCES_MENU_ITEMS = "digital_preferencesmenu_items";
	
	// Shared preferences
	public static final String SHARED_PREFERENCES_TAG_CONTENT = "digital_preferencestag_content_";
	
	// Shared preferences
	public static final String SHARED_PREFERENCES_EMISSIONS = "digital_preferencesemissions";
	
	// SmartContent client ID
	public static final String SMARTCONTENT_CLIENT_ID = "25";
	
	// Number of retries while calling web service
	public static final int MAX_WS_CALL_ATTEMPTS = 5; 
	
	// Default value for back off while calling web service
	public static final int BACKOFF_MILLI_SECONDS = 2000;
	
	/**
	 * A single shared generator that adds jitter to retries; for example, callWebServiceAtUrl adds
	 * nextInt(1000) to BACKOFF_MILLI_SECONDS, so the first wait falls between 2000 and 2999 ms.
	 */
	public static final Random random = new Random();
	
	// FONTS STYLE & NAME
	public static final int FONT_STYLE_LIGHT = 1;
	public static final int FONT_STYLE_REGULAR = 2;
	public static final int FONT_STYLE_BOLD = 3;
	
	/**
	 * Each of the four constants names the same asset file under fonts/.
	 */
	public static final String FONT_NAME_LIGHT = "fonts/Roboto-Regular.ttf";
	public static final String FONT_NAME_REGULAR = "fonts/Roboto-Regular.ttf";
	public static final String FONT_NAME_BOLD = "fonts/Roboto-Regular.ttf";
	public static final String FONT_NAME_TITLE = "fonts/Roboto-Regular.ttf";
	
	// Extras
	public static final String FRAGMENT_ARGUMENT_TAG_ID = "fragment_argument_tag_id";
	/**
	 * Bundle keys for passing values to fragments; each string is different, so values stored
	 * under different keys in one Bundle don't replace each other.
	 */
	public static final String FRAGMENT_ARGUMENT_SUBTAG_ID = "fragment_argument_subtag_id";
	public static final String FRAGMENT_ARGUMENT_IS_ARABE = "fragment_argument_is_arabe";
	public static final String FRAGMENT_ARGUMENT_IS_PODCAST = "fragment_argument_is_podcast";
	public static final String FRAGMENT_ARGUMENT_SELECTED_ARTICLE = "fragment_argument_selected_article";
	public static final String FRAGMENT_ARGUMENT_PUSHED_ARTICLE = "fragment_argument_pushed_article";
	public static final String FRAGMENT_ARGUMENT_SELECTED_URL = "fragment_argument_selected_url";
	public static final String FRAGMENT_ARGUMENT_PUSHED_URL = "fragment_argument_pushed_url";
	
	/**
	 * The three image loader fields start as null and have no initializer, so they must be
	 * assigned before any code uses them; all callers share them as static state.
	 */
	public static DisplayImageOptions options;
	public static ImageLoaderConfiguration config;
	public static ImageLoader mImageLoader;
		
}
