/*
 * Builds and posts status-bar notifications for pushed content: a plain message, an article, a
 * URL, or a question with answer buttons. Each public method follows the same path: it fetches the
 * NotificationManager, wraps an Intent for the tap target in a PendingIntent, configures a
 * NotificationCompat builder and posts the result. All of them post under id 1, so each new
 * notification replaces the one before it. The message variants choose their small icon through
 * getNotificationIcon, while the question variants send button taps to QuestionActionHandler as a
 * service, with the question and answer ids as extras.
 */
package com.zenlenor.pushlibrary.views;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.zenlenor.pushlibrary.R;
import com.zenlenor.pushlibrary.beans.Answer;
import com.zenlenor.pushlibrary.beans.Question;
import com.zenlenor.pushlibrary.callbacks.QuestionActionHandler;

public class SliceNotificationManager {
	
	/**
	 * Tapping opens nextClass with the text under the "message" extra. The pending intent uses
	 * request code 0 with FLAG_UPDATE_CURRENT, so a later call for the same nextClass rewrites the
	 * extras of the pending intent already held, and the shown notification opens with the newest
	 * message.
	 */
	public static void displayStatusBarNotification(Context mContext,int smallIconID,int smallIconIDSilhouette,String title,String msg,Class<?> nextClass) {
		
		 int NOTIFICATION_ID = 1;
		 NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);		
		 Intent myintent = new Intent(mContext, nextClass);	
		 myintent.putExtra("message", msg);
		 PendingIntent contentIntent = PendingIntent.getActivity(mContext,0, myintent,	 PendingIntent.FLAG_UPDATE_CURRENT);		
		 // The small icon may be the silhouette, but the large icon here always decodes
		 // smallIconID, so the full image still appears. BigTextStyle lets a long msg wrap over
		 // several lines when the notification is expanded.
		 NotificationCompat.Builder mBuilder =	 new NotificationCompat.Builder(mContext).setSmallIcon(getNotificationIcon(smallIconID,smallIconIDSilhouette))

