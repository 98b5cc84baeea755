/*
 * Holds one article parsed from the server's JSON: its title, texts, image URL and size, category
 * icon, optional video ID, publication date, and an optional related link with an MP3 flag.
 * parseArticles reads the top-level "results" array and hands each element to parseArticle, which
 * fills a new Article through its setters. The nested image, category and key-value blocks are
 * parsed in their own try blocks, so a failure in one of them leaves the rest of the article
 * intact.
 */
package com.zenlenor.radiomars.beans;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Article implements Serializable
{
	private static final long serialVersionUID = 1L;

	public enum Type {
		DEFAULT, TWITTER, FACEBOOK, INSTAGRAM, YOUTUBE
	};
	private long id;
	private String title;
	private String description;
	private String shortDesc;
	private String image;
	private String icone;
	private long imageWidth;
	private long imageHeight;
	private String videoID;
	private Type articleType;
	private int articleTypeResId;
	private Date publication;
	private String formatterStart;
	private String relatedArticleURL;
	private boolean isMP3;

	public long getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getShortDesc()
	{
		return shortDesc;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public String getImage()
	{
		return image;
	}

	public Type getArticleType() {
		return articleType;
	}

	public int getArticleTypeResId() {
		return articleTypeResId;
	}

	public String getVideoID() {
		return videoID;
	}

	public String getRelatedArticleURL() {
		return relatedArticleURL;
	}

	public Date getPublication() {
		return publication;
	}

	public long getImageHeight() {
		return imageHeight;
	}

	public long getImageWidth() {
		return imageWidth;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setShortDesc(String shortDesc)
	{
		this.shortDesc = shortDesc;
	}

	public void setArticleType(Type type) {
		this.articleType = type;
	}

	public void setArticleTypeResId(int id) {
		this.articleTypeResId = id;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	public void setRelatedArticleURL(String relatedArticleURL) {
		this.relatedArticleURL = relatedArticleURL;
	}

	/**
	 * Parses text of the form "yyyy-MM-dd HH:mm:ss" using the device's default locale. Any parse
	 * failure, including null input, leaves publication null rather than throwing.
	 */
	public void setPublicationDate(String startDate) {
		try {
			formatterStart = "dd MMM yyyy HH:mm:ss";
			SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			publication = startFormat.parse(startDate);
		} catch (Exception ex) {
			publication = null;
		}
	}

	public void setImageHeight(long imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(long imageWidth) {
		this.imageWidth = imageWidth;
	}

	public boolean isMP3() {
		return isMP3;
	}

	public void setIsMP3(boolean isMP3) {
		this.isMP3 = isMP3;
	}

	public String getIcone() {
		return icone;
	}

	public void setIcone(String icone) {
		this.icone = icone;
	}

	public static Article parseArticle(JSONObject mResponseObject)
	{
		Article mArticle = null;
		try
		{
			mArticle = new Article();
			mArticle.setId(mResponseObject.getInt("id"));
			mArticle.setTitle(mResponseObject.getString("title"));
			mArticle.setDescription(mResponseObject.getString("description"));
			// The date and time come from two separate keys joined by one space, matching the
			// pattern setPublicationDate expects. A missing key throws and makes the whole article
			// null.
			mArticle.setPublicationDate(mResponseObject.getString("start_date") + " " + mResponseObject.getString("start_time"));
			if (mResponseObject.has("short_description")) {
				mArticle.setShortDesc(mResponseObject.getString("short_description"));
			} else {
				mArticle.setShortDesc("");
			}

			try {
				// A missing or incomplete image object is ignored, leaving image null and width or
				// height at zero for any field not reached.
				JSONObject mImageObject = mResponseObject.getJSONObject("image");
				mArticle.setImage(mImageObject.getString("picture"));
				mArticle.setImageWidth(mImageObject.getLong("width"));
				mArticle.setImageHeight(mImageObject.getLong("height"));
			} catch (Exception ex) {
				// Do nothing
			}

			try {
				JSONObject mSubTags = mResponseObject
						.getJSONObject("categorie");
				if (mSubTags != null)	{
					String icone = mSubTags.getString("icone");
					// The icon is kept only when it is non-empty and not the literal base URL;
					// otherwise getIcone stays null.
					if (!icone.equals("") && !icone.equals("http://content.example/uploads/")) {
						mArticle.setIcone(icone);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// A non-empty video ID replaces any image set above with its YouTube thumbnail URL and
			// fixes the size at 640 by 480. A missing "video" key throws and drops the whole
			// article.
			if (mResponseObject.getString("video") != null
					&& (mResponseObject.getString("video").length() > 0)) {
				mArticle.setImage("http://img.youtube.com/vi/"
						+ mResponseObject.getString("video") + "/0.jpg");
				mArticle.setImageWidth(640);
				mArticle.setImageHeight(480);
				mArticle.setVideoID(mResponseObject.getString("video"));
			}


			try {
				JSONArray mKeyValuePairs = mResponseObject.getJSONArray("keyvalue");
				if (mKeyValuePairs.length() > 0) {
					// Only the first key-value pair is read. Its valuelabel becomes the related
					// URL, and a keylabel of exactly mp3 marks the article as MP3. An empty array
					// leaves both at their defaults.
					mArticle.setRelatedArticleURL(mKeyValuePairs.getJSONObject(0).getString("valuelabel"));
					String keyLabel = mKeyValuePairs.getJSONObject(0).getString("keylabel");
					if (keyLabel != null && keyLabel.equals("mp3")) {
						mArticle.setIsMP3(true);
					} else {
						mArticle.setIsMP3(false);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		catch (Exception e)	{
			e.printStackTrace();
			mArticle = null;
		}
		return mArticle;
	}

	public static ArrayList<Article> parseArticles(String mServerResponse)	{
		ArrayList<Article> mArticles = null;
		if (mServerResponse == null) {
			return mArticles;
		}
		try	{
			mArticles = new ArrayList<Article>();
			JSONObject mMainObject = new JSONObject(mServerResponse);
			JSONArray mResultsArray = mMainObject.getJSONArray("results");

			for (int i = 0; i < mResultsArray.length(); i++) {
				// An element that fails to parse is added as null, so the list keeps one entry per
				// JSON element and may hold nulls.
				mArticles.add(parseArticle(mResultsArray.getJSONObject(i)));
			}
		}
		catch (Exception e)	{
			e.printStackTrace();
			// Malformed JSON or a missing "results" array returns null rather than a partial list.
			mArticles = null;
		}
		return mArticles;
	}


}
