/*
 * Base for timeline screens that load posts from the server in pages into an endless list, with
 * pull-to-refresh, a header refresh button and an empty state. loadPosts resets paging and
 * schedules the subclass's requestTimeline, which runs a task whose shared listener fills the
 * adapter. That listener records the paging date from the last non-sponsored post and tells the
 * adapter whether more pages exist. Scrolling to the bottom calls onScrollNext, which requests the
 * next page with that date. The active flag limits bus-driven navigation and deletes to the time a
 * view exists.
 */
package br.com.lordavan.android.cinequanon.fragments.timeline;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.TimelineAdapter;
import br.com.lordavan.android.cinequanon.enums.PostType;
import br.com.lordavan.android.cinequanon.fragments.PostCommentsFragment;
import br.com.lordavan.android.cinequanon.fragments.PostLikesFragment;
import br.com.lordavan.android.cinequanon.fragments.base.BaseTrackedFragment;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.SwipeRefreshHelper;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.HeaderListener;
import br.com.lordavan.android.cinequanon.model.event.EventMenuToggle;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.model.json.list.Posts;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.view.list.EndlessListView;
import br.com.lordavan.commons.view.list.NewPageListener;
import br.com.lordavan.commons.view.list.config.LoadingMode;
import br.com.lordavan.commons.view.list.config.StopPosition;

import com.androidquery.AQuery;

import java.util.Date;

public abstract class TimelineFragment extends BaseTrackedFragment implements HeaderListener, NewPageListener {

	protected TimelineAdapter listAdapter;
	protected EndlessListView listView;
	protected ProgressBar loading;
	protected TextView noPostsButton;
    protected SwipeRefreshLayout swipeView;
    protected ViewGroup noPosts;
	protected WebServiceAccessTaskListener<Posts> timelineTaskListener;
	/**
	 * Last-update date of the oldest non-sponsored post loaded so far. Null means the next
	 * response is a first page. It is sent as the page parameter through getPostLowestDate.
	 */
	private Date lowestDate;
	/**
	 * True only between initViewElements and onDestroyView.
	 */
	protected boolean active;
	/**
	 * Set by loadPosts and by the task just before it runs, and cleared in clearRefresh. While
	 * true, loadPosts does nothing.
	 */
	protected boolean loadingPosts;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// context must be set first, because initComponents passes it to the adapter.
		this.context = getContext();

		initComponents();
        // Registration lasts until onDestroy, so the subclasses' Subscribe methods keep receiving
        // events while the view is destroyed and recreated.
        CinequanonContext.getInstance().bus.register(this);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        CinequanonContext.getInstance().bus.unregister(this);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        super.setCanPressBack(false);

		initViewElements(inflater, container);

