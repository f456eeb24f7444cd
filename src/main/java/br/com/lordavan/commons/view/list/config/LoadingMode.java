package br.com.lordavan.commons.view.list.config;

/**
 * Which edge of an EndlessListView asks for the next page.
 */
public enum LoadingMode {
	SCROLL_TO_BOTTOM
}
