/*
 * Runs the movie search screen for the classification flow. The user types a term and presses
 * Enter, and matching movies are fetched page by page from the movie endpoint into an endless
 * list. Tapping a row passes the chosen movie to a detail fragment and shows that fragment. The
 * adapter and the paging counter are built once in onCreate, but the views are rebuilt in every
 * onCreateView, so a recreated view can show entries loaded earlier. searchMovie resets paging and
 * starts the first request, onScrollNext asks for later pages, and both share searchTerm and page
 * with requestMovies.
 */
package br.com.lordavan.android.cinequanon.fragments.classification;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.MovieSearchListAdapter;
import br.com.lordavan.android.cinequanon.fragments.base.BaseTrackedFragment;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.model.MovieSearch;
import br.com.lordavan.android.cinequanon.model.json.list.MoviesSearch;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.KeyboardHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.view.ClearableEditText;
import br.com.lordavan.commons.view.list.EndlessListView;
import br.com.lordavan.commons.view.list.NewPageListener;
import br.com.lordavan.commons.view.list.config.LoadingMode;
import br.com.lordavan.commons.view.list.config.StopPosition;

import com.androidquery.AQuery;

/**
 * Implements NewPageListener so the adapter, given this fragment as its listener, can call
 * onScrollNext for the next page.
 */
public class ClassificationSearchFragment extends BaseTrackedFragment implements NewPageListener
{
    private MovieSearchListAdapter  listAdapter;
    /**
     * Term last submitted with Enter. It is null after the field is cleared, and searchMovie then
     * does nothing.
     */
    private String                  searchTerm;
    /**
     * Zero-based index of the next page to request. It goes up by one only after a response that
     * adds movies, and it returns to 0 for each new search.
     */
    private long                    page;

    private EndlessListView         listView;
    private TextView                noResult;
    protected TextView              searchTip;
    private ProgressBar             loading;

    /**
     * Override methods
     */
    //********************************************************************************************//

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Cached before initComponents, which needs it to build the adapter.
        context = getContext();

        initComponents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        super.setCanPressBack(true);

        // Registered here and unregistered in onDestroyView, so the registration follows the
        // view's lifetime rather than the fragment's.
        CinequanonContext.getInstance().bus.register(this);

        initViewElements(inflater, container);

