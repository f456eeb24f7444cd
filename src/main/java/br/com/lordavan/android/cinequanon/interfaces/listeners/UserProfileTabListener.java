/*
 * Listener for user profile tabs, told on each tab switch and when a tab's list of Serializable
 * data has loaded.
 */
package br.com.lordavan.android.cinequanon.interfaces.listeners;

import br.com.lordavan.android.cinequanon.enums.UserProfileTabType;

import java.io.Serializable;
import java.util.List;

public interface UserProfileTabListener {

    public void onTabSwitch(UserProfileTabType viewType);

    public void onDataLoaded(UserProfileTabType viewType, List<? extends Serializable> data);

}
