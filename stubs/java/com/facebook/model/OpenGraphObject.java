/*
 * Plain stand-in for the Facebook SDK 3 type com.facebook.model.OpenGraphObject: an Open Graph
 * object to be created by Request.newPostOpenGraphObjectRequest.
 */
package com.facebook.model;

import java.util.List;

public class OpenGraphObject extends GraphObject {

	public static final class Factory {

		private Factory() {
			throw new UnsupportedOperationException();
		}

		/**
		 * @param type the object type; the object is created under me/objects/{type}.
		 */
		public static OpenGraphObject createForPost(String type) {
			OpenGraphObject object = GraphObject.Factory.create(OpenGraphObject.class);
			object.setProperty("type", type);
			return object;
		}
	}

	public String getType() {
		return getInnerJSONObject().optString("type", null);
	}

	public void setImageUrls(List<String> urls) {
		setProperty("image", urls);
	}
}
