/*
 * A typed ArrayList of follower profile items with a fixed serialization version id.
 */
package br.com.lordavan.android.cinequanon.model.profile.list;

import br.com.lordavan.android.cinequanon.model.profile.UserFollower;

import java.util.ArrayList;

public class UserNetworkFollower extends ArrayList<UserFollower> {
	private static final long	serialVersionUID	= 1L;
}