		.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),smallIconID))
		.setContentTitle(title)
		.setStyle(
				 new NotificationCompat.BigTextStyle().bigText(msg))
				 .setAutoCancel(true)
				 .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				 .setContentText(msg);
		 
		 mBuilder.setContentIntent(contentIntent);		 		
		 mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	
	}
	
	
	
	
	/**
	 * Builds the same notification as displayStatusBarNotification, but the tap passes the article
	 * id under "id" and sets the boolean "fromPush" extra to true.
	 */
	public static void displayStatusBarNotificationWithArticle(Context mContext,int smallIconID,int smallIconIDSilhouette,String title,String msg,String articleID, Class<?> nextClass) {
		
		 int NOTIFICATION_ID = 1;
		 NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);		
		 Intent myintent = new Intent(mContext, nextClass);	
		 myintent.putExtra("id", articleID);
		 myintent.putExtra("fromPush", true);
		 // If nextClass is already on top, SINGLE_TOP hands it the intent instead of creating a
		 // new instance. CLEAR_TOP removes activities above an existing instance. NEW_TASK allows
		 // the start from a non-activity context.
		 myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		 // Request code 1 differs from the plain message's 0, so the two kinds keep separate
		 // pending intents even when they target the same nextClass.
		 PendingIntent contentIntent = PendingIntent.getActivity(mContext,NOTIFICATION_ID, myintent,	PendingIntent.FLAG_UPDATE_CURRENT);		
		 
		 
		 NotificationCompat.Builder mBuilder =	 new NotificationCompat.Builder(mContext).setSmallIcon(getNotificationIcon(smallIconID,smallIconIDSilhouette))

			.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),smallIconID))
			.setContentTitle(title)
			.setStyle(
					 new NotificationCompat.BigTextStyle().bigText(msg))
					 .setAutoCancel(true)
					 .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					 .setContentText(msg);
			 mBuilder.setContentIntent(contentIntent);		 		
			 mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	
	}
	
	
	
	/**
	 * Works like the article variant but carries url under "url". It shares request code 1 with
	 * the article variant, so for the same nextClass a URL push replaces the extras of an article
	 * push's pending intent, and the reverse.
	 */
	public static void displayStatusBarNotificationWithURL(Context mContext,int smallIconID,int smallIconIDSilhouette,String title,String msg,String url, Class<?> nextClass) {
		
		 int NOTIFICATION_ID = 1;
		 NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);		
		 Intent myintent = new Intent(mContext, nextClass);	
		 myintent.putExtra("url", url);
		 myintent.putExtra("fromPush", true);
		 myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		 PendingIntent contentIntent = PendingIntent.getActivity(mContext,NOTIFICATION_ID, myintent,	PendingIntent.FLAG_UPDATE_CURRENT);		
		 
		 
		 NotificationCompat.Builder mBuilder =	 new NotificationCompat.Builder(mContext).setSmallIcon(getNotificationIcon(smallIconID,smallIconIDSilhouette))

			.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),smallIconID))
			.setContentTitle(title)
			.setStyle(
					 new NotificationCompat.BigTextStyle().bigText(msg))
					 .setAutoCancel(true)
					 .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					 .setContentText(msg);
			 mBuilder.setContentIntent(contentIntent);		 		
			 mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	
	}
	
	
	
	/**
	 * Lollipop (API 21) and later draw small icons as white masks, so the silhouette is used
	 * there. For example, on SDK 23 useWhiteIcon is true and imgSilhouette is returned; on SDK 19
	 * img is returned.
	 */
	private static int getNotificationIcon(int img,int imgSilhouette) {
		   boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		   return useWhiteIcon ? imgSilhouette : img;
		}
	
	
	

	/**
	 * Posts a question with one action button per answer. Tapping the body opens nextClass with
	 * the question text only when nextClass is non-null; otherwise the notification has no content
	 * intent and only its buttons act.
	 */
	public static void displayStatusBarNotificationWithActions(Context mContext,int smallIconID,String title,Question mPushedQuestion, Class<?> nextClass) {
		
		 int NOTIFICATION_ID = 1;
		 NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		 PendingIntent contentIntent=null;
		 if(nextClass!=null){
			 Intent myintent = new Intent(mContext, nextClass);	
			 myintent.putExtra("message", mPushedQuestion.getText());
			 contentIntent = PendingIntent.getActivity(mContext,0, myintent,	 PendingIntent.FLAG_UPDATE_CURRENT);
		 }			
		 NotificationCompat.Builder mBuilder =	 new NotificationCompat.Builder(mContext).setSmallIcon(smallIconID)
				 .setContentTitle(title)
				 .setStyle(
						 new NotificationCompat.BigTextStyle().bigText(mPushedQuestion.getText()))
						 .setAutoCancel(true)
						 .setDefaults(Notification.DEFAULT_ALL)
						 .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						 .setContentText( mPushedQuestion.getText());
		 
		 
		 
		 	// one action button per answer
		 			 	
		 	for(int i=0;i<mPushedQuestion.getAnswers().size();i++){
		 		Answer mAnswer=mPushedQuestion.getAnswers().get(i);
		 		// Answers 0 to 2 get distinct action strings, and every later answer shares the
		 		// generic one. For example, the fourth answer (i=3) gets
		 		// "broadcast_action_answer_push" with request code 3.
		 		Intent mAnswerIntent = new Intent(mContext, QuestionActionHandler.class);
		 		
		 		// Each button uses its answer's index as request code, so every answer gets its own
		 		// PendingIntent and keeps its own extras.
		 		if(i==0) mAnswerIntent.setAction("broadcast_action_answer_push1");
		 		else if(i==1) mAnswerIntent.setAction("broadcast_action_answer_push2");
		 		else if(i==2) mAnswerIntent.setAction("broadcast_action_answer_push3");
		 		else mAnswerIntent.setAction("broadcast_action_answer_push");
		 		mAnswerIntent.putExtra("QuestionID", mPushedQuestion.getId());
		 		mAnswerIntent.putExtra("AnswerID", mAnswer.getId());
		 		mAnswerIntent.putExtra("AnswerText", mAnswer.getText());		 		
		 		// getService means a tap starts QuestionActionHandler as a service rather than
		 		// sending a broadcast.
		 		PendingIntent piAnswer = PendingIntent.getService(mContext, i, mAnswerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		 		// Icon 0 leaves the button without an image. Buttons appear in the same order as
		 		// the answers list.
		 		mBuilder.addAction(0, mAnswer.getText(), piAnswer); 		
		 	}
		 	
		 	if(contentIntent!=null)mBuilder.setContentIntent(contentIntent);		 		
		 	mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		
		}


	/**
	 * Yes/no variant for a question given as plain text plus an id. The small icon is a fixed
	 * library drawable rather than a parameter.
	 */
	public static void displayStatusBarNotificationWithActions(Context mContext,int smallIconID,String title,String mPushedQuestion,long mQuestionID, Class<?> nextClass) {
		
		 int NOTIFICATION_ID = 1;
		 NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		 PendingIntent contentIntent=null;
		 if(nextClass!=null){
			 Intent myintent = new Intent(mContext, nextClass);	
			 myintent.putExtra("message", mPushedQuestion);
			 contentIntent = PendingIntent.getActivity(mContext,0, myintent,	 PendingIntent.FLAG_UPDATE_CURRENT);
		 }			
		 NotificationCompat.Builder mBuilder =	 new NotificationCompat.Builder(mContext).setSmallIcon(R.drawable.zenlenor_xxhdpi)
				 .setContentTitle(title)
				 .setStyle(
						 new NotificationCompat.BigTextStyle().bigText(mPushedQuestion))
						 .setAutoCancel(true)
						 .setDefaults(Notification.DEFAULT_ALL)
						 .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						 .setContentText( mPushedQuestion);
		 
		 
		 
		
		 	Intent mPositiveAnswerIntent = new Intent(mContext, QuestionActionHandler.class);
		 	mPositiveAnswerIntent.setAction("broadcast_action_answer_yes");
		 	mPositiveAnswerIntent.putExtra("QuestionID", mQuestionID);
		 	// The answer travels as an int under "AnswerText": 1 for yes, 0 for no.
		 	mPositiveAnswerIntent.putExtra("AnswerText", 1);
		 	
		 	Intent mNegativeAnswerIntent = new Intent(mContext, QuestionActionHandler.class);
		 	mNegativeAnswerIntent.setAction("broadcast_action_answer_no");
		 	mNegativeAnswerIntent.putExtra("QuestionID", mQuestionID);
		 	mNegativeAnswerIntent.putExtra("AnswerText", 0);
		 
		 // Both buttons use request code 0. They still stay distinct pending intents because their
		 // actions differ, so each keeps its own extras.
		 PendingIntent piYes = PendingIntent.getService(mContext, 0, mPositiveAnswerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		 PendingIntent piNo =  PendingIntent.getService(mContext, 0, mNegativeAnswerIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
		 
		 	// "No" is added before "Yes", so it shows as the first button.
		 	mBuilder.addAction(R.drawable.no_icon, mContext.getString(R.string.no), piNo);	  
		 	mBuilder.addAction(R.drawable.yes_icon, mContext.getString(R.string.yes), piYes);
		 	if(contentIntent!=null)mBuilder.setContentIntent(contentIntent);		 	
		 	mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		
		}





}
