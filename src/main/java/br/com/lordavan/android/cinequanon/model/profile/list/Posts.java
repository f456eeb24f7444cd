/*
 * A typed ArrayList of profile posts with a fixed serialization version id.
 */
package br.com.lordavan.android.cinequanon.model.profile.list;

import br.com.lordavan.android.cinequanon.model.profile.Post;

import java.util.ArrayList;

public class Posts extends ArrayList<Post> {
	private static final long	serialVersionUID	= 1L;
}
