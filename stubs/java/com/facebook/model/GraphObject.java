/*
 * Plain stand-in for the Facebook SDK 3 type com.facebook.model.GraphObject: a Graph object kept
 * in an org.json JSONObject. The SDK's graph types are interfaces backed by proxies; here they are
 * plain subclasses, created through the same Factory.
 */
package com.facebook.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphObject {

	private JSONObject json = new JSONObject();

	public GraphObject() {
	}

	public static final class Factory {

		private Factory() {
			throw new UnsupportedOperationException();
		}

		public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
			return create(new JSONObject(), graphObjectClass);
		}

		/**
		 * @return a graph object of the given class backed by (not copied from) the JSON object.
		 */
		public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
			T graphObject;
			try {
				graphObject = graphObjectClass.getConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(graphObjectClass.getName(), e);
			}
			((GraphObject) graphObject).json = json;
			return graphObject;
		}
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	/**
	 * @return a copy of the top-level properties.
	 */
	public Map<String, Object> asMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		return map;
	}

	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}

	/**
	 * Graph objects are stored as their JSON, collections as JSON arrays.
	 */
	public void setProperty(String propertyName, Object propertyValue) {
		try {
			json.put(propertyName, toJson(propertyValue));
		} catch (JSONException e) {
			throw new IllegalArgumentException(propertyName, e);
		}
	}

	private static Object toJson(Object value) {
		if (value instanceof GraphObject) {
			return ((GraphObject) value).json;
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.put(toJson(item));
			}
			return array;
		}
		return value;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
