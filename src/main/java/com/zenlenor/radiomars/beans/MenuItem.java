package com.zenlenor.radiomars.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItem {
	
	private long id;
	private String name;	
	private String icone;
	private String selectedIcone;

	public MenuItem(){
	}
	
	public MenuItem(long id,String name, String icone, String selectedIcone) {
		this.id = id;
		this.name = name;
		this.icone = icone;
		this.selectedIcone = selectedIcone;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getIcone() {
		return icone;
	}

	public void setIcone(String icone) {
		this.icone = icone;
	}

	public String getSelectedIcone() {
		return selectedIcone;
	}

	public void setSelectedIcone(String selectedIcone) {
		this.selectedIcone = selectedIcone;
	}
	
	/**
	 * Parser Json to Menu Item
	 * @param mResponseObject the JSONObject to be parsed
	 * @return the parsed menu item, possibly partly filled, or null for a null object
	 */
	private static MenuItem parseMenuItem(JSONObject mResponseObject){
		MenuItem mMenuItem = null;
		try	{
			if (mResponseObject == null) {
				return mMenuItem;
			}
			// On a missing key the item is still returned with the fields set before it, e.g. an
			// id and name but no icons.
			mMenuItem = new MenuItem();
			mMenuItem.setId(mResponseObject.getLong("id"));
			mMenuItem.setName(mResponseObject.getString("name"));
			mMenuItem.setIcone(mResponseObject.getString("icone"));
			mMenuItem.setSelectedIcone(mResponseObject.getString("image"));
		}
		catch (Exception e)	{}
		return mMenuItem;
	}
	
	/**
	 * Parser Json to Menu Items
	 * @param mServerResponse the JSON string to be parsed
	 * @return the parsed list of menu items
	 */
	public static ArrayList<MenuItem> parseMenuItems(String mServerResponse)	{
		ArrayList<MenuItem> mMenuItems = null;
		
		if (mServerResponse == null) {
			return mMenuItems;
		}
		mMenuItems = new ArrayList<MenuItem>();

		// Unlike the article and emission parsers, malformed JSON yields an empty list, not null.
		// An error mid-array keeps the items read so far.
		try	{
			JSONObject mResponseObject = new JSONObject(mServerResponse);
			JSONArray mResponseArray = mResponseObject.getJSONArray("results");
			for	(int i = 0;	i < mResponseArray.length();	i++) {
				mMenuItems.add(parseMenuItem(mResponseArray.getJSONObject(i)));
			}
		}
		catch (Exception e)	{}
		return mMenuItems;
	}
}
