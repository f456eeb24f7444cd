package br.com.lordavan.android.cinequanon.helper.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a picture with the system picker and keeps it cropped and scaled to the
 * given size. The picker is started through the fragment, so its result reaches the fragment's
 * onActivityResult, which must hand it to processActivityResult.
 */
public class ImageChooserHelper {

	private static final String TAG = "ImageChooserHelper";
	/**
	 * Request code of the picker. Fragments only accept the lower 16 bits.
	 */
	public static final int REQUEST_CODE_CHOOSE_IMAGE = 0x1A0;

	private final Fragment fragment;
	private ImageView imageView;
	private final int width;
	private final int height;
	private Bitmap choosedImage;

	/**
	 * @param fragment Fragment that starts the picker and receives its result.
	 * @param imageView View that shows the chosen picture; it may be null and be set later.
	 * @param width Width of the kept picture.
	 * @param height Height of the kept picture.
	 */
	public ImageChooserHelper(Fragment fragment, ImageView imageView, int width, int height) {
		this.fragment = fragment;
		this.imageView = imageView;
		this.width = width;
		this.height = height;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void chooseImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		this.fragment.startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMAGE);
	}

	/**
	 * Keeps the picked picture and shows it. Other requests and cancelled picks are ignored.
	 */
	public void processActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_CHOOSE_IMAGE || resultCode != Activity.RESULT_OK) {
			return;
		}

		try {
			Bitmap picked = decode(data.getData());
			if (picked != null) {
				this.choosedImage = ThumbnailUtils.extractThumbnail(picked, this.width, this.height);
				if (this.imageView != null) {
					this.imageView.setImageBitmap(this.choosedImage);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "Erro ao carregar imagem escolhida: " + e.getMessage());
		}
	}

	/**
	 * Decodes the picture, sampled down to no less than the kept size.
	 */
	private Bitmap decode(Uri uri) throws IOException {
		ContentResolver resolver = this.fragment.getActivity().getContentResolver();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream input = resolver.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(input, null, options);
		} finally {
			input.close();
		}

		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= this.width && options.outHeight / (sampleSize * 2) >= this.height) {
			sampleSize *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		input = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(input, null, options);
		} finally {
			input.close();
		}
	}

	/**
	 * @return the chosen picture, or null when none was chosen.
	 */
	public Bitmap getChoosedImage() {
		return this.choosedImage;
	}

	/**
	 * @return the chosen picture as Base64 of its JPEG bytes, or "" when none was chosen.
	 */
	public String getChoosedImageInBase64() {
		if (this.choosedImage == null) {
			return "";
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		this.choosedImage.compress(Bitmap.CompressFormat.JPEG, 90, output);
		return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
	}
}
