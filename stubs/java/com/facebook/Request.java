/*
 * Plain stand-in for the Facebook SDK 3 class com.facebook.Request: the Graph requests this app
 * makes, answered in process for ONE account configured by system properties:
 * facebook.id, facebook.name, facebook.email (empty: the account has no e-mail),
 * facebook.birthday (MM/dd/yyyy) and facebook.picture (by default the backend's
 * {api.host}/facebook/picture). The answer is made when the request is executed, and the
 * callback gets it later on the main thread. Answered paths: GET me (also ?fields=picture),
 * DELETE me/permissions, GET me/taggable_friends, and the POSTs of a staging image, an Open Graph
 * object and an Open Graph action, which answer generated ids. A request needs an open session.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	/** Source of the ids of everything published. */
	private static final AtomicLong NEXT_ID = new AtomicLong(200000000000001L);

	/** The account's taggable friends: id and name. */
	private static final String[][] TAGGABLE_FRIENDS = {
			{ "AaTaggableFriend3", "Carla Dias" },
			{ "AaTaggableFriend1", "Ana Lima" },
			{ "AaTaggableFriend2", "Bruno Costa" } };

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private GraphObject graphObject;
	private String batchEntryName;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject answer = response.getGraphObject();
				GraphUser user = answer == null ? null
						: GraphObject.Factory.create(answer.getInnerJSONObject(), GraphUser.class);
				callback.onCompleted(user, response);
			}
		});
	}

	public static Request newUploadStagingResourceWithImageRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putParcelable("file", image);
		return new Request(session, "me/staging_resources", parameters, HttpMethod.POST, callback);
	}

	public static Request newPostOpenGraphObjectRequest(Session session, OpenGraphObject openGraphObject,
			Callback callback) {
		Request request = new Request(session, "me/objects/" + openGraphObject.getType(), null, HttpMethod.POST,
				callback);
		request.graphObject = openGraphObject;
		return request;
	}

	public static Request newPostOpenGraphActionRequest(Session session, OpenGraphAction openGraphAction,
			Callback callback) {
		Request request = new Request(session, "me/" + openGraphAction.getType(), null, HttpMethod.POST, callback);
		request.graphObject = openGraphAction;
		return request;
	}

	/**
	 * The name only shows up in toString here, whereas the SDK uses batch entry names so that
	 * later requests of a batch can refer to results of earlier ones.
	 */
	public final void setBatchEntryName(String batchEntryName) {
		this.batchEntryName = batchEntryName;
	}

	/**
	 * The answer is built right here on the calling thread, and only the callback is put off to
	 * the main thread; the SDK's executeAsync instead sends the request on a background task and
	 * returns that task.
	 */
	public final void executeAsync() {
		final Response response = answer();
		if (callback != null) {
			Session.postToMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onCompleted(response);
				}
			});
		}
	}

	/**
	 * Each request is answered on its own, one after another, and nothing is returned; the SDK
	 * sends all of them as one batch call and returns the task running it.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	private Response answer() {
		if (session == null || !session.isOpened()) {
			return error("An open session is required");
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		try {
			if (httpMethod == HttpMethod.GET && path.equals("me")) {
				return success("picture".equals(parameters.getString("fields")) ? me(true) : me(false));
			}
			if (httpMethod == HttpMethod.DELETE && path.equals("me/permissions")) {
				return success(new JSONObject().put("success", true));
			}
			if (httpMethod == HttpMethod.GET && path.equals("me/taggable_friends")) {
				JSONArray friends = new JSONArray();
				for (String[] friend : TAGGABLE_FRIENDS) {
					friends.put(new JSONObject().put("id", friend[0]).put("name", friend[1])
							.put("picture", picture()));
				}
				return success(new JSONObject().put("data", friends));
			}
			if (httpMethod == HttpMethod.POST && path.equals("me/staging_resources")) {
				return success(new JSONObject().put("uri",
						"fbstaging://graph.facebook.com/staging_resources/" + NEXT_ID.getAndIncrement()));
			}
			if (httpMethod == HttpMethod.POST && path.startsWith("me/") && graphObject != null) {
				return success(new JSONObject().put("id", String.valueOf(NEXT_ID.getAndIncrement())));
			}
		} catch (JSONException e) {
			return error(e.toString());
		}
		return error("Unsupported " + httpMethod + " request: " + graphPath);
	}

	/**
	 * @param pictureOnly true for the answer to me?fields=picture.
	 */
	private static JSONObject me(boolean pictureOnly) throws JSONException {
		JSONObject me = new JSONObject().put("id", System.getProperty("facebook.id", "100000000000001"));
		if (pictureOnly) {
			return me.put("picture", picture());
		}
		String name = System.getProperty("facebook.name", "Maria Silva");
		me.put("name", name);
		String[] names = name.trim().split("\\s+");
		me.put("first_name", names[0]);
		if (names.length > 2) {
			me.put("middle_name", name.trim().substring(names[0].length(),
					name.trim().length() - names[names.length - 1].length()).trim());
		}
		if (names.length > 1) {
			me.put("last_name", names[names.length - 1]);
		}
		String email = System.getProperty("facebook.email", "maria.silva@mail.example");
		if (!email.isEmpty()) {
			me.put("email", email);
		}
		return me.put("birthday", System.getProperty("facebook.birthday", "05/14/1990"));
	}

	private static JSONObject picture() throws JSONException {
		String url = System.getProperty("facebook.picture",
				System.getProperty("api.host", "https://api.example") + "/facebook/picture");
		return new JSONObject().put("data", new JSONObject().put("url", url).put("is_silhouette", false));
	}

	private static Response success(JSONObject json) {
		return new Response(GraphObject.Factory.create(json, GraphObject.class), null);
	}

	private static Response error(String message) {
		return new Response(null, new FacebookRequestError(message));
	}

	@Override
	public String toString() {
		return "{Request: " + httpMethod + " " + graphPath + (batchEntryName == null ? "" : ", name: " + batchEntryName)
				+ "}";
	}
}
