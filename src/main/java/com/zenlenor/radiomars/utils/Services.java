/*
 * Wraps the app's remote content calls: each public method builds a form parameter map, posts it
 * with callWebServiceAtUrl to a URL held in string resources, and then caches the raw response in
 * shared preferences and/or parses it into beans. callWebServiceAtUrl retries failed posts up to
 * MAX_WS_CALL_ATTEMPTS times with doubling back-off and returns null on any failure. Every caller
 * treats null as no result and returns null or false. The calls do blocking network I/O and may
 * sleep, so they hold the calling thread for tens of seconds at worst.
 */
package com.zenlenor.radiomars.utils;

import android.content.Context;
import android.util.Log;

import com.zenlenor.radiomars.R;
import com.zenlenor.radiomars.beans.Article;
import com.zenlenor.radiomars.beans.Emission;
import com.zenlenor.radiomars.beans.MenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * All services used in the App
 * 
 * 
 */
public class Services {
	
	
	/**
	 * Tries to call a paramatized web service
	 */
	private static String callWebServiceAtUrl(Context mContext,String URL,Map<String, String> params) {
		// Assigned only on the 200 path; every other path returns null.
		String result;
		
		// Catches IOExceptions thrown outside the retry loop, such as the encoding exception the
		// UrlEncodedFormEntity constructor may throw; after that the method returns null.
		try{
 		
			// The same HttpPost and its form entity are sent again on every attempt.
			DefaultHttpClient httpclient = Utilities.getThreadSafeClient();
			HttpPost httpost = new HttpPost(URL);
			
			// Building parameters list
			if(params != null) {
				// Parameters go into the body in the map's iteration order, which HashMap does not
				// fix.
				Set<Entry<String, String>> s = params.entrySet();
				Iterator<Entry<String, String>> it = s.iterator();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				while(it.hasNext()){
					Map.Entry<String, String> m = it.next();
					nameValuePairs.add(new BasicNameValuePair(m.getKey(),m.getValue()));
				}
				
				// When params is null, no entity is set and the POST has no body, as in
				// getMenuItems.
				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
			
			/*** MAKE CALL AND RETRIEVE RESPONSE ***/
			long backoff = Constants.BACKOFF_MILLI_SECONDS + Constants.random.nextInt(1000);
	        // Repeat backing off in case there's a temporary connectivity issue.
	        for (int i = 1; i <= Constants.MAX_WS_CALL_ATTEMPTS; i++) {
	            
	        	// A non-200 status is turned into an IOException, so network errors and bad
	        	// statuses share one retry path.
	        	try {
		        	// Send a simple POST request
	        		HttpResponse response = httpclient.execute(httpost);
	        		int status = response.getStatusLine().getStatusCode();
	                // Only exactly 200 counts as success; any other code, including other 2xx
	                // codes, is retried.
	                if (status == 200) {
	                    // The call for http post succeded so extract the message
	                   HttpEntity entity = response.getEntity();
	                   // The body is read in full before consumeContent releases the connection
	                   // for reuse.
	                   result = Utilities.convertStreamToString(entity.getContent());
	                   
	                   entity.consumeContent();
	                    
	                   return result;
	                } else {
	                    // Otherwise treat it as a failure and retry, releasing the connection first
	                    EntityUtils.consume(response.getEntity());
	                    throw new IOException("Post failed with error code " + status);
	                }
	            } catch (IOException ex) {
	                // After the last attempt fails there is no sleep; the break falls through to
	                // return null.
	                if (i == Constants.MAX_WS_CALL_ATTEMPTS) { 
	                    break;
	                }
	                // Example with jitter 500: failures wait 2500, 5000, 10000 and 20000 ms before
	                // attempts 2 to 5, because backoff doubles only after each sleep.
	                try {
	                    // Sleep for backoff time then try again
	                    Log.d(mContext.getString(R.string.app_name), "Sleeping for " + backoff + " ms before retry");
	                    Thread.sleep(backoff);
	                } catch (InterruptedException interruptException){
	                    // Interrupted - stop retrying.
	                	Log.d(mContext.getString(R.string.app_name), "Thread interrupted: abort remaining retries!");
	                    // Sets the interrupt flag again so callers can still see the interruption
	                    // after it was caught.
	                    Thread.currentThread().interrupt();
	                    return null;
	                }
	                // Double the wait before the next attempt
	                backoff *= 2;
	            }
	        }
		
		} catch (final IOException ex) {
			// Lets print the problem
        	ex.printStackTrace();
        }
		
		return null;
	}
	
	/**
	 * Posts with no parameters. The raw response is saved before parsing, so the cache holds the
	 * server text even when parsing yields nothing. Returns null if the call failed.
	 */
	public static ArrayList<MenuItem> getMenuItems(Context mContext) {
		ArrayList<MenuItem> mMenuItems = null;
		
		String mResponse = callWebServiceAtUrl(mContext,mContext.getString(R.string.url_menu_items),null);
		
		if(mResponse != null) {
			// Let's save the response to shared prefs
			Utilities.saveToSharedPreferences(mContext,Constants.SHARED_PREFERENCES_MENU_ITEMS,mResponse);
			mMenuItems = MenuItem.parseMenuItems(mResponse);
		}
		
		return mMenuItems;
	}
	
	public static ArrayList<Article> getArticles(Context mContext,final long mSelectedTag) {
		ArrayList<Article> mArticles = null;
		// An anonymous HashMap subclass fills itself in an instance initializer; the captured
		// arguments must be final. The serialVersionUID satisfies the serializable subclass.
		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
		{
	        // Only tag_id changes between calls; every other field is sent as a fixed value.
	        put("city_id", "-1");
	        put("tag_id", String.valueOf(mSelectedTag));
	        put("subtag_id", "-1");
	        put("now", "0");
	        put("type", "event");
	        put("object_id", "-1");
	        put("type_id", "-1");
	        put("cat_id", "-1");
	        put("user_id", "-1");
	        put("client_id", Constants.SMARTCONTENT_CLIENT_ID);
	    }};
		String mResponse = callWebServiceAtUrl(mContext,mContext.getString(R.string.url_content_list),mParams);
		
		if(mResponse != null) {
			// Logs the full response body at info level.
			Log.i("response", mResponse);
		}
		
		if(mResponse != null) {
			// Let's save the response to shared prefs
			Utilities.saveToSharedPreferences(mContext,Constants.SHARED_PREFERENCES_TAG_CONTENT+mSelectedTag,mResponse);
			mArticles = Article.parseArticles(mResponse);
		}
		
		return mArticles;
	}
	
