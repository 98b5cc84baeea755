/*
 * Receives Google Cloud Messaging intents on the IntentService worker thread and routes each data
 * message to a registered OnPushReceivedListener according to its sdk field. A message is
 * dispatched only if its extras are non-empty, its GCM type is a plain message and a listener has
 * been set through setPushListener. The sdk value then picks the classic, article or URL callback.
 * getLocation supplies a best-known network position, and showAdvancedPush fills the held
 * AdvancedPushData and opens PushPopupActivity with it.
 */
package com.zenlenor.pushlibrary;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenlenor.pushlibrary.beans.AdvancedPushData;
import com.zenlenor.pushlibrary.listeners.OnPushReceivedListener;
import com.zenlenor.pushlibrary.utils.Utils;

public class SliceGCMIntentService extends IntentService {

	private OnPushReceivedListener mOnPushReceivedListener;
	private AdvancedPushData mAdvancedPushData;

	public SliceGCMIntentService(String name) {
		super(name);
	}

	/**
	 * Uses the last cached network-provider fix without requesting a new one; with none cached it
	 * builds a Location with an empty provider at latitude 0.0, longitude 0.0, so this method does
	 * not return null.
	 */
	static Location getLocation(Context context) {
		Location location = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = new Location("");
			location.setLatitude(0.0);
			location.setLongitude(0.0);
		}
		return location;
	}

	/**
	 * Coordinates are stored as strings, so a latitude of 48.85 becomes "48.85";
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service context
	 * rather than from an activity.
	 */
	private void showAdvancedPush(String idEnvoi, String deviceToken,
			String appID, double latitude, double longitude) {
		Intent intent = new Intent(getApplicationContext(),
				PushPopupActivity.class);
		mAdvancedPushData.setIdEnvoi(idEnvoi);
		mAdvancedPushData.setDeviceToken(deviceToken);
		mAdvancedPushData.setAppID(appID);
		mAdvancedPushData.setLatitude(String.valueOf(latitude));
		mAdvancedPushData.setLongitude(String.valueOf(longitude));
		intent.putExtra("AdvancedPushData", mAdvancedPushData);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		Utils.readFromSharedPreferences(this, "slice_preferencesgcm_token");
		String msg = intent.getStringExtra("message");
		String title = intent.getStringExtra("title");
		String sdk = intent.getStringExtra("sdk");
		String idArticle = intent.getStringExtra("article");
		String url = intent.getStringExtra("url");
		Log.i("pushpush", "msg : " + msg + ", title : " + title + ", sdk : "
				+ sdk + ", idArticle : " + idArticle + ", url : " + url);
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				if (mOnPushReceivedListener != null) {
					// sdk "0" is a plain message, "1" carries an article id and "2" a URL; any
					// other value, including a missing sdk, calls no listener method.
					if ("0".equals(sdk)) {
						mOnPushReceivedListener.onClassicPush(msg);
					} else if ("1".equals(sdk)) {
						// String.valueOf on a null id passes the text "null" to the listener, not
						// a null reference; the URL branch below behaves the same way.
						mOnPushReceivedListener.onArticlePushed(msg,
								String.valueOf(idArticle));

					} else if ("2".equals(sdk)) {
						mOnPushReceivedListener.onURLPushed(msg,
								String.valueOf(url));
					}
				}
			}
		}
	}

	public void setPushListener(OnPushReceivedListener onPushReceivedListener) {
		mOnPushReceivedListener = onPushReceivedListener;
	}

}
