/*
 * Movie tab of the menu search. It fills the base fragment's adapter with movies from the movie
 * endpoint, one page per request, and opens the movie actions menu when a row is tapped.
 * requestData builds each request from searchTerm and page. Its callbacks lock the adapter before
 * the call, unlock it and append rows on success, and use the server's lastPage flag to decide
 * whether scrolling may load more. An empty first page or a failed request shows the no-result
 * text and the tips again.
 */
package br.com.lordavan.android.cinequanon.fragments.menu;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.adapter.MovieSearchListAdapter;
import br.com.lordavan.android.cinequanon.helper.ContextMenuHelper;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.MovieSearch;
import br.com.lordavan.android.cinequanon.model.json.list.MoviesSearch;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.view.list.config.LoadingMode;
import br.com.lordavan.commons.view.list.config.StopPosition;

public class MovieSearchFragment extends BaseSearchFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Built after super.onCreate, so page is already 0, and before onCreateView, which binds
        // the adapter to the list.
        adapter = new MovieSearchListAdapter(getActivity());

        adapter.setLoadingMode(LoadingMode.SCROLL_TO_BOTTOM);
        adapter.setStopPosition(StopPosition.REMAIN_UNCHANGED);
        ((MovieSearchListAdapter)adapter).setNewPageListener(this);
    }

    @Override
    protected void initViewElements(LayoutInflater inflater, ViewGroup container)
    {
        super.initViewElements(inflater, container);

        // The click listener needs listView, which exists only after the base inflation above.
        configListViewItemClick();
    }

    private void configListViewItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as the adapter index.
                MovieSearch myMovie = (MovieSearch) adapter.getItem(position);
                ContextMenuHelper.showMovieActions(getActivity(), myMovie, true, false);
            }
        });
    }

    @Override
    protected void requestData()
    {
        // With no term nothing is sent, so a search(null) leaves the loading indicator showing.
        if(searchTerm != null && !searchTerm.isEmpty())
        {
            AuthWebServiceAccessTask<MoviesSearch> task = new AuthWebServiceAccessTask<MoviesSearch>();
            task.setUrl(Constants.API_V1_URL + "movie");
            task.addParameter("query", searchTerm);
            task.addParameter("page", page);
            task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
            task.setTaskListener(new WebServiceAccessTaskListener<MoviesSearch>()
            {
                @Override
                public void onBeforeExecute()
                {
                    // Locked while the call runs; only a non-null result unlocks it below.
                    adapter.lock();
                }

                @Override
                public MoviesSearch doInBackground(HttpResponseResult result) throws Exception
                {
                    return CinequanonContext.checkHttpResult(getActivity(), result) ? JsonHelper.stringToModel(result.getResult(), MoviesSearch.class) : null;
                }

                @Override
                public void onAfterExecute(MoviesSearch result)
                {
                    if(result != null)
                    {
                        // Unlocked only for a non-null result. A failed HTTP check returns null,
                        // which is handled as an error.
                        adapter.unlock();

                        loading.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        if(result != null && !result.movies.isEmpty())
                        {
                            ((MovieSearchListAdapter) adapter).addEntriesToBottom(result.movies);
                            // page is still 0 only for the first response of a search, so the list
                            // jumps to the top once and stays where it is for later pages.
                            if(page == 0) listView.setSelection(0);
                            page++;
                        }
                        else adapter.notifyEndOfList();

                        // Runs after the block above and decides the final state: more pages are
                        // offered whenever lastPage is false.
                        if(result != null && !result.lastPage) adapter.notifyHasMore();
                        else adapter.notifyEndOfList();

                        // page is 0 here only if no movies were added. Example: a first response
                        // with 0 movies and lastPage true keeps page at 0 and shows the no-result
                        // text and the tips. With 0 movies and lastPage false, nothing is shown
                        // and paging stays on.
                        if(page == 0 && (result == null || (result.movies.size() == 0 && result.lastPage)))
                        {
                            noResult.setText(ResourceHelper.getStr(context, R.string.search_movies_no_results));
                            noResult.setVisibility(View.VISIBLE);
                            ctTips.setVisibility(View.VISIBLE);
                        }
                    }
                    else onError(null);
                }

                @Override
                public void onError(Exception error)
                {
                    // Paging stops first. The screen changes are posted with runOnUiThread so they
                    // reach the views on the main thread, whatever thread calls onError.
                    adapter.notifyEndOfList();

                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            NotificationHelper.longToast(context,
                                    ResourceHelper.getStr(context, R.string.alert_error_movie_list));
                            loading.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            noResult.setText(ResourceHelper.getStr(context, R.string.search_movies_no_results));
                            noResult.setVisibility(View.VISIBLE);
                            ctTips.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
            task.execute();
        }
    }

    @Override
    protected void clearEntries()
    {
        // Scrolls back to the top before the rows are removed.
        listView.setSelection(0);
        ((MovieSearchListAdapter) adapter).clearEntries();
    }
}
