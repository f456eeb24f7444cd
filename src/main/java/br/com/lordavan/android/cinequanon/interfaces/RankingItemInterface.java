/*
 * Contract for ranking list rows, exposing only the view type they use.
 */
package br.com.lordavan.android.cinequanon.interfaces;

public interface RankingItemInterface {
	
	public int getViewType();

}
