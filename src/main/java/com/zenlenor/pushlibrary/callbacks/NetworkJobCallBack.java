/*
 * Callbacks for network call start, response, failure, and a back-press hook.
 */
package com.zenlenor.pushlibrary.callbacks;

public interface NetworkJobCallBack {
	public void networkCallStarted();

	public void networkCallFinished(String reponse);

	public void networkCallFailed();

	public void onBackPressed();
}
