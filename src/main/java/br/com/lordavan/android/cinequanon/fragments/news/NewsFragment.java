/*
 * Lists news items page by page in an endless list. Pull-to-refresh, the header refresh button and
 * a bus refresh event all lead to loadNews. loadNews resets page to 0, clears the list unless a
 * swipe refresh is running, and calls requestList after Constants.UI_DELAY; later pages come from
 * onScrollNext. requestList sets loadingNews and locks the adapter before the request, and its
 * callback appends results, advances page, tells the adapter whether more may follow, toggles the
 * empty view and clears the refresh state. Tapping an item marks it read and opens a
 * NewsDetailFragment with it.
 */
package br.com.lordavan.android.cinequanon.fragments.news;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.NewsListAdapter;
import br.com.lordavan.android.cinequanon.fragments.base.BaseTrackedFragment;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.SwipeRefreshHelper;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.HeaderListener;
import br.com.lordavan.android.cinequanon.model.event.EventRefreshFragment;
import br.com.lordavan.android.cinequanon.model.json.News;
import br.com.lordavan.android.cinequanon.model.json.list.NewsList;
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

public class NewsFragment extends BaseTrackedFragment implements HeaderListener, NewPageListener {

    private NewsListAdapter listAdapter;
    /**
     * Stops loadNews from starting a second first-page load while one is pending; set in
     * onBeforeExecute and cleared by clearRefresh.
     */
    private boolean loadingNews;
    /**
     * Index of the next page to request; it only advances when a non-empty page arrives.
     */
    private long page;

    private EndlessListView listView;
    private ProgressBar loading;
    private ViewGroup noData;
    private SwipeRefreshLayout swipeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        // The adapter is built in onCreate, so its entries outlive view rebuilds and onCreateView
        // can redisplay them without fetching again.
        this.initComponents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        super.setCanPressBack(true);

        // Registered on every view creation and unregistered in onDestroyView, so bus events only
        // reach a fragment whose views exist.
        CinequanonContext.getInstance().bus.register(this);

        this.initViewElements(inflater, container);

        if(!initialized) {
            this.loadNews();
            initialized = true;
        }
        else {
            this.loading.setVisibility(View.GONE);
            // On a rebuilt view the list state comes from the adapter: no entries shows the empty
            // view, and otherwise paging is re-enabled only when no request holds the adapter
            // lock.
            if(this.listAdapter.getCount() == 0) {
                this.noData.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
            }
            else {
                this.listView.setVisibility(View.VISIBLE);
                if(!this.listAdapter.isLocked())
                    this.listAdapter.notifyHasMore();
            }
        }

        return this.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CinequanonContext.getInstance().bus.unregister(this);

