package br.com.lordavan.android.cinequanon.model.json.list;

import br.com.lordavan.android.cinequanon.model.MovieSearch;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of search results. lastPage defaults to false, and movies stays null unless assigned.
 */
public class MoviesSearch implements Serializable {

    /** Class serial */
    private static final long serialVersionUID = 1L;

    /** Flag for last page of request */
    public boolean lastPage;

    /** Movies of this search */
    public ArrayList<MovieSearch> movies;
}