        return super.view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        CinequanonContext.getInstance().bus.unregister(this);
    }

    //********************************************************************************************//


    /**
     * Auxiliary methods
     */
    //********************************************************************************************//

    private void initComponents()
    {
        // Built in onCreate rather than with the view, so loaded entries and the page counter
        // survive when the view is destroyed and inflated again.
        page        = 0L;
        listAdapter = new MovieSearchListAdapter(context);

        // Together with the new page listener set below, this ties scrolling to the end of the
        // list to onScrollNext.
        listAdapter.setLoadingMode(LoadingMode.SCROLL_TO_BOTTOM);
        listAdapter.setStopPosition(StopPosition.REMAIN_UNCHANGED);
        listAdapter.setNewPageListener(this);
    }

    private void initViewElements(LayoutInflater inflater, ViewGroup container)
    {
		// Inflated without attaching, because onCreateView hands this view back for the framework
		// to attach.
		super.view  = inflater.inflate(R.layout.fragment_classification_search, container, false);
        initHeader();

        aquery      = new AQuery(view);
        searchTip   = aquery.id(R.id.search_tip).getTextView();
        loading     = aquery.id(R.id.loading).getProgressBar();

        listView    = (EndlessListView) aquery.id(R.id.movie_list).getListView();
        listView.setLoadingView(inflater.inflate(R.layout.listview_loading_footer, null));
        aquery.id(listView).adapter(listAdapter);
        // The adapter also receives the list's scroll events, which is how it sees that the bottom
        // was reached.
        aquery.id(listView).scrolled(listAdapter);

        noResult    = aquery.id(R.id.no_result).getTextView();

        initButtons();

        // An empty adapter means nothing has been found yet, so only the tip is shown. Otherwise
        // the kept entries are shown again, and paging is re-enabled unless the adapter is still
        // locked by a request.
        if(listAdapter.getCount() == 0)
            searchTip.setVisibility(View.VISIBLE);
        else
        {
            listView.setVisibility(View.VISIBLE);
            if(!listAdapter.isLocked()) listAdapter.notifyHasMore();
        }
    }

    private void initHeader()
    {
        HeaderSpecification headerSpec = getDefaultHeaderSpec();
        headerSpec.setDisplayLogo(Boolean.FALSE);
        headerSpec.setTitle(R.string.classification_header_title, R.drawable.icon_header_classification);
        ((MainActivity) getContext()).setHeaderSpecification(headerSpec);
    }

    private void initButtons()
    {
        final ClearableEditText searchText = (ClearableEditText) view.findViewById(R.id.input_search);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only a key event for Enter starts a search, and editor actions that arrive with
                // a null event are ignored. Returning false leaves the field's default handling of
                // the action in place.
                if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    KeyboardHelper.closeKeyboard(context, searchText.getWindowToken());

                    searchTerm  = searchText.getText().toString();
                    searchMovie();
                }
                return false;
            }
        });

        searchText.setListener(new ClearableEditText.Listener()
        {
            @Override
            public void didClearText()
            {
                // Clearing puts the screen back in its idle state: no rows, no term, only the tip
                // visible, and the keyboard reopened for a new term.
                searchText.setText("");
                listAdapter.clearEntries();
                searchTerm                  = null;
                searchTip.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                noResult.setVisibility(View.GONE);
                KeyboardHelper.openKeyboard(searchText);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes the adapter directly. The movie is sent as fragment data before
                // the detail fragment is displayed.
                MovieSearch movieSearch = (MovieSearch)listAdapter.getItem(position);

                sendData(ClassificationSearchFragment.class, ClassificationDetailFragment.class, movieSearch);

                FragmentUtil.display(ClassificationSearchFragment.this.getContext(), new ClassificationDetailFragment(), true);
            }
        });

        // Posted with a 100 ms delay so the keyboard and focus requests run after onCreateView has
        // returned the view, not during inflation.
        super.view.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                KeyboardHelper.openKeyboard(searchText);
                searchText.requestFocus();
                searchText.requestFocusFromTouch();
            }
        }, 100);
    }

    private void searchMovie()
    {
        // A null or empty term is ignored, so pressing Enter on an empty field changes nothing.
        if(searchTerm != null && !searchTerm.isEmpty())
        {
            // Each new search restarts at page 0 with an empty list, and only the loading
            // indicator shows until the first response arrives.
            page    = 0;

            listAdapter.clearEntries();
            searchTip.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            noResult.setVisibility(View.GONE);
            listView.setSelection(0);

            requestMovies();
        }
    }

    @Override
    public void onDataReceived(FragmentData fragmentData)
    {

    }

    //********************************************************************************************//


    //********************************************************************************************//

    @Override
    public void onScrollNext()
    {
        // Requests the stored page with the current searchTerm. For example, after a first
        // response with movies and lastPage false, page is 1 and this fetches the second page.
        requestMovies();
    }

    //********************************************************************************************//


    /**
     * WebService auxiliary methods
     */
    //********************************************************************************************//

    private void requestMovies()
    {
        AuthWebServiceAccessTask<MoviesSearch> task = new AuthWebServiceAccessTask<MoviesSearch>();
        // Every request carries the query, the page index and the current user's ID.
        task.setUrl(Constants.API_V1_URL + "movie");
        task.addParameter("query", searchTerm);
        task.addParameter("page", page);
        task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
        task.setTaskListener(new WebServiceAccessTaskListener<MoviesSearch>()
        {
            @Override
            public void onBeforeExecute()
            {
                // Locking marks a request in flight; initViewElements checks isLocked before it
                // turns paging back on.
                listAdapter.lock();
            }

            @Override
            public MoviesSearch doInBackground(HttpResponseResult result) throws Exception
            {
                // A failed HTTP check yields null, and onAfterExecute then handles it as an error.
                return CinequanonContext.checkHttpResult(getActivity(), result) ? JsonHelper.stringToModel(result.getResult(), MoviesSearch.class) : null;
            }

            @Override
            public void onAfterExecute(MoviesSearch result)
            {
                // Example: page 0 returns 20 movies with lastPage false, so the rows are appended,
                // page becomes 1 and notifyHasMore keeps paging on. A null result goes to onError
                // instead.
                if(result != null)
                {
                    loading.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    if(result != null && !result.movies.isEmpty())
                    {
                        page++;
                        listAdapter.addEntriesToBottom(result.movies);
                    }
                    else listAdapter.notifyEndOfList();

                    // This check runs after the one above, and its call decides the final state.
                    // Paging stays on whenever lastPage is false, even if this page was empty.
                    if(result != null && !result.lastPage) listAdapter.notifyHasMore();
                    else listAdapter.notifyEndOfList();

                    // Counts the whole adapter, not this page, so an empty later page leaves
                    // earlier rows visible. Only a search with no rows at all shows the no-result
                    // text.
                    if(listAdapter.getCount() == 0)
                    {
                        listView.setVisibility(View.GONE);
                        noResult.setVisibility(View.VISIBLE);
                    }
                }
                else onError(null);
            }

            @Override
            public void onError(Exception error)
            {
                // Any failure hides the list, including rows from earlier pages, stops paging, and
                // shows the no-result text and a toast.
                listView.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                noResult.setVisibility(View.VISIBLE);
                listAdapter.notifyEndOfList();
                NotificationHelper.longToast(context,
                        ResourceHelper.getStr(context, R.string.alert_error_movie_list));
            }
        });
        task.execute();
    }

    //********************************************************************************************//
}
