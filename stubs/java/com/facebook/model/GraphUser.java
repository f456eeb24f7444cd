/*
 * Plain stand-in for the Facebook SDK 3 type com.facebook.model.GraphUser: a Graph user, read
 * from its JSON fields.
 */
package com.facebook.model;

public class GraphUser extends GraphObject {

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public void setId(String id) {
		setProperty("id", id);
	}

	public String getName() {
		return getInnerJSONObject().optString("name", null);
	}

	public String getFirstName() {
		return getInnerJSONObject().optString("first_name", null);
	}

	public String getMiddleName() {
		return getInnerJSONObject().optString("middle_name", null);
	}

	public String getLastName() {
		return getInnerJSONObject().optString("last_name", null);
	}

	/**
	 * @return the birthday as MM/dd/yyyy.
	 */
	public String getBirthday() {
		return getInnerJSONObject().optString("birthday", null);
	}
}
