/*
 * Posts the answer to a pushed question as a URL-encoded form to the server's /answer path off the
 * UI thread, with the GCM token that Services.startGCM stored. The result is the response body, or
 * null when Services.call fails.
 */
package com.zenlenor.pushlibrary.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenlenor.pushlibrary.utils.Services;
import com.zenlenor.pushlibrary.utils.Utils;

/**
 * Sends the user's answer to a pushed question to the push server.
 */
public class RegisterUserAnswerTask extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private String mQuestionId;
	private String mAnswer;

	public RegisterUserAnswerTask(Context context, String questionId, String answer) {
		// Keeping the application context means the task holds no Activity while it runs.
		mContext = context.getApplicationContext();
		mQuestionId = questionId;
		mAnswer = answer;
	}

	@Override
	protected String doInBackground(Void... params) {
		String token = Utils.readFromSharedPreferences(mContext, "slice_preferencesgcm_token");
		// When registration hasn't stored a token yet, device_token is sent empty.
		String body = "question_id=" + Uri.encode(mQuestionId) + "&answer=" + Uri.encode(mAnswer) + "&device_token="
				+ Uri.encode(token == null ? "" : token);
		return Services.call(Utils.SERVER_URL + "/answer", body);
	}
}
