/*
 * Models a video with a URL and an expiry moment. It is parsed from a server reply whose
 * header.status is "OK" and whose response.Videos object holds "url" and "dateExpiration". Only
 * unexpired videos are returned, and a non-OK status or a parse error gives null.
 */
package com.zenlenor.pushlibrary.beans;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Video {

	private enum INTERNET_TYPES {
		DATA, WIFI, BOTH
	}

	private enum GRAVITY {
		CENTER, BOTTOM
	}

	private INTERNET_TYPES internetType;
	private GRAVITY gravity;
	private String url;
	private Date validity;
	private static final String TAG = "Video";

	public GRAVITY getGravity() {
		return gravity;
	}

	public INTERNET_TYPES getInternetType() {
		return internetType;
	}

	public String getUrl() {
		return url;
	}

	public Date getValidity() {
		return validity;
	}

	public void setGravity(GRAVITY gravity) {
		this.gravity = gravity;
	}

	public void setInternetType(INTERNET_TYPES internetType) {
		this.internetType = internetType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setValidity(String validity) {
		try {
			Log.v("validity", validity);
			// Expects two-digit day, month, four-digit year and 24-hour time separated as in the
			// pattern; text that fails to parse sets validity to the current moment, which isValid
			// then treats as already expired.
			this.validity = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).parse(validity);
		} catch (Exception e) {
			e.printStackTrace();
			this.validity = new Date();
		}
	}

	public Boolean isValid() {
		Date now = new Date();
		// Only an expiry strictly later than now counts as valid; an expiry equal to the current
		// millisecond is already invalid.
		return now.getTime() < validity.getTime();
	}

	private static Video parseVideo(JSONObject mResponse) {
		if (mResponse == null) {
			return null;
		}
		Video mVideo = new Video();

		try {
			mVideo.setUrl(mResponse.getString("url"));
			mVideo.setValidity(mResponse.getString("dateExpiration"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Validity is checked after the try block, so an expired or unparseable expiry returns
		// null instead of the video.
		Log.v(TAG, "Video expired :" + (!mVideo.isValid()));
		if (!mVideo.isValid()) {
			return null;
		}
		return mVideo;
	}

	public static Video parseVideo(String mResponse) {
		Video video = null;
		if (mResponse != null) {
			try {
				JSONObject mJsonObject = new JSONObject(mResponse);

				// A non-OK status leaves the result null, as does any exception from malformed
				// text or missing keys.
				if (mJsonObject.getJSONObject("header").getString("status").equalsIgnoreCase("OK")) {
					JSONObject mVideoObject = mJsonObject.getJSONObject("response").getJSONObject("Videos");
					video = Video.parseVideo(mVideoObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return video;
	}
}
