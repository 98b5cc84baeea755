/*
 * Handles answer intents on the IntentService worker thread. It reads the question id and the
 * answer from the extras and starts a RegisterUserAnswerTask with both as strings. It then cancels
 * the app's notifications. Intents with a null action are ignored, and a missing long extra
 * defaults to -1, which is sent as "-1".
 */
package com.zenlenor.pushlibrary.callbacks;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenlenor.pushlibrary.tasks.RegisterUserAnswerTask;

public class QuestionActionHandler extends IntentService {

    public QuestionActionHandler() {
        // The name passed to super names the worker thread.
        super("com.zenlenor.pushlibrary.callbacks.QuestionActionHandler");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // Matched with contains, so any action containing this text takes this branch. It sends
            // the chosen answer's id and clears notifications.
            if (action.contains("broadcast_action_answer_push")) {
                long mQuestionID = intent.getLongExtra("QuestionID", -1);
                long mAnswerID = intent.getLongExtra("AnswerID", -1);
                String mChosenAnswer = intent.getStringExtra("AnswerText");
                System.out.println("Answered : " + mAnswerID + " : " + mChosenAnswer + " to QuestionID " + mQuestionID);
                new RegisterUserAnswerTask(this, String.valueOf(mQuestionID), String.valueOf(mAnswerID)).execute();
                removeNotification();
            } else {

                long mQuestionID = intent.getLongExtra("QuestionID", -1);
                // In this branch the answer id is the int stored under "AnswerText", and an absent
                // extra yields -1.
                int mChosenAnswer = intent.getIntExtra("AnswerText", -1);

                System.out.println("Answered : " + mChosenAnswer + " : " + mChosenAnswer + " to QuestionID " + mQuestionID);

                new RegisterUserAnswerTask(this, String.valueOf(mQuestionID), String.valueOf(mChosenAnswer)).execute();

                removeNotification();

            }
        }
    }

    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app posted, not only the one that carried the
        // answer.
        notificationManager.cancelAll();
    }
}
