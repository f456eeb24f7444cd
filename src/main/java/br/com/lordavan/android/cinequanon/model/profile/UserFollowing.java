/*
 * Adapts the JSON user model into a profile item whose view type is the FOLLOWING tab ordinal.
 */
package br.com.lordavan.android.cinequanon.model.profile;

import br.com.lordavan.android.cinequanon.enums.UserProfileTabType;
import br.com.lordavan.android.cinequanon.interfaces.ProfileItemInterface;
import br.com.lordavan.android.cinequanon.model.json.User;

public class UserFollowing extends User implements ProfileItemInterface {
	@Override
	public int getViewType() {
		return UserProfileTabType.FOLLOWING.ordinal();
	}
}
