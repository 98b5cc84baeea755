/*
 * Turns system connectivity broadcasts into an in-process event. On each intent it looks up the
 * active network and the mobile network entry. If either is present, it sends a
 * "connection_state_changed" intent through LocalBroadcastManager.
 */
package com.zenlenor.pushlibrary.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

public class ConnectionBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final android.net.NetworkInfo mActiveNetwork = mConnectivityManager.getActiveNetworkInfo();

        final NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // The mobile entry alone is enough, so this fires even when there is no active network.
        if (mActiveNetwork != null || mMobileNetworkInfo != null) {
            Intent mIntent = new Intent("connection_state_changed");
            LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
        }
    }
}
