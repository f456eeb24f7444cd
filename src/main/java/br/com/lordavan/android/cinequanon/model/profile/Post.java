/*
 * Adapts the JSON post model into a profile item whose view type is the POSTS tab ordinal.
 */
package br.com.lordavan.android.cinequanon.model.profile;

import br.com.lordavan.android.cinequanon.enums.UserProfileTabType;
import br.com.lordavan.android.cinequanon.interfaces.ProfileItemInterface;

public class Post extends br.com.lordavan.android.cinequanon.model.json.Post implements ProfileItemInterface {
	@Override
	public int getViewType() {
		return UserProfileTabType.POSTS.ordinal();
	}
}
