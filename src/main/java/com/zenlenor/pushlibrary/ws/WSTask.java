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
	private NetworkJobCallBack mContext;	
	private String mResult;
	ProgressDialog progressDialog;
	private static final String TAG = "WSTask";
	private static AsyncHttpClient mHTTPClient;	
	private static WSTask instance = null;
	private RequestParams mRequestParams;
	private Context context;

	
	
	



	public WSTask(String url,NetworkJobCallBack mCaller,Context mContext) {
		mHTTPClient = new AsyncHttpClient();
		this.mURL=url;
		this.mContext=mCaller;
		this.context=mContext;
	}
	
	public WSTask(String url,NetworkJobCallBack mCaller,RequestParams mRequestParams) {
		mHTTPClient = new AsyncHttpClient();
		this.setmRequestParams(mRequestParams);
		this.mURL=url;
		this.mContext=mCaller;
	}

	
	public void getRemoteContent() {
        // Cache first, then network. A cached value is delivered straight away and a fresh GET
        // still follows, so networkCallFinished can fire twice: first cached, then fresh.
        String cachedContent = CacheManager.sharedCacheManager(context).getCacheEntry(this.mURL,context);
        if (cachedContent == null) {
        	this.mContext.networkCallStarted();
        	mHTTPClient.get(this.mURL, this);
            Log.d(TAG, "Cache null : getting Remote Content");
        } else {
        	  Log.d(TAG, "Cache not null : reading local Content");
        	  this.setmResult(cachedContent);
              this.mContext.networkCallFinished(cachedContent);
              this.mContext.networkCallStarted();
              mHTTPClient.get(this.mURL, this);
        }
    }
	
	public void UpdateLocalData () {
		this.mContext.networkCallStarted();
        mHTTPClient.get(this.mURL, this);
        Log.d(TAG, "UpdateLocalData");
    }
	
	public void postDataToServer(RequestParams params) {
		this.mContext.networkCallStarted();
        // The params go out with GET, so they are sent in the query string.
        mHTTPClient.get(this.mURL,params, this);
    }
	



	public String getmURL() {
		return mURL;
	}

	public void setmURL(String mURL) {
		this.mURL = mURL;
	}

	public NetworkJobCallBack getmContext() {
		return mContext;
	}

	public void setmContext(NetworkJobCallBack mContext) {
		this.mContext = mContext;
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

	   public static WSTask getInstance(Context mContext) {
	      if(instance == null) {
	         instance = new WSTask(mContext);
	      }
	      return instance;
	   }

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		 Log.d(TAG, "Network SUCCESS");
		 String response = null;
		try {
			// If decoding throws, response stays null, and that null is passed to the callback and
			// the cache.
			response = new String(responseBody, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
         this.setmResult(response);
         this.mContext.networkCallFinished(response);
         // The caller is notified before the body is cached under the URL.
         CacheManager.sharedCacheManager(context).putCacheEntry(this.mURL, response,context);		
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
		 Log.d(TAG, "Network FAILURE");
		 this.mContext.networkCallFailed();
		 // Any exception from showing the toast is swallowed, for example when context is null.
		 try{
			    Toast.makeText(context,"Merci  de v\ufffdrifier votre connexion internet",Toast.LENGTH_SHORT).show();		 
			 }
			 catch(Exception ex){
		 }
	}
	
	




}
