package br.com.lordavan.commons.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Classe helper para manipulacao de imagens.
 * 
 */
public final class ImageHelper {

	private ImageHelper() {
		throw new UnsupportedOperationException("A classe ImageHelper nao deve ser instanciada.");
	}

	/**
	 * Desenha o drawable num novo bitmap do tamanho informado.
	 * 
	 * @param drawable
	 * @param width a width of 0 or less falls back to the intrinsic width, or 1 when that is unknown.
	 * @param height the same as width.
	 * @return always a new ARGB_8888 bitmap, never one the drawable holds, so the caller may recycle
	 *         it. The drawable's bounds are left set to the bitmap size.
	 */
	public static Bitmap drawableToBitmap(final Drawable drawable, final int width, final int height) {
		int w = width > 0 ? width : Math.max(drawable.getIntrinsicWidth(), 1);
		int h = height > 0 ? height : Math.max(drawable.getIntrinsicHeight(), 1);

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);

		return bitmap;
	}

}
