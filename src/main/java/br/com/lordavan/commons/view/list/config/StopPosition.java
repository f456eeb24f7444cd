package br.com.lordavan.commons.view.list.config;

/**
 * Where an EndlessListView stays after a new page arrives. REMAIN_UNCHANGED keeps the current
 * scroll position.
 */
public enum StopPosition {
	REMAIN_UNCHANGED
}
