package br.com.lordavan.commons.animation;

import br.com.lordavan.commons.R;

/**
 * Enum que contem os tipos de animação disponíveis no pacote
 * br.com.lordavan.commons.
 * 
 */
public enum AnimationType {

	/**
	 * Animação do tipo <b>pop up</b>
	 */
	POPUP(R.anim.popup_open, R.anim.popup_close),

	/**
	 * Animação do tipo <b>slide bottom</b>
	 */
	SLIDE_BOTTOM(R.anim.slide_bottom_in, R.anim.slide_bottom_out),

	/**
	 * Animação do tipo <b>slide left</b>
	 */
	SLIDE_LEFT(R.anim.slide_left_in, R.anim.slide_left_out),

	/**
	 * Animação do tipo <b>slide right</b>
	 */
	SLIDE_RIGHT(R.anim.slide_right_in, R.anim.slide_right_out),

	/**
	 * Animação do tipo <b>slide top</b>
	 */
	SLIDE_TOP(R.anim.slide_top_in, R.anim.slide_top_out),

	/**
	 * Animação do tipo <b>push up</b>
	 */
	PUSH_UP(R.anim.push_up, R.anim.no_change),

	/**
	 * Animação do tipo <b>push down</b>
	 */
	PUSH_DOWN(R.anim.no_change, R.anim.push_down);

	/**
	 * Atributo que armazena o identificador da animação de abertura do
	 * determinado tipo de animação.
	 */
	private int animationIn;

	/**
	 * Atributo que armazena o identificador da animação de fechamento do
	 * determinado tipo de animação.
	 */
	private int animationOut;

	/**
	 * Construtor do enum {@link AnimationType}
	 * 
	 * @param animationIn
	 *            Identificador da animação de entrada.
	 * @param animationOut
	 *            Identificador da animação de saida.
	 */
	private AnimationType(final int animationIn, final int animationOut) {
		// Both values are anim resource ids passed to overridePendingTransition. PUSH_UP and
		// PUSH_DOWN pair their movement with R.anim.no_change on the other side.
		this.animationIn = animationIn;
		this.animationOut = animationOut;
	}

	/**
	 * @return Retorna o identificador da animação de abertura do determinado
	 *         tipo de animação.
	 */
	public int getAnimationIn() {
		// Enter animation, given as the first argument of overridePendingTransition.
		return animationIn;
	}

	/**
	 * @return Retorna o identificador da animação de fechamento do determinado
	 *         tipo de animação.
	 */
	public int getAnimationOut() {
		// Exit animation, given as the second argument of overridePendingTransition.
		return animationOut;
	}

}
