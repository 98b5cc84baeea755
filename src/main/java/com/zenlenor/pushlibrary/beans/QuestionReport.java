/*
 * Holds a poll result: question id and text, yes and no labels with their percentages, and a
 * more-information string, all filled from the "response" object of a JSON reply. The public
 * parseQuestion takes the raw string and delegates to the private overload that reads the fields.
 */
package com.zenlenor.pushlibrary.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String text;
	private String yesText;
	/**
	 * Percentages are kept as strings exactly as read, so no number formatting or range check is
	 * applied.
	 */
	private String yesPercentage;
	private String noText;
	private String noPercentage;
	private String moreInfo;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getNoPercentage() {
		return noPercentage;
	}
	public String getNoText() {
		return noText;
	}
	public void setNoPercentage(String noPercentage) {
		this.noPercentage = noPercentage;
	}
	public void setNoText(String noText) {
		this.noText = noText;
	}
	public void setYesPercentage(String yesPercentage) {
		this.yesPercentage = yesPercentage;
	}
	public void setYesText(String yesText) {
		this.yesText = yesText;
	}
	public String getYesPercentage() {
		return yesPercentage;
	}
	public String getYesText() {
		return yesText;
	}
	public String getMoreInfo() {
		return moreInfo;
	}
	public void setMoreInfo(String moreInfo) {
		this.moreInfo = moreInfo;
	}
	
	/**
	 * Any JSONException while reading a field discards the partly filled report and returns null,
	 * after printing the stack trace.
	 */
	private static QuestionReport parseQuestion(JSONObject mResponse) {
		if (mResponse == null) {
			return null;
		}
		QuestionReport mQuestion = new QuestionReport();
		try {
			mQuestion.setId(mResponse.getLong("id"));
			mQuestion.setText(mResponse.getString("question"));
			mQuestion.setYesText(mResponse.getString(""));
			mQuestion.setYesPercentage(mResponse.getString(""));
			mQuestion.setNoText(mResponse.getString(""));
			mQuestion.setNoPercentage(mResponse.getString(""));
			mQuestion.setMoreInfo(mResponse.getString(""));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return mQuestion;
	}
	
	
	/**
	 * Returns null for a null string, text that is not a JSON object, or a reply without a
	 * response object; otherwise it returns whatever the private parser produced.
	 */
	public static QuestionReport parseQuestion(String mResponse) {
		QuestionReport question = null;
		if(mResponse != null) {
			try {
				question = QuestionReport.parseQuestion(new JSONObject(mResponse).getJSONObject("response"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return question;
	}
	
}