	/**
	 * Same request as getArticles but with subtag_id set. The cache key adds "_" and the subtag,
	 * so tag 12, subtag 3 gives "digital_preferencestag_content_12_3", which stays separate from
	 * the articles key for tag 12.
	 */
	public static ArrayList<Article> getPodcasts(Context mContext,final long mSelectedTag,final long mSelectedSubTag) {
		ArrayList<Article> mArticles = null;
		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
		{
	        put("city_id", "-1");
	        put("tag_id", String.valueOf(mSelectedTag));
	        put("subtag_id", String.valueOf(mSelectedSubTag));
	        put("now", "0");
	        put("type", "event");
	        put("object_id", "-1");
	        put("type_id", "-1");
	        put("cat_id", "-1");
	        put("user_id", "-1");
	        put("client_id", Constants.SMARTCONTENT_CLIENT_ID);
	    }};
		String mResponse = callWebServiceAtUrl(mContext,mContext.getString(R.string.url_content_list),mParams);
		
		if(mResponse != null) {
			// Let's save the response to shared prefs
			Utilities.saveToSharedPreferences(mContext,Constants.SHARED_PREFERENCES_TAG_CONTENT+mSelectedTag+"_"+mSelectedSubTag,mResponse);
			mArticles = Article.parseArticles(mResponse);
		}
		
		return mArticles;
	}
	
	/**
	 * The cache key leaves out the tag, so each successful call replaces the emissions saved by
	 * any earlier call.
	 */
	public static ArrayList<Emission> getEmissions(Context mContext,final long mSelectedTag) {
		ArrayList<Emission> mEmissions = null;
		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
		{
	        put("tag_id", String.valueOf(mSelectedTag));
	        put("client_id", Constants.SMARTCONTENT_CLIENT_ID);
	    }};
		String mResponse = callWebServiceAtUrl(mContext,mContext.getString(R.string.url_emissions_list),mParams);
		
		if(mResponse != null) {
			// Let's save the response to shared prefs
			Utilities.saveToSharedPreferences(mContext,Constants.SHARED_PREFERENCES_EMISSIONS,mResponse);
			mEmissions = Emission.parseEmissions(mResponse);
		}
		
		return mEmissions;
	}
	
	/**
	 * Asks for one object by object_id and does not cache it; returns the first parsed article, or
	 * null if the call fails or the list is null or empty.
	 */
	public static Article getPushedArticle(Context mContext,final long mPushedArticleID) {
		Article mPushedArticle = null;
		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
		{
	        put("city_id", "-1");
	        put("tag_id", "-1");
	        put("subtag_id", "-1");
	        put("now", "0");
	        put("type", "event");
	        put("object_id", String.valueOf(mPushedArticleID));
	        put("type_id", "-1");
	        put("cat_id", "-1");
	        put("user_id", "-1");
	        put("client_id", Constants.SMARTCONTENT_CLIENT_ID);
	    }};
		String mResponse = callWebServiceAtUrl(mContext,mContext.getString(R.string.url_content_list),mParams);
		
		if(mResponse != null) {
			ArrayList<Article> mArticles = Article.parseArticles(mResponse);
			if(mArticles != null && mArticles.size() > 0 ) {
				mPushedArticle = mArticles.get(0);
			}
		}
		
		return mPushedArticle;
	}
	
	/**
	 * Returns true only when the response is JSON with an int status of 200 and a header equal to
	 * "OK". A missing key, non-JSON text or a failed call all return false, never null.
	 */
	public static Boolean createNewContent(Context mContext,final String title,final String base64Image) {
		
		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
		{
	        put("title", title);
	        put("image", base64Image);
	    }};
	    
	    String mResponse = callWebServiceAtUrl(mContext,mContext.getString(R.string.url_add_content),mParams);
	    if(mResponse != null) {
	    	// The raw response is printed to standard error before parsing.
	    	System.err.print(mResponse);
	    	try {
	    		JSONObject mResponseObject = new JSONObject(mResponse);
		    	int status = mResponseObject.getInt("status");
			    String header =	mResponseObject.getString("header");
			    if(status == 200 && header.equals("OK")){
			    	return true;
			    }
	    	} catch (final Exception e) {
		    	e.printStackTrace();
		    }
	    }
	    return false;
	}
	
	/**
	 * The server reply is only printed; nothing is returned, so the caller can't tell whether
	 * registration succeeded.
	 */
	public static void addDevice(Context mContext,final String token) {
		Map<String, String> mParams = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
		{
			put("device", "Android");
	        put("device_token", token);
	        put("client_id", Constants.SMARTCONTENT_CLIENT_ID);
	        // The device id is read once, when the map is built.
	        put("device_id", Utilities.getAndroidId(mContext));
	    }};
	    
	    String mResponse = callWebServiceAtUrl(mContext,mContext.getString(R.string.url_register_token),mParams);
	    
	    if(mResponse != null) {
	    	System.out.println(mResponse);
	    }
	}

}
