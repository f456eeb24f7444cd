/*
 * Shows the global and personal movie rankings in a sticky-header list, with tab switching handled
 * through RankingAdapter. onCreate builds the adapter and its shared loading view. onCreateView
 * registers on the event bus, inflates the list, sets up the header and scroll listener on
 * MainActivity, and starts the adapter's data load. onDestroyView undoes the bus and scroll
 * registrations. Ranking data arrives through onDataLoaded, tab changes through onTabSwitch, and a
 * bus event for a personal category opens RankingPersonalFragment with that category.
 */
package br.com.lordavan.android.cinequanon.fragments.ranking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.RankingAdapter;
import br.com.lordavan.android.cinequanon.enums.RankingTabType;
import br.com.lordavan.android.cinequanon.fragments.base.BaseTrackedFragment;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.interfaces.listeners.HeaderListener;
import br.com.lordavan.android.cinequanon.interfaces.listeners.RankingTabListener;
import br.com.lordavan.android.cinequanon.model.event.EventRankingPersonalCategoryView;
import br.com.lordavan.android.cinequanon.model.json.list.RatingsGlobalSummary;
import br.com.lordavan.android.cinequanon.model.json.list.RatingsPersonalSummary;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.profile.LoadingView;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.MetricsHelper;
import br.com.lordavan.commons.view.sticky.StickyListHeadersListView;
import br.com.lordavan.commons.view.sticky.WrapperView;

import com.androidquery.AQuery;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;

/**
 * Fragment a lista de classificao do usurio.
 */
public class RankingFragment extends BaseTrackedFragment implements HeaderListener, RankingTabListener {

	// ***************************************
	// Private attributes
	// ***************************************

	private RankingAdapter adapter;
	/**
	 * Created once in onCreate and handed to the adapter. Its height is set only after the list
	 * has been laid out.
	 */
	private LoadingView tabLoadingView;
	private StickyListHeadersListView list;
	/**
	 * Pixel height of the app header, used for the dummy header row, the sticky offset and the tab
	 * scroll position.
	 */
	private int headerHeight;

	// ***************************************
	// Public methods
	// ***************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.context = this.getContext();

		// The adapter belongs to the fragment instance rather than to its view, so onCreateView
		// reuses it each time the view is rebuilt.
		this.adapter = new RankingAdapter(this.context);
		this.adapter.setTabSwitchListener(this);

		this.tabLoadingView = new LoadingView(this.context);

		this.adapter.setLoadingView(this.tabLoadingView);

		// Stays false until the first onDataLoaded call.
		this.initialized = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        super.setCanPressBack(true);
        // Paired with the unregister call in onDestroyView, so @Subscribe methods receive events
        // only while the view exists.
        CinequanonContext.getInstance().bus.register(this);

		this.initViewElements(inflater, container);

        return this.view;

    }

    @Override
    public void onDestroyView () {

        super.onDestroyView();
		// Undoes the addScrollListener call made in initHeader.
		CinequanonContext.getInstance().bus.unregister(this);

		((MainActivity) this.getContext()).removeScrollListener(this);

    }

	@Override
	public void onTabSwitch (RankingTabType selectedTab) {

		// After changing the data source, showTabHeader moves the list so the tab row sits just
		// under the app header.
		this.adapter.changeDataSource(selectedTab, false);
		this.showTabHeader();

	}

	@Override
    public void onDataLoaded (RankingTabType tab, List<? extends Serializable> entries) {

        // initialized becomes true even when entries is null. Each tab expects its own summary
        // type; for example, GLOBAL with a personal summary would throw ClassCastException.
        if (entries != null) {
            switch (tab) {
                case GLOBAL:	this.adapter.addGlobalMovies((RatingsGlobalSummary) entries); break;
                case PERSONAL:	this.adapter.addPersonalMovies((RatingsPersonalSummary) entries); break;
            }
        }

        this.initialized = true;

    }

	@Override
    public void onHeaderClick () {

        // Position 0 is the dummy header, so a header click returns the list to its very top.
        this.list.setSelectionFromTop(0, 0);

    }

    @Subscribe
    public void onRankingPersonalCategoryView (EventRankingPersonalCategoryView event) {

        // The category is queued with sendData before the target fragment is displayed.
        this.sendData(RankingFragment.class, RankingPersonalFragment.class, event.category);
        FragmentUtil.display(this.getContext(), new RankingPersonalFragment(), true);

    }

    @Override
    public void onDataReceived (FragmentData fragmentData) {
        // do nothing
    }

    // ***************************************
    // Private methods
    // ***************************************

    private void initViewElements (LayoutInflater inflater, ViewGroup container) {

        this.view = inflater.inflate(R.layout.fragment_ranking, container, false);
        this.aquery = new AQuery(this.view);
        this.initHeader();

		this.adapter.clearMenus();

		// The float dimension is truncated to whole pixels, e.g. 56.7 becomes 56.
		this.headerHeight = (int) MetricsHelper.getDimension(this.context, R.dimen.header_height);
		// A blank first row as tall as the app header, so the real content starts headerHeight
		// pixels down, matching the sticky header offset set below.
		final WrapperView dummyHeader = new WrapperView(this.context);
		dummyHeader.update(new View(this.context), null, null, 0, false);
		dummyHeader.getItem().setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.headerHeight));

		this.list = (StickyListHeadersListView) this.aquery.id(R.id.list).getView();
		this.list.setHasSingleHeader(true);
		this.list.setStickyHeaderTopOffset(this.headerHeight);
		this.list.addHeaderView(dummyHeader);
		this.list.setAdapter(this.adapter);

		this.adapter.showLoadingMask();

		ListView listView = this.list.getWrappedList();
		AbsListView.OnScrollListener listener = this.list.getWrappedListListener();
		// Stores the wrapped list's own scroll listener under AQuery's scroll-listener tag, so
		// AQuery code that reads this tag can find it.
		listView.setTag(com.androidquery.util.Constants.TAG_SCROLL_LISTENER, listener);

		// Called after the adapter is attached and showing its loading mask.
		this.adapter.initData(this.getActivity());

		// Posting waits until the list is laid out so getHeight is real. For example, 1200 − 3 ×
		// 150 = 750 pixels for the loading view.
		listView.post(new Runnable() {

			@Override
			public void run () {

				RankingFragment.this.tabLoadingView.updateHeight(listView.getHeight() - RankingFragment.this.headerHeight * 3);

			}

		});

    }

    private void initHeader () {

        HeaderSpecification headerSpec;
        MainActivity activity;

        activity = (MainActivity) this.getContext();
        headerSpec = this.getDefaultHeaderSpec();
        headerSpec.setDisplayLogo(false);
        headerSpec.setTitle(R.string.ranking_header_title, R.drawable.icon_header_ranking);
        activity.setHeaderSpecification(headerSpec);
        // Removed again in onDestroyView.
        activity.addScrollListener(this);

    }

    private void showTabHeader () {

        // Stopping the scroll first keeps a running fling from moving the list after
        // repositioning. Position 1 is the first row after the dummy header, placed headerHeight
        // from the top.
        this.list.stopScroll();
        this.list.setSelectionFromTop(1, this.headerHeight);

    }

}
