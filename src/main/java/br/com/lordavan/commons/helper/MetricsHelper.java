package br.com.lordavan.commons.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Classe helper para trabalhar com métricas
 * 
 */
public final class MetricsHelper {

	private MetricsHelper() {
		throw new UnsupportedOperationException("A classe MetricsHelper nao deve ser instanciada.");
	}

	/**
	 * Definie o valor em pixels
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int getInPixels(final Context context, final double dpValue) {
		final DisplayMetrics deviceMetrics = context.getResources().getDisplayMetrics();
		final float scale = deviceMetrics.density;
		// Adding .5 before the int cast rounds positive values to nearest: 3 dp at density 1.5 is
		// 4.5, plus .5 gives 5 px. The cast truncates toward zero, so negative inputs do not round
		// the same way.
		return (int) (dpValue * scale + .5);
	}
	
	/**
	 * Retorna o valor em dp do pixel informado
	 * 
	 * @param context
	 * @param pixelValue
	 * @return dpValue
	 */
	public static double getInDensityPixels(final Context context, final double pixelValue) {
		final DisplayMetrics deviceMetrics = context.getResources().getDisplayMetrics();
		final float scale = deviceMetrics.density;
		return (int) (pixelValue / scale + .5);
	}

	/**
	 * Retorna a largura do aparelho
	 * 
	 * @param context
	 * @return
	 */
	public static int getDeviceWidth(final Context context) {
		final DisplayMetrics deviceMetrics = context.getResources().getDisplayMetrics();
		return deviceMetrics.widthPixels;
	}

	/**
	 * Retorna a altura do aparelho
	 * 
	 * @param context
	 * @return
	 */
	public static int getDeviceHeight(final Context context) {
		final DisplayMetrics deviceMetrics = context.getResources().getDisplayMetrics();
		return deviceMetrics.heightPixels;
	}

	/**
	 * Retorna a largura e altura do aparelho
	 * 
	 * @param context
	 * @return 0 = width, 1 = height
	 */
	public static int[] getDeviceDimensions(final Context context) {
		final DisplayMetrics deviceMetrics = context.getResources().getDisplayMetrics();
		return new int[] { deviceMetrics.widthPixels, deviceMetrics.heightPixels };
	}

	/**
	 * Retorna o tamanho da barra de status (status_bar_height)
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(final Context context) {
		int statusBarHeight = 0;
		// getIdentifier returns 0 when the platform defines no such dimen, so the height stays 0
		// instead of failing.
		final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	/**
	 * Descrição do tamanho da tela
	 * 
	 * @param context
	 * @return
	 */
	public static String deviceSizeDescription(final Context context) {
		// Recupera o tamanho da tela
		final int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Verifica o tamanho da tela
		String size;
		// The mask keeps only the size bits of screenLayout. Any value other than the four sizes,
		// including undefined, maps to "undefined".
		switch (screenLayout) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			size = "small";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			size = "normal";
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			size = "large";
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			size = "xlarge";
			break;
		default:
			size = "undefined";
		}

		return size;
	}

	/**
	 * Descrição da densidade da tela
	 * 
	 * @param context
	 * @return
	 */
	public static String deviceDensityDescription(final Context context) {
		final float density = context.getResources().getDisplayMetrics().density;

		String densidade;
		// Thresholds are checked from the highest down and are inclusive: density 1.5 gives hdpi,
		// exactly 2.0 gives xhdpi, and 0.75 gives ldpi.
		if (density >= 4.0) {
			densidade = "xxxhdpi";
		} else if (density >= 3.0) {
			densidade = "xxhdpi";
		} else if (density >= 2.0) {
			densidade = "xhdpi";
		} else if (density >= 1.3125) {
			densidade = "hdpi";
		} else if (density >= 1.0) {
			densidade = "mdpi";
		} else {
			densidade = "ldpi";
		}

		return densidade;
	}

	/**
	 * Retorna dpi da tela
	 * 
	 * @param context
	 * @return
	 */
	public static int deviceDensityDPI(final Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Recupera a dimensao de acordo com o resource
	 * 
	 * @param context
	 * @param resourceId
	 * @return
	 */
	public static float getDimension(final Context context, final int resourceId) {
		// getDimension returns the value already scaled to pixels, as a float with no rounding.
		return context.getResources().getDimension(resourceId);
	}

}
