/*
 * Shows one user's profile as a sticky-header list: a user info header view, then tabbed content
 * (posts, wishlist, followers, following) served by UserProfileAdapter. onDataReceived sets the
 * user, getUserData fetches the profile, and updateData pushes it into the adapter and header. The
 * adapter reports loaded tab pages back through onDataLoaded, and checkListFooter then adds either
 * a spacer or a loading footer. Bus events from other screens adjust the loaded lists and
 * counters, and scroll callbacks drive paging and whether the activity header shows its logo.
 */
package br.com.lordavan.android.cinequanon.fragments.profile;

import br.com.lordavan.android.cinequanon.contract.Constants;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.UserProfileAdapter;
import br.com.lordavan.android.cinequanon.enums.UserProfileTabType;
import br.com.lordavan.android.cinequanon.fragments.PostFragment;
import br.com.lordavan.android.cinequanon.fragments.base.BaseTrackedFragment;
import br.com.lordavan.android.cinequanon.helper.ContextMenuHelper;
import br.com.lordavan.android.cinequanon.helper.FragmentUtil;
import br.com.lordavan.android.cinequanon.helper.header.HeaderButtonType;
import br.com.lordavan.android.cinequanon.helper.header.HeaderSpecification;
import br.com.lordavan.android.cinequanon.helper.task.AuthWebServiceAccessTask;
import br.com.lordavan.android.cinequanon.interfaces.listeners.HeaderListener;
import br.com.lordavan.android.cinequanon.interfaces.listeners.UserProfileTabListener;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.UserProfileData;
import br.com.lordavan.android.cinequanon.model.event.EventMovieView;
import br.com.lordavan.android.cinequanon.model.event.EventPostDelete;
import br.com.lordavan.android.cinequanon.model.event.EventPostView;
import br.com.lordavan.android.cinequanon.model.event.EventUserFriendToggle;
import br.com.lordavan.android.cinequanon.model.event.EventWishlistMovieAdded;
import br.com.lordavan.android.cinequanon.model.event.EventWishlistMovieRemoved;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.model.json.UserProfile;
import br.com.lordavan.android.cinequanon.model.profile.list.MoviesWishlist;
import br.com.lordavan.android.cinequanon.model.profile.list.Posts;
import br.com.lordavan.android.cinequanon.model.profile.list.UserNetworkFollower;
import br.com.lordavan.android.cinequanon.model.profile.list.UserNetworkFollowing;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.profile.HeaderUserView;
import br.com.lordavan.android.cinequanon.view.profile.LoadingView;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.MetricsHelper;
import br.com.lordavan.commons.helper.NotificationHelper;
import br.com.lordavan.commons.helper.ResourceHelper;
import br.com.lordavan.commons.http.connection.HttpResponseResult;
import br.com.lordavan.commons.http.connection.RequestType;
import br.com.lordavan.commons.http.task.WebServiceAccessTaskListener;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.view.sticky.StickyListHeadersListView;
import br.com.lordavan.commons.view.sticky.WrapperView;

import com.androidquery.AQuery;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;

public class UserProfileFragment extends BaseTrackedFragment implements HeaderListener, AbsListView.OnScrollListener, StickyListHeadersListView.OnStickyHeaderChangedListener, UserProfileTabListener {
  
  /**
   * The profile being shown, set by onDataReceived; updateData swaps in the logged user's own
   * identifier object when the IDs match.
   */
  private UserIdentifier userIdentifier;
  
  private HeaderUserView headerUserInfo;
  
  private StickyListHeadersListView list;
  
  private UserProfileAdapter adapter;
  
  /**
   * Pixel size of the header_height dimension, used both as the sticky header offset and as the
   * top offset when scrolling to the tab header.
   */
  private int headerHeight;
  
  /**
   * True while no tab header is pinned; onStickyHeaderChanged and onStickyHeaderCleared flip it,
   * and toggleHeaderInfo passes it to the activity.
   */
  private boolean displayHeaderLogo;
  
  /**
   * Null until a profile with a non-null email arrives; the header button, title and
   * toggleHeaderInfo all check it before use.
   */
  private UserProfile profileInfo;
  
  /**
   * Blank footer sized in checkListFooter so a short tab still fills the list and its header can
   * scroll to the top.
   */
  private WrapperView dummySpaceView;
  
  /**
   * Height of the wrapped ListView, measured in a posted runnable after layout, so it is zero
   * until then.
   */
  private int minTabHeight;
  
