package br.com.lordavan.android.cinequanon.model.event;

import br.com.lordavan.android.cinequanon.model.json.RatingPersonalSumary;

/**
 * Class to represent category ranking view message data
 * 
 */
public class EventRankingPersonalCategoryView {
	
	/**
	 * Selected category
	 */
	public RatingPersonalSumary category;
}
