/*
 * Declares a single callback that reports completion with a success flag.
 */
package com.zenlenor.pushlibrary.callbacks;

public interface ImageViewHelperCallback {
	public void onFinished(boolean success);
}
