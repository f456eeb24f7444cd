/*
 * Plain stand-in for the Facebook SDK 3 type com.facebook.model.GraphPlace: a Graph place.
 */
package com.facebook.model;

public class GraphPlace extends GraphObject {

	public void setId(String id) {
		setProperty("id", id);
	}
}
