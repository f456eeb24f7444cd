/*
 * A typed ArrayList of following profile items with a fixed serialization version id.
 */
package br.com.lordavan.android.cinequanon.model.profile.list;

import br.com.lordavan.android.cinequanon.model.profile.UserFollowing;

import java.util.ArrayList;

public class UserNetworkFollowing extends ArrayList<UserFollowing> {
	private static final long	serialVersionUID	= 1L;
}
