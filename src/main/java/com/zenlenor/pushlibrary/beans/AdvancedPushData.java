/*
 * Holds the send id, device token, app id and location of one advanced push as strings, filled in
 * one setter at a time, and being Serializable lets it travel as an Intent extra to the popup.
 */
package com.zenlenor.pushlibrary.beans;

import java.io.Serializable;

/**
 * What an advanced push hands to PushPopupActivity.
 */
public class AdvancedPushData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idEnvoi;
	private String deviceToken;
	private String appID;
	private String latitude;
	private String longitude;

	public void setIdEnvoi(String idEnvoi) {
		this.idEnvoi = idEnvoi;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
