/*
 * Holds one emission's ID, title, description and image URL, and builds lists of them from a
 * server JSON response whose "results" array is parsed element by element through parseEmission.
 */
package com.zenlenor.radiomars.beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Emission implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String description;
	private String image;
	private String formatterStart;

	public long getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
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

	public void setId(long id)
	{
		this.id = id;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public static Emission parseEmission(JSONObject mResponseObject)
	{
		Emission mEmission = null;
		try
		{
			mEmission = new Emission();
			// The title comes from the "name" key. If any of the four keys is missing or cannot be
			// converted, the method returns null instead of a partial object.
			mEmission.setId(mResponseObject.getInt("id"));
			mEmission.setTitle(mResponseObject.getString("name"));
			mEmission.setDescription(mResponseObject.getString("description"));
			mEmission.setImage(mResponseObject.getString("image"));
		}
		catch (Exception e)	{
			e.printStackTrace();
			mEmission = null;
		}
		return mEmission;
	}

	public static ArrayList<Emission> parseEmissions(String mServerResponse)	{
		ArrayList<Emission> mEmissions = null;
		if (mServerResponse == null) {
			return mEmissions;
		}
		try	{
			mEmissions = new ArrayList<Emission>();
			JSONObject mMainObject = new JSONObject(mServerResponse);
			JSONArray mResultsArray = mMainObject.getJSONArray("results");

			for (int i = 0; i < mResultsArray.length(); i++) {
				// Failed elements are added as null entries, while malformed JSON or a missing
				// "results" array makes the whole result null.
				mEmissions.add(parseEmission(mResultsArray.getJSONObject(i)));
			}
		}
		catch (Exception e)	{
			e.printStackTrace();
			mEmissions = null;
		}
		return mEmissions;
	}
}
