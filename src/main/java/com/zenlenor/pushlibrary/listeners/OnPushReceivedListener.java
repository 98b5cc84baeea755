package com.zenlenor.pushlibrary.listeners;

import com.zenlenor.pushlibrary.beans.Question;

/**
 * What a host app does with each kind of push that the library receives.
 */
public interface OnPushReceivedListener {
	public void onClassicPush(String message);

	public void onArticlePushed(String message, String articleID);

	public void onURLPushed(String message, String url);

	public void onQuestionPushed(Question mPushedQuestion);

	public void onSimpleQuestion(String mPushedQuestion, long mQuestionID);
}
