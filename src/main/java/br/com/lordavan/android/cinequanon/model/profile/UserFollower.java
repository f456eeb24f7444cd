/*
 * Adapts the JSON user model into a profile item whose view type is the FOLLOWERS tab ordinal.
 */
package br.com.lordavan.android.cinequanon.model.profile;

import br.com.lordavan.android.cinequanon.enums.UserProfileTabType;
import br.com.lordavan.android.cinequanon.interfaces.ProfileItemInterface;
import br.com.lordavan.android.cinequanon.model.json.User;

public class UserFollower extends User implements ProfileItemInterface {
	@Override
	public int getViewType() {
		return UserProfileTabType.FOLLOWERS.ordinal();
	}
}
