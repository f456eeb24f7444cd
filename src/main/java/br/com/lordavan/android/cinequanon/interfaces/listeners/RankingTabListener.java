/*
 * Listener for ranking tabs, told on each tab switch and when a tab's list of Serializable data
 * has loaded.
 */
package br.com.lordavan.android.cinequanon.interfaces.listeners;

import br.com.lordavan.android.cinequanon.enums.RankingTabType;

import java.io.Serializable;
import java.util.List;

public interface RankingTabListener {

    public void onTabSwitch(RankingTabType viewType);

    public void onDataLoaded(RankingTabType viewType, List<? extends Serializable> data);

}
