/*
 * Callback handed the loaded UserFriends object once loading finishes.
 */
package br.com.lordavan.android.cinequanon.interfaces.listeners;

import br.com.lordavan.android.cinequanon.model.json.list.UserFriends;

public interface UserFriendsLoadedListener {

	public void onFinishLoad(UserFriends userFriends);
	
}
