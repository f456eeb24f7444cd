package br.com.lordavan.android.cinequanon.helper.image;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;

/**
 * Loads movie posters through AQuery. The image view is made visible first, because the deferred
 * branch of the list views hides it. width is AQuery's target width, and 0 loads the full image.
 */
public final class PosterHelper {

	private PosterHelper() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The progress bar shows while the poster loads and hides when it is done.
	 */
	public static void setupPosterLoader(AQuery aquery, String url, ImageView imageView, ProgressBar progress, int width) {
		aquery.id(imageView).visible().progress(progress).image(url, true, true, width, 0, null, AQuery.FADE_IN);
	}

	public static void setupPosterLoader(AQuery aquery, String url, ImageView imageView, int width) {
		aquery.id(imageView).visible().image(url, true, true, width, 0, null, AQuery.FADE_IN);
	}

	/**
	 * Same as the view variant, with the image view and progress bar found by id under the
	 * AQuery root.
	 */
	public static void setupPosterLoader(AQuery aquery, String url, int imageViewId, int progressId, int width) {
		aquery.id(imageViewId).visible().progress(progressId).image(url, true, true, width, 0, null, AQuery.FADE_IN);
	}
}
