/*
 * Holds one answer choice, an id and its label, and builds lists of them from a JSON array whose
 * objects carry "id" and "libelle" keys.
 */
package com.zenlenor.pushlibrary.beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Answer implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String text;
	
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
	
	/**
	 * Returns null for a null object, or when either key is missing or mistyped, after printing
	 * the stack trace.
	 */
	private static Answer parseAnswer(JSONObject mResponse) {
		if (mResponse == null) {
			return null;
		}
		Answer mAnswer = new Answer();
		try {
			mAnswer.setId(mResponse.getLong("id"));
			mAnswer.setText(mResponse.getString("libelle"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return mAnswer;
	}
	
	/**
	 * A bad element yields a null entry in the list and the loop goes on, while a failure reading
	 * an element as an object discards the whole list and returns null.
	 */
	public static ArrayList<Answer> parseAnswers(JSONArray mArray) {
		if (mArray == null) {
			return null;
		}
		try {
			ArrayList<Answer> list = new ArrayList<Answer>();
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject array_element = mArray.getJSONObject(i);
				list.add(Answer.parseAnswer(array_element));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
