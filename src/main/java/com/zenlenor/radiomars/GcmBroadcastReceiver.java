package com.zenlenor.radiomars;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands GCM's intent to GcmIntentService, holding a wake lock until the service completes it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
		startWakefulService(context, intent);
	}
}
