package br.com.lordavan.commons.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

/**
 * Classe para manipular recursos
 * 
 */
public final class ResourceHelper {

	private static final String TAG = "ResourceHelper";

	private ResourceHelper() {
		throw new UnsupportedOperationException("A classe ResourceHelper nao deve ser instanciada.");
	}

	/**
	 * Recupera resource string a partir do id
	 * 
	 * @param context
	 * @param stringId
	 * @return
	 */
	public static String getStr(final Context context, final Integer stringId) {
		// Returns null both for a null id and for any failed lookup, which is logged; callers
		// cannot tell the two apart.
		String value = null;
		if (stringId != null) {
			try {
				value = context.getResources().getString(stringId);
			} catch (Exception e) {
				Log.e(TAG, "Erro ao recuperar resource", e);
			}
		}
		return value;
	}
	
	/**
	 * Recupera resource string a partir do id
	 * 
	 * @param context
	 * @param stringId
	 * @param formatArgs
	 * @return
	 */
	public static String getStr(final Context context, final Integer stringId, final Object... formatArgs) {
		// A call with only a context and an Integer picks the fixed-arity overload above, since
		// Java prefers it over varargs.
		String value = null;
		if (stringId != null) {
			try {
				value = context.getResources().getString(stringId, formatArgs);
			} catch (Exception e) {
				Log.e(TAG, "Erro ao recuperar resource", e);
			}
		}
		return value;
	}

	/**
	 * Recupera o id do recurso de string e devolve a string internacionalizada
	 * 
	 * @param context
	 * @param actionStr
	 */
	public static String getStr(final Context context, final String actionStr) {
		final String packageStr = context.getPackageName();
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException. Unlike the other getters, nothing here catches it.
		final int stringId = context.getResources().getIdentifier(actionStr, "string", packageStr);
		return context.getString(stringId);
	}

	/**
	 * Recupera resource integer a partir do id
	 * 
	 * @param context
	 * @param numberId
	 * @return
	 */
	public static Integer getInt(final Context context, final Integer numberId) {
		Integer number = null;
		if (numberId != null) {
			try {
				number = context.getResources().getInteger(numberId);
			} catch (Exception e) {
				Log.e(TAG, "Erro ao recuperar resource", e);
			}
		}
		return number;
	}

	/**
	 * Recupera string com sufixo plural a partir do id
	 * 
	 * @param context
	 * @param stringId
	 * @param quantity
	 * @return
	 */
	public static String getPlural(final Context context, final Integer stringId, final Integer quantity) {
		String value = null;
		if (stringId != null) {
			try {
				// A null quantity fails on unboxing inside the try, so it is logged and null is
				// returned, just as for a missing resource.
				value = context.getResources().getQuantityString(stringId, quantity);
			} catch (Exception e) {
				Log.e(TAG, "Erro ao recuperar resource", e);
			}
		}
		return value;
	}
	
	/**
	 * Recupera string com sufixo plural a partir do id
	 * 
	 * @param context
	 * @param stringId
	 * @param quantity
	 * @return
	 */
	public static String getPlural(final Context context, final Integer stringId, final Integer quantity, final Object... formatArgs) {
		String value = null;
		if (stringId != null) {
			try {
				value = context.getResources().getQuantityString(stringId, quantity, formatArgs);
			} catch (Exception e) {
				Log.e(TAG, "Erro ao recuperar resource", e);
			}
		}
		return value;
	}

	/**
	 * Recupera resource color a partir do id
	 * 
	 * @param context
	 * @param colorId
	 * @return
	 */
	public static Integer getColor(final Context context, final Integer colorId) {
		Integer color = null;
		if (colorId != null) {
			try {
				color = context.getResources().getColor(colorId);
			} catch (Exception e) {
				Log.e(TAG, "Erro ao recuperar resource", e);
			}
		}
		return color;
	}

	/**
	 * Recupera resource boolean a partir do id
	 * 
	 * @param context
	 * @param booleanId
	 * @return
	 */
	public static Boolean getBool(final Context context, final Integer booleanId) {
		Boolean bool = null;
		if (booleanId != null) {
			try {
				bool = context.getResources().getBoolean(booleanId);
			} catch (Exception e) {
				Log.e(TAG, "Erro ao recuperar resource", e);
			}
		}
		return bool;
	}

	/**
	 * Recupera um resource drawable e atribui ao background do componente passado
	 * 
	 * @param context
	 * @param view
	 * @param drawableId
	 */
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(final Context context, final View view, final Integer drawableId) {
		if (drawableId != null) {
			try {
				// Any failure here, including a null view, is logged and the view keeps its
				// current background.
				final Drawable drawable = context.getResources().getDrawable(drawableId);
				ResourceHelper.setBackgroundDrawable(view, drawable);
			} catch (Exception e) {
				Log.e(TAG, "Erro ao recuperar resource", e);
			}
		}
	}

	/**
	 * Remove o background da view recebida
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void clearBackgroundDrawable(final View view) {
		// A null drawable removes the background while keeping the current padding.
		ResourceHelper.setBackgroundDrawable(view, null);
	}

	/**
	 * Atribui valor de background a view recebida
	 * 
	 * @param view
	 * @param drawable
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(final View view, final Drawable drawable) {
		// Padding is saved first and restored afterwards because setting a background applies the
		// drawable's own padding, e.g. from a nine-patch, and would replace the view's.
		int padBottom = view.getPaddingBottom();
		int padTop = view.getPaddingTop();
		int padRight = view.getPaddingRight();
		int padLeft = view.getPaddingLeft();

		// setBackground exists only from API 16 (Jelly Bean); older versions use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}

		view.setPadding(padLeft, padTop, padRight, padBottom);
	}

	/**
	 * Define a cor a partir do recurso
	 * 
	 * @param context
	 * @param view
	 * @param colorId
	 */
	public static void setBackgroundColor(final Context context, final View view, final Integer colorId) {
		if (colorId != null) {
			try {
				int color = context.getResources().getColor(colorId);
				view.setBackgroundColor(color);
			} catch (Exception e) {
				Log.w(TAG, "Erro ao recuperar resource", e);
			}
		}
	}

}
