/*
 * Shows the signed-in user's notifications in an endless list fetched page by page from the web
 * service. It also offers pull-to-refresh, a header options sheet to reload or clear the list, and
 * bus events that open a post or force a reload. onCreate builds the adapter and sheet once per
 * instance. onCreateView inflates the layout, registers on the bus, and either starts the first
 * load or restores visibility from what the adapter already holds. loadNotifications resets the
 * page counter and defers requestList, whose listener appends each page, advances the counter and
 * marks the list as ended or having more; the loadingNotifications flag blocks a second full
 * reload while one is in flight.
 */
package br.com.lordavan.android.cinequanon.fragments;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.NotificationListAdapter;
import br.com.lordavan.android.cinequanon.fragments.base.BaseTrackedFragment;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.SwipeRefreshHelper;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.HeaderListener;
import br.com.lordavan.android.cinequanon.model.event.EventNotificationRead;
import br.com.lordavan.android.cinequanon.model.event.EventPostView;
import br.com.lordavan.android.cinequanon.model.event.EventRefreshFragment;
import br.com.lordavan.android.cinequanon.model.json.GenericResponse;
import br.com.lordavan.android.cinequanon.model.json.list.NotificationList;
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
import com.cocosw.bottomsheet.BottomSheet;
import com.squareup.otto.Subscribe;

public class NotificationFragment extends BaseTrackedFragment implements HeaderListener, NewPageListener  {

    /**
     * Each instance keeps its own sheet, so the header button acts on the fragment that shows it.
     */
    private BottomSheet optionsMenu;

    private EndlessListView listView;

    private ProgressBar loading;

    private SwipeRefreshLayout swipeView;

    private ViewGroup noData;

    private NotificationListAdapter listAdapter;

    /**
     * Set in onBeforeExecute of both requests and cleared by clearRefresh or the clear task's
     * callbacks; loadNotifications returns early while it is true, but onScrollNext calls
     * requestList directly and is not held back by it.
     */
    private boolean loadingNotifications;

    /**
     * Zero-based index of the next page to request; reset to 0 by each full reload or clear and
     * incremented only after a non-empty page arrives, so an empty reply leaves the same index for
     * the next request.
     */
    private long page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initComponents, because the adapter is constructed with
        // super.context.
        super.context = getContext();

        this.initComponents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        super.setCanPressBack(true);

        // Registered on each onCreateView and unregistered in onDestroyView, so the @Subscribe
        // methods only receive events while the view exists.
        CinequanonContext.getInstance().bus.register(this);

        // Set the main layout and header
        this.initViewElements(inflater, container);

        // Handle the actions
        if (!super.initialized) {
            // The adapter lives as long as the fragment, not its view, so a fragment whose view is
            // rebuilt shows the rows it already holds instead of fetching again; notifyHasMore is
            // skipped while the adapter is locked, which onBeforeExecute of each page request
            // does.
            this.loadNotifications();
            super.initialized = true;
        } else {
            this.loading.setVisibility(View.GONE);
            if (this.listAdapter.getCount() == 0) {
                this.noData.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
            } else {
                this.listView.setVisibility(View.VISIBLE);
                if (!this.listAdapter.isLocked()) {
                    this.listAdapter.notifyHasMore();
                }
            }
        }

        return super.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        CinequanonContext.getInstance().bus.unregister(this);

