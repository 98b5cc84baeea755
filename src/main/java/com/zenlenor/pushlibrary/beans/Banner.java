/*
 * Describes an advertising banner and extracts the still-current banners of one zone from a server
 * response. parse expects an object with header.status equal to "OK" in any letter case and a
 * response.Zones array. Each zone whose idZone matches the argument contributes the entries of its
 * listBannieres array. Every field is read as a string, and a banner is kept only if
 * Utils.isBannerOutdated reports false for its expiry date.
 */
package com.zenlenor.pushlibrary.beans;

import com.zenlenor.pushlibrary.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
	private String banniere;
	private String dateDeDebut;
	private String dateExpiration;
	private String url;
	private String type;

	public String getBanniere() {
		return banniere;
	}

	public void setBanniere(String banniere) {
		this.banniere = banniere;
	}

	public String getDateDeDebut() {
		return dateDeDebut;
	}

	public void setDateDeDebut(String dateDeDebut) {
		this.dateDeDebut = dateDeDebut;
	}

	public String getDateExpiration() {
		return dateExpiration;
	}

	public void setDateExpiration(String dateExpiration) {
		this.dateExpiration = dateExpiration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Banner [banniere=" + banniere + ", dateDeDebut=" + dateDeDebut
				+ ", dateExpiration=" + dateExpiration + ", url=" + url
				+ ", type=" + type + "]";
	}

	/**
	 * Never returns null: a non-OK status or an unmatched zone gives an empty list, and a JSON
	 * error stops parsing but still returns the banners gathered so far. All zones sharing the
	 * same idZone are merged into one list.
	 */
	public static ArrayList<Banner> parse(String json, String idZone) {
		ArrayList<Banner> banners = new ArrayList<Banner>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getJSONObject("header").getString("status")
					.equalsIgnoreCase("OK")) {
				JSONArray zoneJsonArray = jsonObject.getJSONObject(
						"response").getJSONArray("Zones");
				for (int i = 0; i < zoneJsonArray.length(); i++) {
					JSONObject zoneJsonObject = zoneJsonArray.getJSONObject(i);
					if (zoneJsonObject.getString("idZone").equals(idZone)) {
						JSONArray bannerJsonArray = zoneJsonObject
								.getJSONArray("listBannieres");
						for (int j = 0; j < bannerJsonArray.length(); j++) {
							JSONObject bannerJsonObject = bannerJsonArray
									.getJSONObject(j);
							Banner banner = new Banner();
							banner.setBanniere(bannerJsonObject
									.getString("banniere"));
							banner.setDateDeDebut(bannerJsonObject
									.getString("dateDeDebut"));
							banner.setDateExpiration(bannerJsonObject
									.getString("dateExpiration"));
							// The server's type_url key fills the type field.
							banner.setType(bannerJsonObject
									.getString("type_url"));
							banner.setUrl(bannerJsonObject.getString("url"));
							if (!Utils.isBannerOutdated(banner
									.getDateExpiration()))
								banners.add(banner);
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return banners;
	}

}
