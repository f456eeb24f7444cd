package br.com.lordavan.android.cinequanon.model;

import br.com.lordavan.android.cinequanon.enums.RankingTabType;
import br.com.lordavan.android.cinequanon.enums.RatingStars;
import br.com.lordavan.android.cinequanon.interfaces.RankingItemInterface;
import br.com.lordavan.android.cinequanon.model.json.RatingPersonalMovie;

import java.io.Serializable;

/**
 * Class to hold movie details of a category inside the Personal Ranking Tab
 */
public class RankingPersonalCategory implements Serializable, RankingItemInterface {
	
	//Attributes ==========================================================================================

	/**
	 * Attribute with current category rating
	 */
	private RatingStars rating;
	
	/**
	 * Attribute with all movies belonging to this category 
	 */
	private RatingPersonalMovie[] movies;

	//Constructors ========================================================================================
	
	/**
	 * No Arguments Constructor
	 */
	public RankingPersonalCategory() {}
	
	/**
	 * Full Constructor
	 * 
	 * @param rating
	 * 			category rating
	 * @param movies
	 * 			movies from the current category
	 */
	public RankingPersonalCategory(RatingStars rating, RatingPersonalMovie[] movies) {
		// The array is kept as given, not copied, so later changes the caller makes to it show
		// here.
		this.rating = rating;
		this.movies = movies;
	}
	
	//Getters =============================================================================================

	/**
	 * Method to return the current category rating
	 * 
	 * @return the rating attribute
	 */
	public RatingStars getRating() {
		return this.rating;
	}
	
	/**
	 * Method to return all movies from this category
	 * 
	 * @return the movies list
	 */
	public RatingPersonalMovie[] getMovies(){
		// This returns the same stored array. It is null when the no-arguments constructor was
		// used.
		return this.movies;
	}
	
	//Methods =============================================================================================
	
	/**
	 * Override the parent method to tell that this item belongs to PERSONAL tab type
	 * 
	 * @return RankingTabType.PERSONAL
	 */
	@Override
	public int getViewType() {
		// The view type is the enum ordinal, so reordering the RankingTabType constants changes
		// the value returned here.
		return RankingTabType.PERSONAL.ordinal();
	}
	
}