        // Undoes the addScrollListener call in initHeader; the cast requires the host to be
        // MainActivity.
        MainActivity activity = (MainActivity) this.getContext();
        activity.removeScrollListener(this);
    }

    /**
     * Runs once per fragment instance from onCreate, so page, the adapter and its entries survive
     * view recreation.
     */
    private void initComponents() {
        this.page = 0;
        super.initialized = false;

        this.listAdapter = new NotificationListAdapter(super.context);
        // With this fragment as NewPageListener, reaching the bottom of the list calls
        // onScrollNext, which requests the current page.
        this.listAdapter.setLoadingMode(LoadingMode.SCROLL_TO_BOTTOM);
        this.listAdapter.setStopPosition(StopPosition.REMAIN_UNCHANGED);
        this.listAdapter.setNewPageListener(this);

        this.initMenu();
    }

    private void initMenu() {
        BottomSheet.Builder builder = new BottomSheet.Builder(this.getActivity())
                .title(R.string.search_actions_header_title)
                .grid()
                .numColumns(2)
                .sheet(R.layout.menu_action_notifications)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int opt) {
                        // opt is the id of the tapped item from menu_action_notifications, matched
                        // against the ids in handleMenuItemClick.
                        handleMenuItemClick(opt);
                    }
                });

        this.optionsMenu = builder.build();
    }

    private void initViewElements(LayoutInflater inflater, ViewGroup container) {
        super.view = inflater.inflate(R.layout.fragment_notifications, container, false);
        this.initHeader(inflater);

        super.aquery = new AQuery(super.view);

        this.loading = super.aquery.id(R.id.loading).getProgressBar();
        this.listView = (EndlessListView) super.aquery.id(R.id.notification_list).getListView();
        // Footer row that EndlessListView shows while a further page is loading.
        this.listView.setLoadingView(inflater.inflate(R.layout.listview_loading_footer, null));

        this.noData = (ViewGroup) super.aquery.id(R.id.no_data).getView();

        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceRefresh();
            }
        };

        // A pull gesture calls forceRefresh; the returned layout is kept so the load callbacks can
        // read and reset its refreshing state.
        this.swipeView = SwipeRefreshHelper.setupSwipe(super.context, super.aquery, R.id.notification_list, R.id.swipe, listener);

        // The adapter also receives the list's scroll events, which its SCROLL_TO_BOTTOM mode
        // relies on.
        super.aquery.id(this.listView).adapter(this.listAdapter);
        super.aquery.id(this.listView).scrolled(this.listAdapter);
    }

    private void initHeader(LayoutInflater inflater) {
        MainActivity activity = (MainActivity) this.getContext();

        HeaderSpecification headerSpec = this.getDefaultHeaderSpec();
        headerSpec.setRightButtonType(HeaderButtonType.OPTIONS_BUTTON);
        // The listener reads optionsMenu when clicked, so it opens the sheet built in initMenu for
        // this instance.
        headerSpec.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationFragment.this.optionsMenu.show();
            }
        });
        headerSpec.setDisplayLogo(false);
        headerSpec.setTitle(R.string.notifications_header_title, R.drawable.icon_header_notification);

        activity.setHeaderSpecification(headerSpec);

        // Paired with removeScrollListener in onDestroyView; header taps arrive through
        // onHeaderClick.
        activity.addScrollListener(this);
    }

    /**
     * Refresh reloads from page 0; delete sends the clear request only when the list holds
     * entries, so an empty list makes no call. Only refresh returns true, and the caller ignores
     * the result.
     */
    private boolean handleMenuItemClick(int itemID) {
        boolean handled = false;

        switch (itemID) {
            case R.id.menu_notification_item_refresh:
                this.loadNotifications();
                handled = true;
                break;
            case R.id.menu_notification_item_delete:
                if (this.listAdapter.getCount() > 0) {
                    this.clearList();
                }
                break;
        }

        return handled;
    }

    /**
     * Posts EventNotificationRead for other bus subscribers, then cancels every status-bar
     * notification this app has posted; it runs at the start of each full load.
     */
    private void clearNotificationWarnings() {
        EventNotificationRead event = new EventNotificationRead();

        CinequanonContext.getInstance().bus.post(event);

        NotificationManager nMgr = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    @Override
    public void onHeaderClick() {
        // Scrolls the list back to its first row after any header view.
        this.listView.setSelectionAfterHeaderView();
    }

    @Override
    public void onScrollNext() {
        // The page value is already one past the last page received, because onAfterExecute
        // increments it after adding rows.
        this.requestList();
    }

    protected void forceRefresh() {
        // Turning the spinner on makes loadNotifications skip emptying the list, so the old rows
        // stay visible until onAfterExecute clears them when the new page arrives.
        if (this.listAdapter.getCount() > 0) {
            this.swipeView.setRefreshing(true);
        }

        this.loadNotifications();
    }

    protected void clearRefresh() {
        // swipeView is null until initViewElements has run; resetting the flag also lets the next
        // loadNotifications go ahead.
        if (this.swipeView != null && this.swipeView.isRefreshing()) {
            this.swipeView.setRefreshing(false);
        }

        this.loadingNotifications = false;
    }

    private void loadNotifications() {
        // Called before the guard, so even a reload that is skipped because one is in flight still
        // clears the warnings.
        clearNotificationWarnings();

        if (this.loadingNotifications) {
            return;
        }

        this.page = 0;

        // A reload without the swipe spinner empties the adapter and shows the full-screen
        // progress bar at once; during a swipe refresh the rows stay and are cleared later in
        // onAfterExecute.
        if (!this.swipeView.isRefreshing()) {
            this.noData.setVisibility(View.GONE);
            this.listView.setSelection(0);
            this.listAdapter.clearEntries();
            this.listView.setVisibility(View.GONE);
            this.loading.setVisibility(View.VISIBLE);
        }

        // requestList is queued on the view's message queue after Constants.UI_DELAY instead of
        // running inline.
        super.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestList();
            }
        }, Constants.UI_DELAY);
    }

    private void requestList() {
        String userID = CinequanonContext.getUserInstance().getUserIdentifier().getID();

        AuthWebServiceAccessTask<NotificationList> task = new AuthWebServiceAccessTask<NotificationList>();
        // The page index is sent as a request parameter, so the server decides which slice of the
        // user's notifications to return.
        task.setUrl(Constants.API_V1_URL + userID + "/notificationlist");
        task.addParameter("page", this.page);
        task.setTaskListener(new WebServiceAccessTaskListener<NotificationList>() {
            @Override
            public void onBeforeExecute() {
                NotificationFragment.this.loadingNotifications = true;
                NotificationFragment.this.listAdapter.lock();
            }

            @Override
            public NotificationList doInBackground(HttpResponseResult httpResponseResult) throws Exception {
                // Returns null when checkHttpResult rejects the response; onAfterExecute treats
                // null like an empty page and ends the list.
                return CinequanonContext.checkHttpResult(getActivity(), httpResponseResult)?
                        JsonHelper.stringToModel(httpResponseResult.getResult(), NotificationList.class): null;
            }

            @Override
            public void onAfterExecute(NotificationList notifications) {
                NotificationFragment.this.loading.setVisibility(View.GONE);

                // During a swipe refresh the old rows are dropped only now, just before the fresh
                // rows are added, and a toast reports that the refresh finished.
                if (NotificationFragment.this.swipeView.isRefreshing()) {
                    NotificationFragment.this.listAdapter.clearEntries();
                    NotificationHelper.shortToast(NotificationFragment.this.context, R.string.msg_refresh_finish);
                }

                if (notifications != null && !notifications.isEmpty()) {
                    NotificationFragment.this.listAdapter.addEntriesToBottom(notifications);

                    // Only the first page scrolls the list back to the top, 100 ms later, after
                    // the adapter has taken the new rows.
                    if (NotificationFragment.this.page == 0) {
                        NotificationFragment.this.view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NotificationFragment.this.listView.setSelection(0);
                            }
                        }, 100);
                    }

                    // Advanced only when rows arrived, so a failed or empty reply repeats the same
                    // page next time.
                    ++NotificationFragment.this.page;
                }

                // A page shorter than QUERY_BATCH_SIZE is taken as the last one; if the batch size
                // were 20, a page of 20 keeps scrolling enabled and a page of 7 ends the list.
                if (notifications == null || notifications.isEmpty() || (notifications.size() < Constants.QUERY_BATCH_SIZE)) {
                    NotificationFragment.this.listAdapter.notifyEndOfList();
                } else {
                    NotificationFragment.this.listAdapter.notifyHasMore();
                }

                // page can still be 0 here only if nothing was added on a first-page load, so an
                // empty adapter then shows the no-data view; later pages always keep the list
                // visible.
                if (NotificationFragment.this.page == 0 && (notifications == null || notifications.size() < Constants.QUERY_BATCH_SIZE) && NotificationFragment.this.listAdapter.getCount() == 0) {
                    NotificationFragment.this.noData.setVisibility(View.VISIBLE);
                    NotificationFragment.this.listView.setVisibility(View.GONE);
                } else {
                    NotificationFragment.this.noData.setVisibility(View.GONE);
                    NotificationFragment.this.listView.setVisibility(View.VISIBLE);
                }

                // Stops the swipe spinner and clears loadingNotifications, whether or not rows
                // arrived.
                NotificationFragment.this.clearRefresh();
            }

            @Override
            public void onError(Exception e) {
                NotificationFragment.this.loading.setVisibility(View.GONE);
                // Ending the list stops scrolling from firing more requests after a failure; page
                // is unchanged, so a later reload starts over cleanly.
                NotificationFragment.this.listAdapter.notifyEndOfList();
                NotificationFragment.this.clearRefresh();

                NotificationHelper.longToast(NotificationFragment.this.context, ResourceHelper.getStr(NotificationFragment.this.context, R.string.alert_error_notification_list));
            }
        });

        task.execute();
    }

    private void clearList() {
        String userID = CinequanonContext.getUserInstance().getUserIdentifier().getID();

        AuthWebServiceAccessTask<GenericResponse> task = new AuthWebServiceAccessTask<GenericResponse>();
        task.setUrl(Constants.API_V1_URL + userID + "/notificationClear");
        task.setTaskListener(new WebServiceAccessTaskListener<GenericResponse>() {
            @Override
            public void onBeforeExecute() {
                // Blocks loadNotifications while the clear runs and resets page; the adapter keeps
                // its rows until the server confirms, so a failure can simply show them again.
                NotificationFragment.this.loadingNotifications = true;

                NotificationFragment.this.page = 0;
                NotificationFragment.this.noData.setVisibility(View.GONE);
                NotificationFragment.this.listView.setVisibility(View.GONE);
                NotificationFragment.this.loading.setVisibility(View.VISIBLE);
            }

            @Override
            public GenericResponse doInBackground(HttpResponseResult httpResponseResult) throws Exception {
                return CinequanonContext.checkHttpResult(getActivity(), httpResponseResult)?
                        JsonHelper.stringToModel(httpResponseResult.getResult(), GenericResponse.class): null;
            }

            @Override
            public void onAfterExecute(GenericResponse response) {
                NotificationFragment.this.loadingNotifications = false;

                // Success empties the adapter and shows the no-data view, with the list still
                // hidden; a failed or unreadable reply restores the old rows and shows an error
                // toast.
                if (response != null && response.success) {
                    NotificationFragment.this.listView.setSelection(0);
                    NotificationFragment.this.listAdapter.clearEntries();

                    NotificationFragment.this.loading.setVisibility(View.GONE);
                    NotificationFragment.this.noData.setVisibility(View.VISIBLE);
                } else {
                    NotificationFragment.this.loadingNotifications = false;
                    NotificationFragment.this.loading.setVisibility(View.GONE);
                    NotificationFragment.this.listView.setVisibility(View.VISIBLE);

                    NotificationHelper.longToast(NotificationFragment.this.context, ResourceHelper.getStr(NotificationFragment.this.context, R.string.alert_error_notification_clear));
                }
            }

            @Override
            public void onError(Exception e) {
                // Same recovery as a rejected response: the list reappears with its old rows and
                // the user sees the clear-failure message.
                NotificationFragment.this.loadingNotifications = false;
                NotificationFragment.this.loading.setVisibility(View.GONE);
                NotificationFragment.this.listView.setVisibility(View.VISIBLE);

                NotificationHelper.longToast(NotificationFragment.this.context, ResourceHelper.getStr(NotificationFragment.this.context, R.string.alert_error_notification_clear));
            }
        });

        task.execute();
    }

    @Subscribe
    public void onPostView(EventPostView event) {
        // Hands the post id to PostFragment through sendData, keyed by sender and receiver
        // classes, before the new fragment is displayed.
        this.sendData(NotificationFragment.class, PostFragment.class, event.postID);

        FragmentUtil.display(this.getContext(), new PostFragment(), true);
    }

    @Subscribe
    public void onRefreshData(EventRefreshFragment event) {
        // Any EventRefreshFragment on the bus triggers a full reload, subject to the same
        // in-flight guard as the menu and swipe paths.
        this.loadNotifications();
    }

    /**
     * This screen takes no data from other fragments.
     */
    @Override
    public void onDataReceived(FragmentData fragmentData) {
        // Do nothing
    }

}
