/*
 * Kinds of menu row; callers use each constant's ordinal, so reordering changes their values.
 */
package br.com.lordavan.android.cinequanon.model.menu;

public enum RowType {
	OPTION_ITEM, HEADER_ITEM, PROFILE_ITEM;
}