        MainActivity activity = (MainActivity)getContext();
        activity.removeScrollListener(this);
    }

    private void initComponents() {
        this.page = 0;
        this.initialized = false;

        this.listAdapter = new NewsListAdapter(this.context);
        this.listAdapter.setLoadingMode(LoadingMode.SCROLL_TO_BOTTOM);
        this.listAdapter.setStopPosition(StopPosition.REMAIN_UNCHANGED);
        this.listAdapter.setNewPageListener(this);
    }

    private void initViewElements(LayoutInflater inflater, ViewGroup container) {
        this.view = inflater.inflate(R.layout.fragment_news, container, false);

        this.initHeader();

        this.aquery = new AQuery(this.view);
        this.loading = aquery.id(R.id.loading).getProgressBar();
        this.listView = (EndlessListView)aquery.id(R.id.news_list).getListView();
        this.listView.setLoadingView(inflater.inflate(R.layout.listview_loading_footer, null));

        this.noData = (ViewGroup)aquery.id(R.id.no_data).getView();

        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceRefresh();
            }
        };
        this.swipeView = SwipeRefreshHelper.setupSwipe(this.context, this.aquery, R.id.news_list, R.id.swipe, listener);

        // The adapter is also the list scroll listener; with SCROLL_TO_BOTTOM mode and this
        // fragment as NewPageListener, reaching the bottom leads to onScrollNext.
        this.aquery.id(this.listView).adapter(this.listAdapter);
        this.aquery.id(this.listView).scrolled(this.listAdapter);

        this.initButtons();
    }

    private void initHeader() {
        MainActivity activity = (MainActivity)getContext();

        HeaderSpecification headerSpec = this.getDefaultHeaderSpec();
        headerSpec.setRightButtonType(HeaderButtonType.REFRESH_BUTTON);
        headerSpec.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceRefresh();
            }
        });
        headerSpec.setDisplayLogo(false);
        headerSpec.setTitle(R.string.news_header_title, R.drawable.icon_header_popcorn);
        activity.setHeaderSpecification(headerSpec);

        // Removed again in onDestroyView.
        activity.addScrollListener(this);
    }

    private void initButtons() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                News news = listAdapter.getItem(position);
                // The flag is set on the same object the adapter holds, and the model is handed
                // over before the detail fragment is shown.
                news.readed = true;
                sendData(NewsFragment.class, NewsDetailFragment.class, news);
                FragmentUtil.display(getContext(), new NewsDetailFragment(), true);
            }
        });
    }

    @Override
    public void onHeaderClick() {
        this.listView.setSelectionAfterHeaderView();
    }

    @Override
    public void onScrollNext() {
        this.requestList();
    }

    private void forceRefresh() {
        // The swipe spinner is only shown over existing entries; with an empty list, loadNews sees
        // no refresh running and shows the full-screen progress bar.
        if(this.listAdapter.getCount() > 0)
            this.swipeView.setRefreshing(true);

        this.loadNews();
    }

    private void clearRefresh() {
        if(this.swipeView != null && this.swipeView.isRefreshing())
            this.swipeView.setRefreshing(false);
        this.loadingNews = false;
    }

    private void loadNews() {
        // Warnings are cleared even when a load already in progress makes this call return early.
        CinequanonContext.clearNewsWarnings();

        if(this.loadingNews) return;

        this.page = 0;

        // During a swipe refresh the old entries stay visible; onAfterExecute clears them when the
        // response arrives.
        if(!this.swipeView.isRefreshing()) {
            this.noData.setVisibility(View.GONE);
            this.listView.setSelection(0);
            this.listAdapter.clearEntries();
            this.listView.setVisibility(View.GONE);
            this.loading.setVisibility(View.VISIBLE);
        }

        this.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestList();
            }
        }, Constants.UI_DELAY);
    }

    private void requestList() {
        AuthWebServiceAccessTask<NewsList> task = new AuthWebServiceAccessTask<>();
        task.setUrl(Constants.API_V1_URL + "news");
        task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
        task.addParameter("page", this.page);
        task.addParameter("global", 0);
        task.setTaskListener(new WebServiceAccessTaskListener<NewsList>() {
            @Override
            public void onBeforeExecute() {
                // The adapter lock is what onCreateView checks to tell whether a request is in
                // flight.
                loadingNews = true;
                listAdapter.lock();
            }

            @Override
            public NewsList doInBackground(HttpResponseResult result) throws Exception {
                if(CinequanonContext.checkHttpResult(getActivity(), result))
                    return JsonHelper.stringToModel(result.getResult(), NewsList.class);
                return null;
            }

            @Override
            public void onAfterExecute(NewsList result) {
                loading.setVisibility(View.GONE);

                // After a swipe refresh the old entries are dropped only now, just before the new
                // page is added.
                if(swipeView.isRefreshing()) {
                    listAdapter.clearEntries();
                    NotificationHelper.shortToast(context, R.string.msg_refresh_finish);
                }

                if(result != null && !result.isEmpty()) {
                    listAdapter.addEntriesToBottom(result);

                    // After the first page arrives, the newest item's date is saved and the list
                    // scrolls back to the top after 100 ms.
                    if(page == 0) {
                        saveLastNews();

                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(0);
                            }
                        }, 100);
                    }
                    page++;
                }

                // Example with a batch size of N: a page of N-1 items or none ends the list, while
                // exactly N keeps paging.
                if(result == null || result.isEmpty() || result.size() < Constants.QUERY_BATCH_SIZE)
                    listAdapter.notifyEndOfList();
                else
                    listAdapter.notifyHasMore();

                // page was already incremented for a non-empty result, so this branch means the
                // first request brought nothing and the adapter is empty; saveLastNews then passes
                // null.
                if(page == 0 && (result == null || result.size() < Constants.QUERY_BATCH_SIZE) && listAdapter.getCount() == 0) {
                    saveLastNews();

                    noData.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                else {
                    noData.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

                // Also resets loadingNews, which allows the next loadNews.
                clearRefresh();
            }

            @Override
            public void onError(Exception error) {
                loading.setVisibility(View.GONE);
                // A failed request stops paging, so scrolling no longer asks for more until the
                // next full load.
                listAdapter.notifyEndOfList();
                NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_news_list));
                clearRefresh();
            }
        });
        task.execute();
    }

    private void saveLastNews() {
        // null is passed when the list is empty.
        News news = null;
        if(this.listAdapter.getCount() > 0)
            news = this.listAdapter.getItem(0);
        CinequanonContext.saveLastNewsDate(context, news);
    }

    /**
     * Reloads from page 0 in the same way as a refresh request.
     */
    @Subscribe
    public void onRefreshData(EventRefreshFragment event) {
        this.loadNews();
    }

    @Override
    public void onDataReceived(FragmentData fragmentData) {}
}
