package br.com.lordavan.android.cinequanon.model.facebook;

import java.io.Serializable;

/**
 * One entry of Facebook's me/taggable_friends answer:
 * {"id", "name", "picture": {"data": {"url"}}}. The id is a tagging token, not the user id.
 */
public class TaggableFriend implements Serializable {

	/** Class serial */
	private static final long serialVersionUID = 1L;

	public String id;

	public String name;

	public Picture picture;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The "picture" object, which wraps the picture data.
	 */
	public static class Picture implements Serializable {

		private static final long serialVersionUID = 1L;

		public PictureData data;

		public PictureData getData() {
			return data;
		}
	}

	/**
	 * The "picture.data" object, holding the picture address.
	 */
	public static class PictureData implements Serializable {

		private static final long serialVersionUID = 1L;

		public String url;

		public String getUrl() {
			return url;
		}
	}
}
