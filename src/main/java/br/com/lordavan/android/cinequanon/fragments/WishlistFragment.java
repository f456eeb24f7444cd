/*
 * Shows the wishlist of the user held by CinequanonContext as a paged list that fetches the next
 * page when scrolled to the bottom. It also offers pull-to-refresh, a header refresh button and a
 * no-data panel. loadMovies resets to page 0 and calls requestList after Constants.UI_DELAY;
 * onScrollNext calls requestList for later pages. The task listener appends results, advances page
 * and tells the adapter whether more may follow. The loadingMovies flag, raised before a request
 * and cleared in clearRefresh, keeps full reloads from overlapping. Bus subscriptions and the
 * header scroll listener are tied to the view's lifetime.
 */
package br.com.lordavan.android.cinequanon.fragments;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.WishlistListAdapter;
import br.com.lordavan.android.cinequanon.fragments.base.BaseTrackedFragment;
import br.com.lordavan.android.cinequanon.fragments.profile.UserProfileFragment;
import br.com.lordavan.android.cinequanon.helper.ContextMenuHelper;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.SwipeRefreshHelper;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.HeaderListener;
import br.com.lordavan.android.cinequanon.model.event.EventMovieView;
import br.com.lordavan.android.cinequanon.model.event.EventPostView;
import br.com.lordavan.android.cinequanon.model.event.EventRefreshFragment;
import br.com.lordavan.android.cinequanon.model.event.EventWishlistMovieRemoved;
import br.com.lordavan.android.cinequanon.model.json.list.MoviesWishlist;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.view.list.EndlessListView;
import br.com.lordavan.commons.view.list.NewPageListener;
import br.com.lordavan.commons.view.list.config.LoadingMode;
import br.com.lordavan.commons.view.list.config.StopPosition;

import com.androidquery.AQuery;
import com.squareup.otto.Subscribe;

/**
 * Fragment that displays a specific user's movie wish list.
 */
public class WishlistFragment extends BaseTrackedFragment implements HeaderListener, NewPageListener {
	private WishlistListAdapter listAdapter;
	private EndlessListView listView;
	private ProgressBar loading;
	private SwipeRefreshLayout swipeView;
	protected ViewGroup noData;
	
	/**
	 * Raised by loadMovies and onBeforeExecute, lowered only in clearRefresh; loadMovies ignores
	 * calls while it is true, and the DataSetObserver stays silent.
	 */
	protected boolean loadingMovies;
	/**
	 * Index of the next page to request: reset to 0 by loadMovies and incremented only when a
	 * response has entries. Two non-empty pages loaded leave it at 2.
	 */
	private long page;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		initComponents();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		super.setCanPressBack(true);
		// Registered here and unregistered in onDestroyView, so bus events reach this fragment
		// only while it has a view.
		CinequanonContext.getInstance().bus.register(this);
		
