/*
 * Shows a paged list of the current user's rated movies for one rating summary handed over by
 * RankingFragment, and loads more pages as the list is scrolled to its end. onDataReceived stores
 * the summary and calls loadMovies, which resets the page counter, gives the summary to the
 * adapter and, after a short UI delay, calls requestList. requestList sends one authenticated
 * request per page, and its listener appends each result and advances the page. The loadingMovies
 * and canScroll flags gate every request, so only one request runs at a time and paging stops
 * after the last batch.
 */
package br.com.lordavan.android.cinequanon.fragments.ranking;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.RankingCategoryMovieAdapter;
import br.com.lordavan.android.cinequanon.fragments.base.BaseFragment;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.HeaderListener;
import br.com.lordavan.android.cinequanon.model.json.RatingPersonalSumary;
import br.com.lordavan.android.cinequanon.model.json.list.RatingsPersonalMovies;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.MetricsHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.view.sticky.StickyListHeadersListView;
import br.com.lordavan.commons.view.sticky.WrapperView;

import com.androidquery.AQuery;

public class RankingPersonalFragment extends BaseFragment implements HeaderListener, AbsListView.OnScrollListener {	
	private StickyListHeadersListView list;
	
	/**
	 * Summary received from RankingFragment; its average_rating goes out with every page request,
	 * and it is also handed to the adapter.
	 */
	private RatingPersonalSumary model;

	protected RankingCategoryMovieAdapter adapter;
	/**
	 * Set in onBeforeExecute and cleared in onAfterExecute or onError; requestList does nothing
	 * while it is true.
	 */
	protected boolean loadingMovies;
	/**
	 * Starts true in onCreate and is only ever set to false, when a page comes back empty, null or
	 * short; from then on requestList sends nothing.
	 */
	protected boolean canScroll;
	
	/**
	 * Zero-based index of the next page to fetch; reset by loadMovies and incremented only after a
	 * non-empty page has been added.
	 */
	private long page;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();		
		// Built once per fragment instance, before any view exists, so initViewElements can attach
		// it to the list.
		adapter = new RankingCategoryMovieAdapter(context);
		canScroll = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		super.setCanPressBack(true);
		
		initViewElements(inflater, container);
		return view;
	}

	private void initViewElements(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_ranking_personal_category, container, false);
		initHeader();
		
		aquery = new AQuery(view);
		
		// empty header item that reserves the space covered by the screen header
		int headerHeight = (int) MetricsHelper.getDimension(context, R.dimen.header_height);
		WrapperView dummyHeader = new WrapperView(context);
		dummyHeader.update(new View(context), null, null, 0, false);
		// The placeholder row is exactly as tall as the screen header, so the first real row
		// starts just below it.
		dummyHeader.getItem().setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));

		list = (StickyListHeadersListView) aquery.id(R.id.list).getView();
		list.setHasSingleHeader(true);
		// Pins sticky section headers below the screen header instead of behind it.
		list.setStickyHeaderTopOffset(headerHeight);		
		
		list.addHeaderView(dummyHeader);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);		
		
		ListView listView = list.getWrappedList();
		AbsListView.OnScrollListener listener = list.getWrappedListListener();
		
		// keeps the wrapped list's scroll listener under a fixed tag key
		listView.setTag(com.androidquery.util.Constants.TAG_SCROLL_LISTENER, listener);
		
		// A freshly built view starts with no request marked as in flight.
		loadingMovies = false;
	}
	
	private void initHeader(){
		HeaderSpecification headerSpec = this.getDefaultHeaderSpec();
		headerSpec.setDisplayLogo(false);
		
		headerSpec.setTitle(R.string.ranking_header_personal_title, R.drawable.icon_header_ranking);
		
		// The cast requires the fragment's context to be a MainActivity; any other host throws
		// ClassCastException here.
		MainActivity activity = (MainActivity)this.getContext();
		activity.setHeaderSpecification(headerSpec);
	}
	
	private void loadMovies(){
		// A new summary restarts paging from the first page.
		page = 0;	
		this.adapter.setModel(model);
	
		// The view must already exist; the runnable runs on the UI thread after Constants.UI_DELAY
		// milliseconds.
		view.postDelayed(new Runnable() {					
			@Override
			public void run() {
				requestList();								
			}
		}, Constants.UI_DELAY);
	}
	
	private void requestList(){		
		
		// Skips the call while a page is loading or after the last page, which keeps repeated
		// onScroll calls from sending duplicate requests.
		if (!this.loadingMovies && this.canScroll) {	
			String userID = CinequanonContext.getUserInstance().getUserIdentifier().getID();
			
			AuthWebServiceAccessTask<RatingsPersonalMovies> task = new AuthWebServiceAccessTask<RatingsPersonalMovies>();
			// The user ID sits between the API base URL and the fixed movieRankingDetails path.
			task.setUrl(Constants.API_V2_URL + userID + "/movieRankingDetails");
	
			task.addParameter("averageRating", model.average_rating);
			task.addParameter("page", page);
	
			task.setTaskListener(new WebServiceAccessTaskListener<RatingsPersonalMovies>() {
				@Override
				public void onBeforeExecute() {
					loadingMovies = true;
				}
	
				@Override
				public RatingsPersonalMovies doInBackground(HttpResponseResult result) throws Exception {
					// Returns null when checkHttpResult rejects the response, and onAfterExecute
					// treats that the same as an empty last page.
					return CinequanonContext.checkHttpResult(getActivity(), result) ? JsonHelper.stringToModel(result.getResult(), RatingsPersonalMovies.class) : null;
				}
	
				@Override
				public void onAfterExecute(RatingsPersonalMovies result) {
					if(result != null && !result.isEmpty()){
						adapter.addEntriesToBottom(result);	
						page++;
					}
					
					// A page counts as the last one unless it is a full batch. For example, if
					// QUERY_BATCH_SIZE were 20, a page of 20 keeps paging on, while a page of 7 is
					// still added but stops further requests.
					if(result == null || result.isEmpty() || result.size() < Constants.QUERY_BATCH_SIZE){
						canScroll = false;
					}
					
					loadingMovies = false;
				}
	
				@Override
				public void onError(Exception e) {
					// Neither page nor canScroll changes on error, so the next scroll to the end
					// asks for the same page again.
					loadingMovies = false;
				}
			});
	
			task.execute();
		}
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		// Positions include the placeholder header at index 0. With 20 adapter rows, a first
		// visible item of 15 and 6 visible rows gives 15 + 6 - 1 = 20, which matches getCount(),
		// so the next page is requested.
		if(firstVisibleItem + visibleItemCount - 1 == this.adapter.getCount()){
			requestList();
		}
	}

	@Override
	public void onHeaderClick() {
		// Jumps back to position 0, the placeholder header, flush with the top of the list.
		list.setSelectionFromTop(0, 0);
	}

	@Override
	public void onDataReceived(FragmentData fragmentData) {
		// Data from any other fragment is ignored.
		if(fragmentData.from == RankingFragment.class){
			model = (RatingPersonalSumary) fragmentData.data;
			loadMovies();
		}
	}
}
