/*
 * Plain stand-in for the Facebook SDK 3 type com.facebook.model.OpenGraphAction: an Open Graph
 * action to be published by Request.newPostOpenGraphActionRequest.
 */
package com.facebook.model;

import java.util.List;

public class OpenGraphAction extends GraphObject {

	public static final class Factory {

		private Factory() {
			throw new UnsupportedOperationException();
		}

		/**
		 * @param type the action type; the action is published to me/{type}.
		 */
		public static OpenGraphAction createForPost(String type) {
			OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
			action.setProperty("type", type);
			return action;
		}
	}

	public String getType() {
		return getInnerJSONObject().optString("type", null);
	}

	public void setMessage(String message) {
		setProperty("message", message);
	}

	public void setPlace(GraphPlace place) {
		setProperty("place", place);
	}

	public void setTags(List<? extends GraphObject> tags) {
		setProperty("tags", tags);
	}

	public void setExplicitlyShared(boolean explicitlyShared) {
		setProperty("fb:explicitly_shared", explicitlyShared);
	}
}
