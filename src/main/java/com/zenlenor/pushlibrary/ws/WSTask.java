/*
 * Fetches a URL's content with a shared AsyncHttpClient and hands the text to a
 * NetworkJobCallBack, caching each successful response through CacheManager. getRemoteContent
 * delivers any cached text at once and still refreshes from the network, so the callback can
 * receive networkCallFinished twice. UpdateLocalData and postDataToServer skip the cache and
 * always issue a request. The instance is also the response handler: onSuccess decodes the body as
 * UTF-8, stores it, reports it and writes it to the cache, while onFailure reports the failure and
 * shows a short toast.
 */
package com.zenlenor.pushlibrary.ws;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlenor.pushlibrary.callbacks.NetworkJobCallBack;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * Response handler for AsyncHttpClient. The client is static and shared, and each constructor
 * replaces it when it runs.
 */
public class WSTask
extends AsyncHttpResponseHandler{

	
	
	
	private String mURL;
	private NetworkJobCallBack mCallback;	
	/**
	 * Holds the last text delivered, whether it came from the cache or the network.
	 */
	private String mResult;
	ProgressDialog progressDialog;
	private static final String TAG = "WSTask";
	private static AsyncHttpClient mHTTPClient;	
	private static WSTask instance = null;
	private RequestParams mRequestParams;
	private Context context;

	
	
	



	public WSTask(String url,NetworkJobCallBack caller,Context context) {
		mHTTPClient = new AsyncHttpClient();
		this.mURL=url;
		this.mCallback=caller;
		this.context=context;
	}
	
	/**
	 * Stores the request params but no Context, so context stays null for tasks built this way.
	 */
	public WSTask(String url,NetworkJobCallBack caller,RequestParams mRequestParams) {
		mHTTPClient = new AsyncHttpClient();
		this.setmRequestParams(mRequestParams);
		this.mURL=url;
		this.mCallback=caller;
	}

	
	public void getRemoteContent() {
        // Cache entries are keyed by the URL string.
        String cachedContent = CacheManager.sharedCacheManager(context).getCacheEntry(this.mURL,context);
        if (cachedContent == null) {
        	this.mCallback.networkCallStarted();
        	mHTTPClient.get(this.mURL, this);
            Log.d(TAG, "Cache null : getting Remote Content");
        } else {
        	  Log.d(TAG, "Cache not null : reading local Content");
        	  // The cached text is delivered synchronously, before the request below starts. That
        	  // request's result arrives later through onSuccess.
        	  this.setmResult(cachedContent);
              this.mCallback.networkCallFinished(cachedContent);
              this.mCallback.networkCallStarted();
              mHTTPClient.get(this.mURL, this);
        }
    }
	
	public void UpdateLocalData () {
		this.mCallback.networkCallStarted();
        mHTTPClient.get(this.mURL, this);
        Log.d(TAG, "UpdateLocalData");
    }
	
	public void postDataToServer(RequestParams params) {
		this.mCallback.networkCallStarted();
        // Despite the method name, params go out as query parameters of a GET request, not as a
        // POST body.
        mHTTPClient.get(this.mURL,params, this);
    }
	



	public String getmURL() {
		return mURL;
	}

	public void setmURL(String mURL) {
		this.mURL = mURL;
	}

	public NetworkJobCallBack getmContext() {
		return mCallback;
	}

	public void setmContext(NetworkJobCallBack callback) {
		this.mCallback = callback;
	}

	public String getmResult() {
		return mResult;
	}

	public void setmResult(String mResult) {
		this.mResult = mResult;
	}

	public RequestParams getmRequestParams() {
		return mRequestParams;
	}

	public void setmRequestParams(RequestParams mRequestParams) {
		this.mRequestParams = mRequestParams;
	}






	
	/* Singleton stuff */
		
	private WSTask(Context context) {
	      mHTTPClient = new AsyncHttpClient();
	      this.context = context;
	   }

	   /**
	    * Returns the single instance, creating it on the first call with the given context;
	    * contexts passed on later calls are ignored.
	    */
	   public static WSTask getInstance(Context context) {
	      if(instance == null) {
	         instance = new WSTask(context);
	      }
	      return instance;
	   }

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		 Log.d(TAG, "Network SUCCESS");
		 String response = null;
		try {
			// UTF-8 is assumed whatever charset the headers declare. If decoding threw, response
			// would stay null and be passed on as is.
			response = new String(responseBody, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
         this.setmResult(response);
         this.mCallback.networkCallFinished(response);
         // The callback runs before the cache write, so a callback that reads the cache still sees
         // the previous entry.
         CacheManager.sharedCacheManager(context).putCacheEntry(this.mURL, response,context);		
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
		 Log.d(TAG, "Network FAILURE");
		 this.mCallback.networkCallFailed();
		 // Any exception from showing the toast is caught and ignored, so the failure path ends
		 // normally after networkCallFailed even without a usable context.
		 try{
			    Toast.makeText(context,"Merci  de v\ufffdrifier votre connexion internet",Toast.LENGTH_SHORT).show();		 
			 }
			 catch(Exception ex){
		 }
	}
	
	




}
