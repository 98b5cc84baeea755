/*
 * Handles incoming push messages through the push library's GCM intent service, which calls back
 * into this class as its own push listener. Classic, article and URL pushes each become a
 * status-bar notification that opens MainActivity. Question pushes produce nothing. Once the
 * library has handled an intent, GcmBroadcastReceiver is told that the intent is complete.
 */
package com.zenlenor.radiomars;

import android.content.Intent;

import com.zenlenor.pushlibrary.SliceGCMIntentService;
import com.zenlenor.pushlibrary.beans.Question;
import com.zenlenor.pushlibrary.listeners.OnPushReceivedListener;
import com.zenlenor.pushlibrary.views.SliceNotificationManager;

public class GcmIntentService extends SliceGCMIntentService implements OnPushReceivedListener {

    public static final int NOTIFICATION_ID = 1;

    public GcmIntentService() {
	super("YOUR_GCM_SENDER_ID");
	// Registering itself as the listener is what routes the superclass's parsed pushes to the
	// callbacks below.
	super.setPushListener(this);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
	super.onHandleIntent(intent);
	// Completion is signalled only after the superclass has finished dispatching, so the
	// receiver's work ends after the notification has been posted.
	GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    @Override
    public void onClassicPush(String message) {
	SliceNotificationManager.displayStatusBarNotification(getApplicationContext(), R.drawable.ic_launcher,
		R.drawable.silhouette, getString(R.string.app_name), message, MainActivity.class);
    }


    @Override
    public void onArticlePushed(String message, String articleID) {
	SliceNotificationManager.displayStatusBarNotificationWithArticle(getApplicationContext(), R.drawable.ic_launcher,
		R.drawable.silhouette, getString(R.string.app_name), message, articleID, MainActivity.class);
    }


    @Override
    public void onURLPushed(String message, String url) {
	SliceNotificationManager.displayStatusBarNotificationWithURL(getApplicationContext(), R.drawable.ic_launcher,
		R.drawable.silhouette, getString(R.string.app_name), message, url, MainActivity.class);
    }


    /**
     * Structured question pushes are received but deliberately produce no notification.
     */
    @Override
    public void onQuestionPushed(Question mPushedQuestion) {
    }


    @Override
    public void onSimpleQuestion(String mPushedQuestion, long mQuestionID) {
    }
}