		return this.view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Undoes the addScrollListener call made in initHeader. The host must be a MainActivity or
		// the cast throws.
		MainActivity activity = (MainActivity) getContext();
		activity.removeScrollListener(this);
		this.active = false;
	}
	
	private void initComponents() {
		// Only onCreate resets this. A view recreated for the same instance therefore keeps its
		// adapter and skips the reload in initData.
		this.initialized = false;

        this.listAdapter = new TimelineAdapter(this.context);
        this.listAdapter.setLoadingMode(LoadingMode.SCROLL_TO_BOTTOM);
        this.listAdapter.setStopPosition(StopPosition.REMAIN_UNCHANGED);
        // With this listener set, the adapter's new-page callback lands in onScrollNext.
        this.listAdapter.setNewPageListener(this);

        this.timelineTaskListener = new WebServiceAccessTaskListener<Posts>() {

			@Override
			public void onBeforeExecute() {
				// Setting the flag here means a page load started from onScrollNext, which
				// bypasses loadPosts, still blocks a full reload until it finishes.
				loadingPosts = true;
                // initData checks this lock before re-enabling paging on a recreated view.
                listAdapter.lock();
			}
			
			@Override
			public Posts doInBackground(HttpResponseResult httpResponseResult) throws Exception {
				// A response rejected by checkHttpResult yields null, which onAfterExecute treats
				// like an empty page.
				return CinequanonContext.checkHttpResult(getActivity(), httpResponseResult) ?
                        JsonHelper.stringToModel(httpResponseResult.getResult(), Posts.class) : null;
			}
			
			@Override
			public void onAfterExecute(Posts result) {
				loading.setVisibility(View.GONE);

                // A pull-to-refresh keeps the old entries on screen until the first page arrives
                // and replaces them only now. The other reload path clears them in loadPosts.
                if (swipeView.isRefreshing() && (lowestDate == null)) {
                    listAdapter.clearEntries();
                    NotificationHelper.shortToast(context, R.string.msg_refresh_finish);
                }

                if ((result != null) && (! result.isEmpty())) {
                    listAdapter.addEntriesToBottom(result);

                    // lowestDate is still null only for a first page. In that case the list jumps
                    // back to the top once, 100 ms later, through the view's queue.
                    if (lowestDate == null) {
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(0);
                            }
                        }, 100);
                    }

                    // The paging date comes from the last non-sponsored post
                    for (int i = result.size() - 1; i >= 0; i--) {
                        Post p = result.get(i);
                        // Example: for posts [A, B, S] with S sponsored, S is skipped and
                        // lowestDate becomes B.lastUpdate. A page of only sponsored posts leaves
                        // lowestDate unchanged.
                        if (PostType.valueOf(p.type) != PostType.SPONSORED) {
                            lowestDate = p.lastUpdate;
                            break;
                        }
                    }

                }

                // A full page holds 12 posts
                if ((result != null) && (!result.isEmpty()) && (result.size() >= Constants.QUERY_BATCH_SIZE)) {
                    listAdapter.notifyHasMore();
                } else {
                    listAdapter.notifyEndOfList();
                }

                // The empty state appears only when a first page came back short or null and the
                // adapter holds nothing. A first page of only sponsored posts still leaves the
                // count above zero, so the list is shown.
                if ((lowestDate == null) && ((result == null)|| result.size() < Constants.QUERY_BATCH_SIZE) && (listAdapter.getCount() == 0)) {
                    removeBG();
                    noPosts.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noPosts.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

				// Every success path reaches this call, so the swipe spinner stops and loadPosts
				// is allowed again.
				clearRefresh();
			}
			
			@Override
			public void onError(Exception exception) {
				loading.setVisibility(View.GONE);

                // On failure, entries already loaded stay visible; only an empty adapter falls
                // back to the empty state.
                if (listAdapter.getCount() == 0) {
                    noPosts.setVisibility(View.VISIBLE);
                }

                // Reports end of list to the adapter, as a short page does.
                listAdapter.notifyEndOfList();

				NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_timeline));

				clearRefresh();
			}
		};
	}

    protected void removeBG() {
        // Clears the swipe container's background resource. The subclasses call this before
        // showing their empty state.
        this.aquery.id(R.id.swipe).getView().setBackgroundResource(0);
    }

	private void initViewElements(LayoutInflater inflater, ViewGroup container) {
		// These flags are reset for each new view, so a load left pending when the previous view
		// was destroyed does not block the new one.
		this.active = true;
		this.loadingPosts = false;
		this.view = inflater.inflate(R.layout.fragment_timeline, container, false);

		// initHeader runs before aquery is rebuilt and uses only the activity, not the new view.
		initHeader();
		
		this.aquery = new AQuery(this.view);

		this.loading = this.aquery.id(R.id.loading).getProgressBar();
		this.listView = (EndlessListView) this.aquery.id(R.id.feed_list).getListView();
		this.listView.setLoadingView(inflater.inflate(R.layout.listview_loading_footer, null));
		this.noPostsButton = this.aquery.id(R.id.no_posts_button).getTextView();
        this.noPostsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventMenuToggle event = new EventMenuToggle();
                event.forceClose = false;
                // Posts a menu toggle on the shared bus with forceClose false.
                CinequanonContext.getInstance().bus.post(event);
            }
        });

        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceRefresh();
            }
        };

        this.swipeView = SwipeRefreshHelper.setupSwipe(this.context, this.aquery, R.id.feed_list, R.id.swipe, listener);

		this.aquery.id(this.listView).adapter(this.listAdapter);
		this.aquery.id(this.listView).scrolled(this.listAdapter);
	}

    protected void initData() {
        // First creation starts a full load. A recreated view shows the kept entries without any
        // request.
        if (! this.initialized) {
            loadPosts();

        } else {
            this.loading.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);

            if (! listAdapter.isLocked()) {
                this.listAdapter.notifyHasMore();
            }
        }
    }

	private void initHeader() {
		MainActivity activity = (MainActivity) getContext();

		HeaderSpecification headerSpecification = getDefaultHeaderSpec();
		initLeftButtonHeader(headerSpecification);

		headerSpecification.setRightButtonType(HeaderButtonType.REFRESH_BUTTON);
        headerSpecification.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceRefresh();
            }
        });
		headerSpecification.setDisplayLogo(true);

		activity.setHeaderSpecification(headerSpecification);
		activity.addScrollListener(this);
	}

    protected void initLeftButtonHeader(HeaderSpecification headerSpecification) { }
	
    @Override
    public void onHeaderClick() {
    	this.listView.setSelectionAfterHeaderView();
    }

    @Override
    public void onDataReceived(FragmentData fragmentData) {
        // No data is expected at this moment.
    }

    @Override
    public void onScrollNext() {
        // This goes straight to requestTimeline, skipping loadPosts, so lowestDate is kept and the
        // next page starts after the oldest non-sponsored post.
        this.requestTimeline();
    }

    protected void forceRefresh() {
        // The swipe spinner is shown only over an existing list. With zero entries, loadPosts
        // takes its clearing path and shows the loading bar instead.
        if (this.listAdapter.getCount() > 0) {
            this.swipeView.setRefreshing(true);
        }

        loadPosts();
    }

    protected void clearRefresh() {
        // This check guards against a swipeView that initViewElements has not yet set.
        if ((this.swipeView != null) && (this.swipeView.isRefreshing())) {
            this.swipeView.setRefreshing(false);
        }

        this.loadingPosts = false;
    }

    protected abstract void requestTimeline();

    protected void loadPosts() {
        // Calls made while a load is pending are dropped, not queued.
        if (! this.loadingPosts) {
            this.loadingPosts = true;
            // Resetting the date makes the next response a first page, which onAfterExecute uses
            // to rebuild the list and scroll to the top.
            this.lowestDate = null;

            // During a pull-to-refresh the old entries stay on screen. Every other reload clears
            // them at once and shows the loading bar.
            if (! this.swipeView.isRefreshing()) {
                this.listView.setSelection(0);
                this.listView.setVisibility(View.GONE);
                this.noPosts.setVisibility(View.GONE);
                this.listAdapter.clearEntries();
                this.loading.setVisibility(View.VISIBLE);
            }

            // The request starts only after Constants.UI_DELAY, through the view's message queue.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestTimeline();
                }
            }, Constants.UI_DELAY);
        }
    }

    protected String getPostLowestDate() {
        // Until a page has set lowestDate, the page parameter is an empty string.
        String date = "";

        if (this.lowestDate != null) {
            date = DateHelper.withDefault().format(this.lowestDate, "yyyy-MM-dd'T'HH:mm:ssZ");
        }

        return date;
    }
	
    protected void viewPostComments(Post post) {
    	// The call is dropped when no view exists, since bus events can arrive at that time.
    	if (this.active) {
            // The post is handed over through sendData before the target fragment is displayed.
            sendData(TimelineFragment.class, PostCommentsFragment.class, post);
            FragmentUtil.display(getContext(), new PostCommentsFragment(), true);
    	}
    }
    
    protected void viewPostLikes(Post post) {
    	if (this.active) {
            sendData(TimelineFragment.class, PostLikesFragment.class, post);
            FragmentUtil.display(getContext(), new PostLikesFragment(), true);
    	}
    }

    /**
     * The dialog cannot be cancelled and is dismissed on both success and error. The post leaves
     * the list only when the server accepted the delete.
     */
    protected void deletePost(final Post post) {
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setCancelable(false);
        dialog.setMessage(ResourceHelper.getStr(this.context, R.string.msg_deleting));
        dialog.setIndeterminate(true);
        dialog.show();

        AuthWebServiceAccessTask<String> authWebServiceAccessTask = new AuthWebServiceAccessTask<>();
        authWebServiceAccessTask.setUrl(Constants.API_V1_URL + post.postID + "/delete");
        authWebServiceAccessTask.setRequestType(RequestType.POST);
        authWebServiceAccessTask.addParameter("postID", post.postID);
        authWebServiceAccessTask.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
        authWebServiceAccessTask.setTaskListener(new WebServiceAccessTaskListener<String>() {

            @Override
            public String doInBackground(HttpResponseResult httpResponseResult) throws Exception {
                return CinequanonContext.checkHttpResult(getActivity(), httpResponseResult) ?
                        httpResponseResult.getResult() : null;
            }

            @Override
            public void onAfterExecute(String result) {
                // A response rejected by checkHttpResult is handled like a failed request. The
                // return keeps the dialog from being dismissed twice.
                if (result == null) {
                    onError(null);
                    return;
                }
                dialog.dismiss();

                listAdapter.remove(post);
            }

            @Override
            public void onError(Exception exception) {
                dialog.dismiss();
                NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_post_delete));
            }

        });
        authWebServiceAccessTask.execute();
    }

    protected void getNewPost(String postID) {
        AuthWebServiceAccessTask<Post> authWebServiceAccessTask = new AuthWebServiceAccessTask<>();
        authWebServiceAccessTask.setUrl(Constants.API_V1_URL + postID + "/info");
        authWebServiceAccessTask.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
        authWebServiceAccessTask.setTaskListener(new WebServiceAccessTaskListener<Post>() {

            @Override
            public Post doInBackground(HttpResponseResult httpResponseResult) throws Exception {
                return CinequanonContext.checkHttpResult(getActivity(), httpResponseResult) ?
                        JsonHelper.stringToModel(httpResponseResult.getResult(), Post.class) : null;
            }

            @Override
            public void onAfterExecute(Post result) {
                if (result != null) {
                    // The new post goes to the top without touching lowestDate. The loading bar
                    // and empty state are hidden in case the list was empty. A null result changes
                    // nothing on screen.
                    listAdapter.addEntriesToTop(result);
                    loading.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    noPosts.setVisibility(View.GONE);
                    NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_success_new_post));
                }
            }

            @Override
            public void onError(Exception exception) {
                NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_timeline));
            }

        });
        authWebServiceAccessTask.execute();
    }

}