		initViewElements(inflater, container);
		// Only the first view triggers a request; later views rebuild visibility from the
		// adapter's retained entries.
		if (!initialized) {
			loadMovies();
			initialized = true;
		} else {
			loading.setVisibility(View.GONE);
			if (listAdapter.getCount() == 0) {
				noData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				// Skipped while the adapter is locked, as onBeforeExecute leaves it during a
				// request.
				if (!listAdapter.isLocked()) {
					listAdapter.notifyHasMore();
				}
			}
		}
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		CinequanonContext.getInstance().bus.unregister(this);
		MainActivity activity = (MainActivity) getContext();
		// Matches the addScrollListener call in initHeader, which runs again for every new view.
		activity.removeScrollListener(this);
	}

	private void initComponents() {
		page = 0L;
		initialized = false;
		listAdapter = new WishlistListAdapter(context);
		// Covers the adapter emptying outside a load, such as after removals; while loadingMovies
		// is true, the task listener decides visibility instead.
		listAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if (listAdapter.getCount() == 0 && !loadingMovies) {
					noData.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				}
			}
		});
		
		// Reaching the bottom makes the adapter call onScrollNext through the listener set below.
		listAdapter.setLoadingMode(LoadingMode.SCROLL_TO_BOTTOM);
		listAdapter.setStopPosition(StopPosition.REMAIN_UNCHANGED);
		listAdapter.setNewPageListener(this);
	}
	
	private void initViewElements(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_wishlist, container, false);
		initHeader();
		
		aquery = new AQuery(view);
		
		loading = aquery.id(R.id.loading).getProgressBar();
		listView = (EndlessListView) aquery.id(R.id.movie_list).getListView();
		listView.setLoadingView(inflater.inflate(R.layout.listview_loading_footer, null));
		
		noData = (ViewGroup) aquery.id(R.id.no_data).getView();
		
		SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				forceRefresh();
			}
		};
		// The pull gesture and the header refresh button both go through forceRefresh.
		swipeView = SwipeRefreshHelper.setupSwipe(context, aquery, R.id.movie_list, R.id.swipe, listener);
		
		aquery.id(listView).adapter(listAdapter);
		aquery.id(listView).scrolled(listAdapter);
	}
	
	private void initHeader() {
		MainActivity activity = (MainActivity) getContext();
		HeaderSpecification headerSpec = getDefaultHeaderSpec();
		headerSpec.setRightButtonType(HeaderButtonType.REFRESH_BUTTON);
		headerSpec.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forceRefresh();
			}
		});
		headerSpec.setDisplayLogo(false);
		headerSpec.setTitle(R.string.wishlist_header_title, R.drawable.icon_header_wishlist);
		
		activity.setHeaderSpecification(headerSpec);
		activity.addScrollListener(this);
	}
	
	@Override
	public void onHeaderClick() {
		listView.setSelectionAfterHeaderView();
	}
	
	/**
	 * Nothing is needed from the caller: the request URL always uses the current user's id from
	 * CinequanonContext.
	 */
	@Override
	public void onDataReceived(FragmentData fragmentData) {
		
	}
	
	@Override
	public void onScrollNext() {
		// Uses page as it stands, so this fetches the page after the last non-empty one.
		requestList();
	}
	
	protected void forceRefresh() {
		// With entries showing, the swipe spinner marks the refresh and the old entries stay until
		// the response replaces them. With an empty list, loadMovies takes its full-screen spinner
		// path instead.
		if (listAdapter.getCount() > 0) {
			swipeView.setRefreshing(true);
		}
		loadMovies();
	}
	
	protected void clearRefresh() {
		if (swipeView != null && swipeView.isRefreshing()) {
			swipeView.setRefreshing(false);
		}
		loadingMovies = false;
	}
	
	private void loadMovies() {
		// A second call while a load is pending is dropped, including refresh events.
		if (!loadingMovies) {
			page = 0;
			// A swipe refresh keeps the current entries on screen; they are cleared in
			// onAfterExecute once the response is in.
			if (!swipeView.isRefreshing()) {
				loadingMovies = true;
				listView.setSelection(0);
				listView.setVisibility(View.GONE);
				noData.setVisibility(View.GONE);
				listAdapter.clearEntries();
				loading.setVisibility(View.VISIBLE);
			}
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestList();
				}
			}, Constants.UI_DELAY);
		}
	}
	
	private void requestList() {
		AuthWebServiceAccessTask<MoviesWishlist> task = new AuthWebServiceAccessTask<MoviesWishlist>();
		
		task.setUrl(Constants.API_V1_URL + CinequanonContext.getUserInstance().getUserIdentifier().getID() + "/wishlist");
		task.addParameter("page", page);
		
		task.setTaskListener(new WebServiceAccessTaskListener<MoviesWishlist>() {
			@Override
			public void onBeforeExecute() {
				loadingMovies = true;
				// Locks the adapter for the length of the request; onCreateView checks this lock
				// before calling notifyHasMore.
				listAdapter.lock();
			}

			@Override
			public MoviesWishlist doInBackground(HttpResponseResult result) throws Exception {
				return CinequanonContext.checkHttpResult(getActivity(), result) ? 
					JsonHelper.stringToModel(result.getResult(), MoviesWishlist.class) : null;
			}
			
			@Override
			public void onAfterExecute(MoviesWishlist result) {
				loading.setVisibility(View.GONE);
				if (swipeView.isRefreshing()) {
					// Clearing while loadingMovies is still true keeps the DataSetObserver from
					// flashing the no-data panel between clear and refill.
					listAdapter.clearEntries();
					NotificationHelper.shortToast(context, R.string.msg_refresh_finish);
				}
					
				if (result != null && !result.isEmpty()) {
					listAdapter.addEntriesToBottom(result);
					// Only the first page scrolls back to the top, 100 ms later, after its entries
					// are added.
					if (page == 0) {
						view.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(0);
							}	
						}, 100);
					}
					page++;
				}
				
				// A full batch means more may follow. With a QUERY_BATCH_SIZE of 20, a response of
				// 20 keeps paging and one of 12 ends the list.
				if (result == null || result.isEmpty() || result.size() < Constants.QUERY_BATCH_SIZE) {
					listAdapter.notifyEndOfList();
				} else {
					listAdapter.notifyHasMore();
				}
				
				// page has already advanced if entries arrived, so page 0 here means the first
				// request returned nothing. An empty first page shows the no-data panel, while an
				// empty later page keeps the list.
				if (page == 0 && (result == null || result.size() < Constants.QUERY_BATCH_SIZE) && listAdapter.getCount() == 0) {
					noData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					noData.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				
				// Runs last so loadingMovies is lowered only after the adapter and views are
				// settled.
				clearRefresh();
			}
			
			@Override
			public void onError(Exception error) {
				loading.setVisibility(View.GONE);
				// Ending the list stops further page requests after a failure; list and no-data
				// visibility are left as they were.
				listAdapter.notifyEndOfList();
				NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_movie_list));
				clearRefresh();
			}
		});
		
		task.execute();
	}
	
	@Subscribe
	public void onPostView(EventPostView event) {
        // Hands the post id to PostFragment through sendData before displaying it.
        sendData(UserProfileFragment.class, PostFragment.class, event.postID);
        FragmentUtil.display(getContext(), new PostFragment(), true);
	}

	@Subscribe
	public void onMovieView(EventMovieView event) {
		ContextMenuHelper.showMovieActions(getContext(), event.movieSearch, false, true);
	}
	 
	@Subscribe
	public void onWishlistMovieRemovedEvent(EventWishlistMovieRemoved event) {
		// If this empties the adapter and the change is reported to observers, the DataSetObserver
		// from initComponents switches to the no-data panel.
		listAdapter.remove(event.movieID);
	}
	
	@Subscribe
	public void onRefreshData(EventRefreshFragment event) {
		// Goes through the same loadingMovies guard, so a refresh event during a pending load is
		// ignored.
		loadMovies();
	}
}
