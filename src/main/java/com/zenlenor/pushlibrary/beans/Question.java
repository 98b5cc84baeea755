/*
 * Represents a poll question with its id, text and answer choices. It is parsed from a JSON reply
 * whose "response" object holds "id", "question" and a "choix_response" array, which is handed to
 * Answer.parseAnswers.
 */
package com.zenlenor.pushlibrary.beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String text;
	private ArrayList<Answer> mAnswers;
	
	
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
	public ArrayList<Answer> getAnswers() {
		return mAnswers;
	}
	public void setAnswers(ArrayList<Answer> mAnswers) {
		this.mAnswers = mAnswers;
	}
	
	/**
	 * A missing id, question or choix_response key returns null; problems inside the array are
	 * left to Answer.parseAnswers, which may leave the answers null or holding null entries.
	 */
	private static Question parseQuestion(JSONObject mResponse) {
		if (mResponse == null) {
			return null;
		}
		Question mQuestion = new Question();
		try {
			mQuestion.setId(mResponse.getLong("id"));
			mQuestion.setText(mResponse.getString("question"));
			mQuestion.setAnswers(Answer.parseAnswers(mResponse.getJSONArray("choix_response")));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return mQuestion;
	}
	
	
	/**
	 * A null string, malformed JSON or a missing response object all give null.
	 */
	public static Question parseQuestion(String mResponse) {
		Question question = null;
		if(mResponse != null) {
			try {
				question = Question.parseQuestion(new JSONObject(mResponse).getJSONObject("response"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return question;
	}
	
}
