/*
 * Plain stand-in for the Facebook SDK 3 class com.facebook.Response: the answer of a stand-in
 * Graph request, either a graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/**
	 * @return the answer, or null when the request failed.
	 */
	public final GraphObject getGraphObject() {
		return graphObject;
	}

	/**
	 * @return the error, or null when the request succeeded.
	 */
	public final FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
	}
}