  /**
   * Scroll position saved by saveRestoreScroll before leaving for another screen and reapplied
   * when the view is rebuilt.
   */
  private int lastVisibleItem;
  
  private int lastPaddingTop;
  
  /**
   * Set by getUserData; picks the settings button over follow/unfollow, and gates every bus
   * handler that edits the loaded lists.
   */
  private boolean isLoggedUser;
  
  private View footerLoadingView;
  
  private LoadingView tabLoadingView;
  
  /**
   * Tracks whether footerLoadingView is attached, so toggleFooterView never adds it twice.
   */
  private boolean footerLoadingVisible;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
    // The adapter and loading view are built once per fragment, not per view, so loaded tabs
    // survive when onCreateView runs again.
    adapter = new UserProfileAdapter(context);
    adapter.setTabSwitchListener(this);
    tabLoadingView = new LoadingView(context);
    adapter.setLoadingView(tabLoadingView);
    displayHeaderLogo = true;
    // Stays false until the first onDataLoaded; until then profile fetches also build the header.
    initialized = false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    super.setCanPressBack(true);
    // Registered per view and unregistered in onDestroyView, so bus events only reach this
    // fragment while its view exists.
    CinequanonContext.getInstance().bus.register(this);
    initViewElements(inflater, container);
    return view;
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    CinequanonContext.getInstance().bus.unregister(this);
    MainActivity activity = (MainActivity) getContext();
    // Undoes the addScrollListener call made in initHeader.
    activity.removeScrollListener(this);
  }

  private void initViewElements(LayoutInflater inflater, ViewGroup container) {
    view = inflater.inflate(R.layout.fragment_user_profile, container, false);
    aquery = new AQuery(view);
    headerUserInfo = new HeaderUserView(context);
    adapter.clearMenus();
    dummySpaceView = new WrapperView(context);
    // The wrapped plain View gets its real height later, when checkListFooter sets its layout
    // params.
    dummySpaceView.update(new View(context), null, null, 0, false);
    footerLoadingView = inflater.inflate(R.layout.listview_loading_footer, null);
    headerHeight = (int) MetricsHelper.getDimension(context, R.dimen.header_height);
    list = (StickyListHeadersListView) aquery.id(R.id.list).getView();
    list.setHasSingleHeader(true);
    // Offsetting the pinned tab header by the app header height keeps it just below that header
    // rather than under it.
    list.setStickyHeaderTopOffset(headerHeight);
    list.addHeaderView(headerUserInfo);
    list.setAdapter(adapter);
    list.setOnStickyHeaderChangedListener(this);
    list.setOnScrollListener(this);
    // Loading state stays until profile and tab data arrive.
    adapter.showLoadingMask();
    footerLoadingVisible = false;
    final ListView listView = list.getWrappedList();
    AbsListView.OnScrollListener listener = list.getWrappedListListener();
    listView.setTag(R.id.wrapped_view_list_listener, listener);
    // Posting defers the read until after layout, when the list has a real height.
    listView.post(new Runnable() {
      
      @Override
      public void run() {
        minTabHeight = listView.getHeight();
        // Example: a 1200 px list with a 100 px header gives a 1000 px loading view.
        tabLoadingView.updateHeight(minTabHeight - (headerHeight * 2));
      }
    });
    // The fragment keeps profileInfo across view rebuilds, so a rebuilt view fills itself from it
    // without a new fetch and restores the saved scroll.
    if (profileInfo != null) {
      listView.postDelayed(new Runnable() {
        
        @Override
        public void run() {
          updateData(true);
          checkListFooter();
          saveRestoreScroll(false);
          toggleHeaderInfo();
        }
      }, 500);
    }
  }
  
  public void getUserData() {
    // Compares IDs of the shown user and the logged user; the result decides button and event
    // behaviour later.
    isLoggedUser = userIdentifier.getID().equals(CinequanonContext.getUserInstance().getUserIdentifier().getID());
    AuthWebServiceAccessTask<UserProfile> task = new AuthWebServiceAccessTask<UserProfile>();
    // Requests the shown user's profile, passing the viewer's ID as watcher_userID.
    task.setUrl(Constants.API_V1_URL + userIdentifier.getID() + "/profile");
    task.addParameter("watcher_userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
    task.setTaskListener(new WebServiceAccessTaskListener<UserProfile>() {
      
      @Override
      public void onAfterExecute(UserProfile result) {
        // A parsed profile with no email is handled the same as a failed request.
        if (result != null && result.email != null) {
          profileInfo = result;
          // The header is built only before the first tab load, so later refreshes (such as after
          // a wishlist add) keep the current header.
          updateData(!initialized);
        } else {
          showLoadError();
        }
      }
      
      @Override
      public UserProfile doInBackground(HttpResponseResult result) throws Exception {
        // Parsing runs only when checkHttpResult accepts the response; otherwise null falls
        // through to showLoadError.
        return (CinequanonContext.checkHttpResult(getActivity(), result)) 
            ? JsonHelper.stringToModel(result.getResult(), UserProfile.class)
            : null;
      }

      @Override
      public void onError(Exception error) {
        Log.e("UserProfileFragment", error.getMessage());
        showLoadError();
      }
    });
    task.execute();
  }
  
  private void showLoadError() {
    // Still builds the header and stops the tab spinner, so the screen is not left in its loading
    // state after the toast.
    NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_user_profile));
    initHeader();
    tabLoadingView.hideLoading();
  }
  
  /**
   * Updates the UI data
   */
  private void updateData(boolean buildHeader) {
    // Called from async callbacks and delayed runnables, so it does nothing once the fragment is
    // no longer added.
    if (isAdded()) {
      UserIdentifier logged = CinequanonContext.getUserInstance().getUserIdentifier();
      if (userIdentifier != null && logged != null && userIdentifier.getID().equals(logged.getID())) {
        userIdentifier = logged;
      }
      if (buildHeader) {
        initHeader();
      }
      // The adapter and header view receive the same identifier and profile.
      adapter.initData(getActivity(), userIdentifier, profileInfo);
      headerUserInfo.updateData(profileInfo, userIdentifier);
    }
  }
  
  private void initHeader() {
    // The spec is captured by the click listener and re-sent after each follow toggle.
    final HeaderSpecification headerSpec = getDefaultHeaderSpec();
    final MainActivity activity = (MainActivity) getContext();
    HeaderButtonType actionButton = getActionButton();
    if (actionButton != null) {
      headerSpec.setRightButtonType(getActionButton());
      headerSpec.setRightButtonListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // Reads profileInfo and isLoggedUser at click time, not when the header was built.
          if (profileInfo != null) {
            if (isLoggedUser) {
              // Hands the current profile to the settings screen before displaying it.
              sendData(UserProfileFragment.class, UserProfileSettingsFragment.class, profileInfo);
              FragmentUtil.display(getContext(), new UserProfileSettingsFragment(), true);
            } else  {
              // Flips the local following flag first so getActionButton then returns the opposite
              // button.
              profileInfo.following = !profileInfo.following;
              CinequanonContext.toggleFriendship(context, userIdentifier, profileInfo.following);
              headerSpec.setRightButtonType(getActionButton());
              ((MainActivity) getContext()).setHeaderSpecification(headerSpec);
            }
          }
        }
      });
    }
    headerSpec.setDisplayLogo(true);
    if (profileInfo != null) {
      headerSpec.setTitle(profileInfo.fullName);
    }
    activity.setHeaderSpecification(headerSpec);
    // Paired with removeScrollListener in onDestroyView.
    activity.addScrollListener(this);
  }
  
  private HeaderButtonType getActionButton() {
    // Example: own profile gives SETTINGS_BUTTON; another user already followed gives
    // UNFOLLOW_BUTTON, not followed gives FOLLOW_BUTTON; no profile yet gives null and no right
    // button.
    return (profileInfo != null && isLoggedUser) ? HeaderButtonType.SETTINGS_BUTTON 
        : (profileInfo != null && profileInfo.following) ? HeaderButtonType.UNFOLLOW_BUTTON 
            : (profileInfo != null && !profileInfo.following) ? HeaderButtonType.FOLLOW_BUTTON : null;
  }
  
  @Override
  public void onTabSwitch(UserProfileTabType selectedTab) {
    // When changeDataSource returns true both footers are removed; otherwise the footer is
    // recomputed for the selected tab's content.
    if (adapter.changeDataSource(selectedTab, false)) {
      toggleFooterView(false, false);
    } else {
      checkListFooter();
    }
    showTabHeader();
  }
  
  private void showTabHeader() {
    list.stopScroll();
    // Position 1 is the first row after the user info header, so the tab header lands just below
    // the app header.
    list.setSelectionFromTop(1, headerHeight);
  }
  
  /**
   * Appends loaded entries to the given tab
   */
  @Override
  public void onDataLoaded(UserProfileTabType tab, List<? extends Serializable> entries) {
    // Each cast assumes the entries list type matches its tab; a null list appends nothing but
    // still rechecks the footer.
    if (entries != null) {
      switch (tab) {
        case POSTS:
          adapter.addPostsToBottom((Posts) entries);
          break;
        case WISHLIST:
          adapter.addWishlistToBottom((MoviesWishlist) entries);
          break;
        case FOLLOWERS:
          adapter.addFollowersToBottom((UserNetworkFollower) entries);
          break;
        case FOLLOWING:
          adapter.addFollowingToBottom((UserNetworkFollowing) entries);
          break;
        default:
          break;
      }
    }
    checkListFooter();
    // From here on, checkListFooter scrolls to the tab header and profile refreshes skip
    // rebuilding the header.
    initialized = true;
  }
  
  private void checkListFooter() {
    int contentHeight = adapter.getContentHeight();
    // Only nonzero content shorter than the list gets a spacer; otherwise the loading footer shows
    // while the adapter is not at EOF.
    if (contentHeight > 0 && contentHeight < minTabHeight) {
      contentHeight += headerHeight + ((int) MetricsHelper.getDimension(context, R.dimen.profile_user_menu_height));
      // Example: list 1200, content 300, header 100, menu 80 gives 480, so the spacer is 720 px
      // tall.
      AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, minTabHeight - contentHeight);
      dummySpaceView.getItem().setLayoutParams(lp);
      toggleFooterView(false, true);
      if (initialized) {
        showTabHeader();
      }
    } else {
      boolean eof = adapter.isEOF();
      toggleFooterView(!eof, false);
    }
  }
  
  private void toggleFooterView(boolean showLoadingView, boolean showDummyView) {
    // The spacer is always detached first so it is never attached twice.
    list.removeFooterView(dummySpaceView);
    if (showDummyView) {
      footerLoadingVisible = false;
      // Spacer and loading footer are exclusive; showing the spacer drops the loading footer.
      list.removeFooterView(footerLoadingView);
      list.addFooterView(dummySpaceView);
    } else {
      if (showLoadingView) {
        if (!footerLoadingVisible) {
          list.addFooterView(footerLoadingView);
          footerLoadingVisible = true;
        }
      } else {
        list.removeFooterView(footerLoadingView);
        footerLoadingVisible = false;
      }
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // The header is updated only once scrolling stops.
    if (scrollState == SCROLL_STATE_IDLE) {
      toggleHeaderInfo();
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Asks for the next page when the last visible row index equals the adapter count plus the two
    // extra rows; e.g. 20 adapter rows, first visible 15 and 7 visible gives 15 + 7 - 2 = 20.
    if (firstVisibleItem + visibleItemCount - 2 == adapter.getCount()) {
      adapter.requestMoreData();
    }
  }

  @Override
  public void onStickyHeaderChanged(StickyListHeadersListView list, View header, int itemPosition, long headerId) {
    displayHeaderLogo = false;
  }

  @Override
  public void onStickyHeaderCleared(StickyListHeadersListView list, View header) {
    displayHeaderLogo = true;
  }
  
  private void toggleHeaderInfo() {
    // Nothing changes in the activity header before a profile has loaded.
    if (profileInfo != null) {
      MainActivity activity = (MainActivity) getContext();
      activity.toggleHeaderInfo(displayHeaderLogo, true);
    }
  }
  
  @Override
  public void onHeaderClick() {
    // Jumps to the very top, where no tab header is pinned, so the logo flag is reset to match.
    list.setSelectionFromTop(0, 0);
    displayHeaderLogo = true;
    toggleHeaderInfo();
  }
  
  private void saveRestoreScroll(boolean savePosition) {
    ListView listView = list.getWrappedList();
    if (savePosition) {
      lastVisibleItem = listView.getFirstVisiblePosition();
      View v = listView.getChildAt(0);
      // Stores the first child's offset relative to the list padding; e.g. top 40 with padding 10
      // saves 30, restored by setSelectionFromTop.
      lastPaddingTop = (v != null) ? v.getTop() - listView.getPaddingTop() : 0;
    } else {
      listView.setSelectionFromTop(lastVisibleItem, lastPaddingTop);
    }
  }
  
  @SuppressWarnings("unused")
  @Subscribe
  public void onPostView(EventPostView event) {
    // Saves the scroll position before leaving, for restoring when this view is rebuilt.
    saveRestoreScroll(true);
    sendData(UserProfileFragment.class, PostFragment.class, event.postID);
    FragmentUtil.display(getContext(), new PostFragment(), true);
  }
  
  @SuppressWarnings("unused")
  @Subscribe
  public void onMovieView(EventMovieView event) {
    saveRestoreScroll(true);
    // Movie actions get opposite flags depending on whether this is the viewer's own profile.
    ContextMenuHelper.showMovieActions(getContext(), event.movieSearch, !isLoggedUser, isLoggedUser);
  }
  
  @SuppressWarnings("unused")
  @Subscribe
  public void onWishlistMovieAddedEvent(EventWishlistMovieAdded event) {
    // Only the viewer's own wishlist changes, so only then is the whole profile fetched again.
    if (isLoggedUser) {
      getUserData();
    }
  }
  
  @SuppressWarnings("unused")
  @Subscribe
  public void onPostDeleteEvent(final EventPostDelete event) {
    if (isLoggedUser) {
      // Timelines only delete while on screen, so a delete chosen on this profile is sent here.
      AuthWebServiceAccessTask<String> task = new AuthWebServiceAccessTask<String>();
      // POST to the post's delete endpoint with the post ID and the logged user's ID.
      task.setUrl(Constants.API_V1_URL + event.post.postID + "/delete");
      task.setRequestType(RequestType.POST);
      task.addParameter("postID", event.post.postID);
      task.addParameter("userID", CinequanonContext.getUserInstance().getUserIdentifier().getID());
      task.setTaskListener(new WebServiceAccessTaskListener<String>() {

        @Override
        public String doInBackground(HttpResponseResult result) throws Exception {
          return CinequanonContext.checkHttpResult(getActivity(), result) ? result.getResult() : null;
        }

        @Override
        public void onAfterExecute(String result) {
          // A response rejected by checkHttpResult comes back null and shows the same toast as an
          // exception.
          if (result != null) {
            removeDeletedPost(event.post);
          } else {
            onError(null);
          }
        }

        @Override
        public void onError(Exception error) {
          NotificationHelper.longToast(context, ResourceHelper.getStr(context, R.string.alert_error_post_delete));
        }
      });
      task.execute();
    }
  }

  private void removeDeletedPost(Post post) {
    if (isLoggedUser) {
      // Decrements moviesCount by one and drops the post from the adapter; the footer is rechecked
      // since the list may now be shorter than the screen.
      profileInfo.moviesCount--;
      adapter.removePost(post.postID);
      checkListFooter();
    }
  }
  
  @SuppressWarnings("unused")
  @Subscribe
  public void onWishlistMovieRemovedEvent(EventWishlistMovieRemoved event) {
    if (isLoggedUser) {
      // Same pattern as post removal, for the wishlist count and list.
      profileInfo.wishlistCount--;
      adapter.removeWishlist(event.movieID);
      checkListFooter();
    }
  }
  
  @SuppressWarnings("unused")
  @Subscribe
  public void onUserToggleEvent(EventUserFriendToggle event) {
    // Exactly one counter moves by one: on the viewer's own profile followingCount, on another
    // user's profile followersCount; e.g. following someone from their profile adds 1 to
    // followersCount.
    int followingSum = 0;
    int followerCount = 0;
    if (!event.following) {
      if (isLoggedUser) {
        followingSum = -1;
      } else {
        followerCount = -1;
      }
    } else {
      if (isLoggedUser) {
        followingSum = 1;
      } else {
        followerCount = 1;
      }
    }
    if (followingSum != 0) {
      profileInfo.followingCount += followingSum;
    } else if (followerCount != 0) {
      profileInfo.followersCount += followerCount;
    }
    // The adapter updates the matching user row with the new following state.
    adapter.toggleFollowing(event.userID, event.following, isLoggedUser);
  }
  
  @Override
  public void onDataReceived(FragmentData fragmentData) {
    // Assumes the incoming data is a UserProfileData.
    UserProfileData data = (UserProfileData) fragmentData.data;
    final UserIdentifier userIdentifier = data.getUserIdentifier();
    final Post post = data.getPost();
    // An identifier wins over a post: it schedules a profile fetch after 500 ms, and the post
    // branch runs only when no identifier is given.
    if (userIdentifier != null) {
      this.userIdentifier = userIdentifier;
      view.postDelayed(new Runnable() {
        
        @Override
        public void run() {
          getUserData();     
        }
      }, 500);
    } else if (post != null) {
      // A post handed in without a user identifier was deleted by PostFragment, so it only
      // leaves this profile.
      view.post(new Runnable() {
        
        @Override
        public void run() {
          removeDeletedPost(post);
        }
      });
    }
  }

}
