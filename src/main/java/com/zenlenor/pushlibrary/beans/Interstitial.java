package com.zenlenor.pushlibrary.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An interstitial ad as the old ad server answer described it.
 */
public class Interstitial {

	private String image;

	public String getImage() {
		return image;
	}

	/**
	 * Returns null for a null object or one without "image".
	 */
	public static Interstitial parseInterstitial(JSONObject mResponse) {
		if (mResponse == null) {
			return null;
		}
		Interstitial mInterstitial = new Interstitial();
		try {
			mInterstitial.image = mResponse.getString("image");
		} catch (JSONException e) {
			return null;
		}
		return mInterstitial;
	}
}
