package br.com.lordavan.android.cinequanon.model.facebook;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Facebook's me/taggable_friends answer: {"data": [...], "paging": {...}}. Paging is not read.
 */
public class TaggableFriendsWrapper implements Serializable {

	/** Class serial */
	private static final long serialVersionUID = 1L;

	public ArrayList<TaggableFriend> data;

	public ArrayList<TaggableFriend> getData() {
		return data;
	}
}
