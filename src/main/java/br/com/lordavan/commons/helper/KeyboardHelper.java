package br.com.lordavan.commons.helper;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Classe helper para manipular teclado do Android
 * 
 */
public final class KeyboardHelper {

	private KeyboardHelper() {
		throw new UnsupportedOperationException("A classe KeyboardHelper nao deve ser instanciada.");
	}

	/**
	 * Oculta o teclado
	 * 
	 * @param context
	 * @param windowToken = ((TextView) view).getWindowToken();
	 */
	public static void closeKeyboard(final Context context, final IBinder windowToken) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 puts no restriction on hiding, so even a keyboard shown with SHOW_FORCED is
		// closed.
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Abre o teclado
	 * 
	 * @param view
	 */
	public static void openKeyboard(final View view) {
		final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is explicitly hidden, e.g. by closeKeyboard.
		// An already showing keyboard stays up.
		view.requestFocus();
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

}
