/*
 * Feeds a sticky-header list that shows either the global movie ranking or the user's personal
 * ranking by category, with a loading state while data is fetched. initData and changeDataSource
 * pick a tab and either show the rows already held or switch to LOADING and ask RankingDataRequest
 * for data. addGlobalMovies and addPersonalMovies append the results and, if that tab is awaited,
 * bring it on screen. selectedTab, lastSelectedTab and nextSelectedTab track what is shown, where
 * to return after a loading mask, and which tab is awaited. Row 0 is always an explanatory text or
 * the loading view, so data rows are offset by one.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.enums.RankingTabType;
import br.com.lordavan.android.cinequanon.fragments.ranking.RankingDataRequest;
import br.com.lordavan.android.cinequanon.interfaces.RankingItemInterface;
import br.com.lordavan.android.cinequanon.interfaces.listeners.RankingTabListener;
import br.com.lordavan.android.cinequanon.model.json.RatingGlobalSumaryMovie;
import br.com.lordavan.android.cinequanon.model.json.RatingPersonalSumary;
import br.com.lordavan.android.cinequanon.model.json.list.RatingsGlobalSummary;
import br.com.lordavan.android.cinequanon.model.json.list.RatingsPersonalSummary;
import br.com.lordavan.android.cinequanon.view.profile.LoadingView;
import br.com.lordavan.android.cinequanon.view.ranking.HeaderMenuView;
import br.com.lordavan.android.cinequanon.view.ranking.NoMoviesView;
import br.com.lordavan.android.cinequanon.view.ranking.RankingGlobalMovieView;
import br.com.lordavan.android.cinequanon.view.ranking.RankingPersonalCategoryView;
import br.com.lordavan.android.cinequanon.view.ranking.RankingTextObsView;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.view.sticky.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    /**
     * Tab currently drawn. While it is null, getCount is 0 and the list is empty.
     */
    private RankingTabType selectedTab;
    /**
     * Tab to go back to. It is never LOADING, because it is only copied from selectedTab when
     * selectedTab is not LOADING. initData uses it, or GLOBAL if it is null.
     */
    private RankingTabType lastSelectedTab;
    /**
     * Tab awaited while LOADING is shown. updateTabData does not clear it, so later pages for that
     * tab refresh the list again.
     */
    private RankingTabType nextSelectedTab;
    private List<RatingGlobalSumaryMovie> globalRankingMovies;
    private RatingsPersonalSummary personalRankingMovies;
    private RankingTabListener tabListener;
    private RankingDataRequest dataRequestHelper;
    private LoadingView loadingView;
    /**
     * True while globalRankingMovies holds only the blank placeholder entry, which getView draws
     * as a NoMoviesView.
     */
    private boolean hasNoGlobalData;
    private boolean hasNoPersonalData;

    /**
     * Every header view created by getHeaderView, kept so that tab changes can re-render all of
     * them. clearMenus empties it.
     */
    public List<HeaderMenuView> menus;

    public RankingAdapter(Context context) {
        this.context = context;
        this.globalRankingMovies = new ArrayList<>();
        this.personalRankingMovies = new RatingsPersonalSummary();
        this.menus = new ArrayList<>();
    }

    /**
     * Remembers the current tab, unless it is LOADING, so initData can return to it after the mask.
     */
    public void showLoadingMask() {
        if (this.selectedTab != RankingTabType.LOADING) {
            this.lastSelectedTab = this.selectedTab;
        }
        // Clearing the awaited tab stops data that arrives during the mask from switching away
        // from LOADING.
        this.nextSelectedTab = null;
        this.selectedTab = RankingTabType.LOADING;
        super.notifyDataSetChanged();
    }

    public void initData(FragmentActivity context) {
        // The helper is built once and takes the listener set at that moment, so
        // setTabSwitchListener must be called before the first initData.
        if (this.dataRequestHelper == null) {
            this.dataRequestHelper = new RankingDataRequest(context);
            this.dataRequestHelper.setDataLoadListener(this.tabListener);
        }

        // On first use, lastSelectedTab is null and GLOBAL is chosen. With no global rows yet,
        // that leads to LOADING and a request.
        this.changeDataSource(
                this.lastSelectedTab != null ?
                        this.lastSelectedTab : RankingTabType.GLOBAL,
                true
        );
    }

    /**
     * Returns whether a request was started. With tryRestoreData true and rows already held, the
     * tab is shown at once and nothing is fetched. Otherwise LOADING is shown, the tab becomes the
     * awaited one, and its data is requested.
     */
    public boolean changeDataSource(RankingTabType tab, boolean tryRestoreData) {
        boolean isRequesting = false;
        boolean tabHasData = this.existsDataForTab(tab);

        // Skipping LOADING keeps the return target on a real tab when the user switches during a
        // mask.
        if (this.selectedTab != RankingTabType.LOADING) {
            this.lastSelectedTab = this.selectedTab;
        }

        if (tryRestoreData && tabHasData) {
            this.selectedTab = tab;
            this.nextSelectedTab = null;
        } else {
            this.nextSelectedTab = tab;
            this.selectedTab = RankingTabType.LOADING;
        }

        super.notifyDataSetChanged();

        // The header menus mark the requested tab as chosen even while the rows still show
        // LOADING.
        for (HeaderMenuView m : this.menus) {
            m.renderMenu(tab);
        }

        // A refresh (tryRestoreData false) fetches even when rows already exist.
        if (!tryRestoreData || !tabHasData) {
            isRequesting = this.requestData(tab, true);
        }

        return isRequesting;
    }

    public void clearMenus() {
        this.menus.clear();
    }

    /**
     * Does nothing and returns false before initData or for a null tab. If the tab already has
     * rows, or the helper refuses the request, the tab is shown at once. A refresh therefore keeps
     * the old rows visible, and a refused request leaves an empty tab with just its text row
     * instead of LOADING.
     */
    private boolean requestData(RankingTabType tab, boolean checkExistsData) {
        boolean isRequesting = false;

        if (this.dataRequestHelper != null && tab != null) {
            boolean tabHasData = false;

            if (checkExistsData) {
                tabHasData = this.existsDataForTab(tab);
            }

            isRequesting = this.dataRequestHelper.requestData(tab);

            if (tabHasData || !isRequesting) {
                if (tab != this.selectedTab) {
                    this.selectedTab = tab;
                    super.notifyDataSetChanged();
                }
            }
        }

        return isRequesting;
    }

    /**
     * A placeholder entry counts as data, so a tab already known to be empty is restored with its
     * empty-state row and no new request. LOADING and any other tab give false.
     */
    private boolean existsDataForTab(RankingTabType tab) {
        boolean exists = false;

        switch (tab) {
            case GLOBAL:
                exists = !this.globalRankingMovies.isEmpty();
                break;
            case PERSONAL:
                exists = !this.personalRankingMovies.isEmpty();
                break;

            default: /* nothing to do */
                break;
        }
        return exists;
    }

    public void setTabSwitchListener(RankingTabListener listener) {
        this.tabListener = listener;
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public int getCount() {
        // Header row plus entries: 5 global movies give 6 rows, and LOADING gives the single
        // loading row.
        int size = 0;

        if (this.selectedTab != null) {
            switch (this.selectedTab) {
                case GLOBAL: size = this.globalRankingMovies.size() + 1; break;
                case PERSONAL: size = this.personalRankingMovies.size() + 1; break;
                case LOADING: size = 1; break;
                default: break;
            }
        }

        return size;
    }

    @Override
    public RankingItemInterface getItem(int position) {
        // The index here is the list index, not the row, so callers subtract the text row first.
        // Returns null outside GLOBAL and PERSONAL.
        RankingItemInterface obj = null;

        if (this.selectedTab != null) {
            switch (this.selectedTab) {
                case GLOBAL: obj = this.globalRankingMovies.get(position); break;
                case PERSONAL: obj = this.personalRankingMovies.get(position); break;
                default: break;
            }
        }

        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        RankingItemInterface item = null;

        // Row 0 has no entry and gets LOADING's ordinal. Row 3 takes the view type of entry 2.
        if (position > 0) {
            item = this.getItem(position - 1);
        }

        return item != null ? item.getViewType() : RankingTabType.LOADING.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return RankingTabType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;

        if (this.selectedTab != null) {
            if (position == 0) {
                if (this.selectedTab == RankingTabType.LOADING) {
                    // The LoadingView given to setLoadingView serves as row 0 every time, so it
                    // must be set before LOADING is shown.
                    v = this.loadingView;
                } else {
                    RankingTextObsView obsView;

                    // A recycled loading view cannot act as the text row, so a new text view is
                    // created in its place.
                    if (convertView == null || convertView instanceof LoadingView) {
                        obsView = new RankingTextObsView(this.context);
                    } else {
                        obsView = (RankingTextObsView) convertView;
                    }

                    // The text below the header depends only on the tab: GLOBAL gets the global
                    // note, and PERSONAL gets the personal one.
                    int obsTextId = this.selectedTab == RankingTabType.GLOBAL ?
                            R.string.ranking_global_obs :
                            R.string.ranking_personal_obs;

                    obsView.updateData(ResourceHelper.getStr(this.context, obsTextId));
                    v = obsView;
                }
            } else {
                switch (this.selectedTab) {
                    case GLOBAL:
                        if (!this.hasNoGlobalData) {
                            // Row n shows entry n-1 because row 0 is the text row.
                            RatingGlobalSumaryMovie movie =
                                    this.globalRankingMovies.get(position - 1);

                            RankingGlobalMovieView globalMovieView;

                            // Neither the header text view nor the empty-state view is reused as a
                            // movie row.
                            if (!(convertView instanceof RankingGlobalMovieView)) {
                                globalMovieView = new RankingGlobalMovieView(this.context);
                            } else {
                                globalMovieView = (RankingGlobalMovieView) convertView;
                            }

                            globalMovieView.setParent(parent);
                            globalMovieView.setPosition(position);
                            globalMovieView.updateData(movie);
                            v = globalMovieView;
                        }
                        else {
                            // The empty-state view is built with true for the global ranking and
                            // false for the personal one.
                            NoMoviesView noMoviesView = (NoMoviesView) convertView;
                            if (noMoviesView == null) {
                                noMoviesView = new NoMoviesView(this.context, true);
                            }
                            v = noMoviesView;
                        }
                        break;

                    case PERSONAL:
                        if (!this.hasNoPersonalData) {
                            RatingPersonalSumary rating =
                                    this.personalRankingMovies.get(position - 1);

                            RankingPersonalCategoryView personalCategoryView;

                            if (!(convertView instanceof RankingPersonalCategoryView)) {
                                personalCategoryView = new RankingPersonalCategoryView(this.context);
                            } else {
                                personalCategoryView = (RankingPersonalCategoryView) convertView;
                            }

                            personalCategoryView.updateData(rating);
                            v = personalCategoryView;
                        }
                        else {
                            NoMoviesView noMoviesView = (NoMoviesView) convertView;
                            if (noMoviesView == null) {
                                noMoviesView = new NoMoviesView(this.context, false);
                            }
                            v = noMoviesView;
                        }
                        break;

                    default: break;
                }
            }
        }

        return v;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A new header view gets the tab listener and joins menus. A recycled one is only
        // re-rendered for the current tab.
        HeaderMenuView menu = (HeaderMenuView) convertView;

        if (menu == null) {
            menu = new HeaderMenuView(this.context);
            menu.setTabListener(this.tabListener);
            this.menus.add(menu);
        }

        menu.renderMenu(this.selectedTab);
        return menu;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row has header id 0, so one sticky header, the tab menu, sits over the whole list.
        return 0;
    }

    /**
     * A non-empty page first drops the placeholder and then appends. An empty page adds one blank
     * placeholder only when nothing is held, giving 2 rows (text and empty-state view); if rows
     * are already held, it changes nothing. Example: an empty first page followed by 3 movies
     * leaves 3 entries and getCount 4.
     */
    public void addGlobalMovies(RatingsGlobalSummary entries) {
        if (!entries.isEmpty()) {
            if (this.hasNoGlobalData) {
                this.globalRankingMovies.clear();
                this.hasNoGlobalData = false;
            }

            this.globalRankingMovies.addAll(entries);
        }
        else {
            if (this.globalRankingMovies.isEmpty()) {
                RatingGlobalSumaryMovie fakeMovie = new RatingGlobalSumaryMovie();
                this.globalRankingMovies.add(fakeMovie);
                this.hasNoGlobalData = true;
            }
        }

        // Only the awaited tab is brought on screen. Data for any other tab is just stored for a
        // later restore.
        if (this.nextSelectedTab == RankingTabType.GLOBAL) {
            this.updateTabData();
        }
    }

    /**
     * Follows the same placeholder and append rules as addGlobalMovies, for personal categories.
     */
    public void addPersonalMovies(RatingsPersonalSummary entries) {
        if (!entries.isEmpty()) {
            if (this.hasNoPersonalData) {
                this.personalRankingMovies.clear();
                this.hasNoPersonalData = false;
            }

            this.personalRankingMovies.addAll(entries);
        }
        else {
            if (this.personalRankingMovies.isEmpty()) {
                RatingPersonalSumary fakeCategory = new RatingPersonalSumary();
                this.personalRankingMovies.add(fakeCategory);
                this.hasNoPersonalData = true;
            }
        }

        if (this.nextSelectedTab == RankingTabType.PERSONAL) {
            this.updateTabData();
        }
    }

    /**
     * Shows the awaited tab and re-renders every header menu to match. Does nothing when no tab is
     * awaited.
     */
    private void updateTabData() {
        if (this.nextSelectedTab != null) {
            this.selectedTab = this.nextSelectedTab;

            for (HeaderMenuView m : this.menus) {
                m.renderMenu(this.selectedTab);
            }

            super.notifyDataSetChanged();
        }
    }
}
