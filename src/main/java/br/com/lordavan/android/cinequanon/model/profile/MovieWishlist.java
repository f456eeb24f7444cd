/*
 * Adapts the JSON wishlist model into a profile item whose view type is the WISHLIST tab ordinal.
 */
package br.com.lordavan.android.cinequanon.model.profile;

import br.com.lordavan.android.cinequanon.enums.UserProfileTabType;
import br.com.lordavan.android.cinequanon.interfaces.ProfileItemInterface;

public class MovieWishlist extends br.com.lordavan.android.cinequanon.model.json.MovieWishlist implements ProfileItemInterface  {
	@Override
	public int getViewType() {
		return UserProfileTabType.WISHLIST.ordinal();
	}
}
