package br.com.lordavan.android.cinequanon.helper.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.contract.Constants;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

/**
 * Loads user avatars through AQuery, showing the user placeholder until the picture arrives or
 * when there is none. Avatars are kept in the memory cache only, so that recycleCache makes a
 * changed avatar load again.
 */
public final class UserAvatarHelper {

	private UserAvatarHelper() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Loads the avatar the backend keeps for the user.
	 */
	public static void setupAvatarUserIDLoader(ImageView imageView, AQuery aquery, String userID) {
		setupAvatarLoader(imageView, aquery, Constants.API_V1_URL + userID + "/avatar");
	}

	/**
	 * Loads the avatar at the given address, such as a Facebook picture.
	 */
	public static void setupAvatarLoader(ImageView imageView, AQuery aquery, String imageURL) {
		Bitmap placeholder = aquery.getCachedImage(R.drawable.user_icon_placeholder);
		aquery.id(imageView).image(imageURL, true, false, 0, R.drawable.user_icon_placeholder, placeholder, AQuery.FADE_IN);
	}

	/**
	 * Empties the image memory cache, so avatars are loaded again on their next display.
	 */
	public static void recycleCache() {
		BitmapAjaxCallback.clearCache();
	}
}
