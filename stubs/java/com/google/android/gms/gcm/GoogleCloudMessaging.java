/*
 * Stand-in for Google Cloud Messaging, which no package registry serves. register() makes a local
 * token for the sender and the device; messages are the intents a test or the start hands to
 * GcmBroadcastReceiver.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**
	 * A GCM intent without "message_type" is a plain data message.
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return "local-" + senderIds[0] + "-" + device;
	}
}
