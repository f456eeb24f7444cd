package br.com.lordavan.commons.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * Classe utilitaria para trabalhar com a classe StateListDrawable (implementar efeitos de seleção)
 *
 */
public final class SelectorHelper {

	private SelectorHelper() {
		throw new UnsupportedOperationException("A classe SelectorHelper nao deve ser instanciada.");
	}
	
	/**
	 * Atribui a seletor de status (pressionado ou não) as imagens referenciadas no project android
	 *
	 * @param context
	 * @param view
	 * @param normal_image
	 * @param pressed_image
	 */
	public static void selector(final Context context, final View view, int normal_image, int pressed_image) {
		selector(context, view, normal_image, pressed_image, false);
	}
	
	/**
	 * Atribui a seletor de status (pressionado ou não) as imagens referenciadas no project android
	 *
	 * @param context
	 * @param view
	 * @param normal_image
	 * @param pressed_image
	 * @param useSelectState
	 */
	@SuppressLint("NewApi")
	public static void selector(final Context context, final View view, int normal_image, int pressed_image, boolean useSelectState){
		// A null view does nothing, and no drawable is loaded.
		if(view != null) {
			int[] state;
			if(useSelectState) {
				state = new int[] { android.R.attr.state_selected };
			} else {
				state = new int[] { android.R.attr.state_pressed };
			}
			StateListDrawable states = new StateListDrawable();
			// A state list uses the first entry whose states match. The pressed or selected entry
			// must come before the empty catch-all set; if reversed, the normal image would always
			// win.
			states.addState(state, context.getResources().getDrawable(pressed_image));
			states.addState(new int[] { /* empty state */ }, context.getResources().getDrawable(normal_image));
			// Goes through ResourceHelper so the view's padding is kept.
			ResourceHelper.setBackgroundDrawable(view, states);
		}
	}
	
}
