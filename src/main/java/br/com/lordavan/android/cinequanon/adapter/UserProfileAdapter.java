/*
 * Drives a sticky-header profile list with four content tabs (posts, wishlist, followers,
 * following) and a LOADING pseudo-tab that shows a single loading row. selectedTab chooses which
 * backing list getCount, getItem and getView read. nextSelectedTab holds a tab whose data has been
 * requested, and the add...ToBottom methods switch to it through updateTabData once a page
 * arrives. Fetching is handed to a UserProfileDataRequest created in initData, so tab requests do
 * nothing until initData has run. An empty result is stored as one placeholder item marked by a
 * hasNo...Data flag, so the tab renders a "no data" view instead of showing as empty.
 */
package br.com.lordavan.android.cinequanon.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.enums.UserProfileTabType;
import br.com.lordavan.android.cinequanon.fragments.profile.UserProfileDataRequest;
import br.com.lordavan.android.cinequanon.interfaces.ProfileItemInterface;
import br.com.lordavan.android.cinequanon.interfaces.listeners.UserProfileTabListener;
import br.com.lordavan.android.cinequanon.model.UserIdentifier;
import br.com.lordavan.android.cinequanon.model.json.User;
import br.com.lordavan.android.cinequanon.model.json.UserProfile;
import br.com.lordavan.android.cinequanon.model.profile.MovieWishlist;
import br.com.lordavan.android.cinequanon.model.profile.Post;
import br.com.lordavan.android.cinequanon.model.profile.UserFollower;
import br.com.lordavan.android.cinequanon.model.profile.UserFollowing;
import br.com.lordavan.android.cinequanon.model.profile.list.MoviesWishlist;
import br.com.lordavan.android.cinequanon.model.profile.list.Posts;
import br.com.lordavan.android.cinequanon.model.profile.list.UserNetworkFollower;
import br.com.lordavan.android.cinequanon.model.profile.list.UserNetworkFollowing;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.WishlistMovieView;
import br.com.lordavan.android.cinequanon.view.profile.HeaderMenuView;
import br.com.lordavan.android.cinequanon.view.profile.LoadingView;
import br.com.lordavan.android.cinequanon.view.profile.NoMoviesView;
import br.com.lordavan.android.cinequanon.view.profile.NoUsersView;
import br.com.lordavan.android.cinequanon.view.profile.PostSmallView;
import br.com.lordavan.android.cinequanon.view.profile.UserFriendView;
import br.com.lordavan.commons.helper.MetricsHelper;
import br.com.lordavan.commons.view.sticky.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserProfileAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
	private Context								context;
	private List<Post>							posts;
	private List<MovieWishlist>					wishlist;
	private List<UserFollower>					followers;
	private List<UserFollowing>					following;

	private String								userFullName;
	private UserProfileTabType					selectedTab;
	/**
	 * Tab that was shown before the loading mask went up; initData reopens it.
	 */
	private UserProfileTabType					lastSelectedTab;
	/**
	 * Tab waiting for its data; a page arriving for this tab makes it the selected one.
	 */
	private UserProfileTabType					nextSelectedTab;
	private UserProfileTabListener				tabListener;
	private UserProfileDataRequest				dataRequestHelper;
	private LoadingView							loadingView;
	/**
	 * Filled by getHeaderView with every header created, so tab and profile changes can re-render
	 * all of them.
	 */
	public	 List<HeaderMenuView>				menus;

	private UserProfile							profileInfo;

	/**
	 * Each flag means that list holds one placeholder item and no real entries.
	 */
	private boolean								hasNoPostData;
	private boolean								hasNoWishlistData;
	private boolean								hasNoFollowersData;
	private boolean								hasNoFollowingData;
	/**
	 * True when the profile shown is not the logged-in user's own.
	 */
	private boolean								hideFriendshipButtons;

	public UserProfileAdapter(Context context)
	{
		this.context = context;
		this.posts = new ArrayList<Post>();
		this.wishlist = new ArrayList<MovieWishlist>();
		this.followers = new ArrayList<UserFollower>();
		this.following = new ArrayList<UserFollowing>();
		this.menus = new ArrayList<HeaderMenuView>();
	}

	/**
	 * Clearing nextSelectedTab means an incoming page will not switch away from the mask; the list
	 * stays on LOADING until a tab is chosen again.
	 */
	public void showLoadingMask()
	{
		this.lastSelectedTab = this.selectedTab;
		this.nextSelectedTab = null;
		this.selectedTab = UserProfileTabType.LOADING;
		super.notifyDataSetChanged();
	}

	public void initData(FragmentActivity context, UserIdentifier userIdentifier, UserProfile profileInfo)
	{
		if (this.dataRequestHelper == null)
		{
			this.dataRequestHelper = new UserProfileDataRequest(context, userIdentifier);
			this.dataRequestHelper.setDataLoadListener(this.tabListener);
		}

		// Compares the profile's ID with the logged-in user's ID.
		this.hideFriendshipButtons = !userIdentifier.getID().equals(CinequanonContext.getUserInstance().getUserIdentifier().getID());
		this.userFullName = userIdentifier.getFullName();
		this.profileInfo = profileInfo;

		// The first time through, lastSelectedTab is null, so POSTS opens. tryRestoreData is true,
		// so a tab that already holds items is shown without a new request.
		this.changeDataSource(this.lastSelectedTab != null ? this.lastSelectedTab : UserProfileTabType.POSTS, true);
		this.updateMenus();
	}

	/**
	 * When tryRestoreData is set and the tab already has items, the tab is shown at once.
	 * Otherwise the list shows LOADING and records the tab as pending, then asks for data. Returns
	 * whether the helper reports that a request started. Example: choosing WISHLIST while the
	 * wishlist is empty sets selectedTab to LOADING, sets nextSelectedTab to WISHLIST and calls
	 * requestData.
	 */
	public boolean changeDataSource(UserProfileTabType tab, boolean tryRestoreData)
	{
		boolean isRequesting = false;
		final boolean tabHasData = this.existsDataForTab(tab);

		// Keeps LOADING from being recorded as the last tab, so restoring never lands back on the
		// mask.
		if (this.selectedTab != UserProfileTabType.LOADING)
		{
			this.lastSelectedTab = this.selectedTab;
		}

		if (tryRestoreData && tabHasData)
		{
			this.selectedTab = tab;
			this.nextSelectedTab = null;
		} else
		{
			this.nextSelectedTab = tab;
			this.selectedTab = UserProfileTabType.LOADING;
		}

		// Schedules view rendering
		super.notifyDataSetChanged();

		// Updates the menu panel buttons visual status
		for (HeaderMenuView m : this.menus)
		{
			m.renderMenu(tab);
		}

		// After the data is rendered, get some more data for posterior rendering
		if (!tryRestoreData || !tabHasData)
		{
			// This runs only when the tab was put on LOADING. requestData switches to the tab
			// right away if it already has items or if no request starts, since no page would then
			// arrive to trigger updateTabData.
			isRequesting = this.requestData(tab, true);
		}

		return isRequesting;
	}

	public void clearMenus()
	{
		this.menus.clear();
	}

	/**
	 * Returns false without asking anything when the helper has not been created or tab is null.
	 * If the tab already had items (only checked when checkExistsData is set) or the helper did
	 * not start a request, the tab becomes selected directly.
	 */
	private boolean requestData(UserProfileTabType tab, boolean checkExistsData)
	{
		boolean isRequesting = false;
		if (this.dataRequestHelper != null && tab != null)
		{
			boolean tabHasData = false;

			if (checkExistsData)
			{
				tabHasData = this.existsDataForTab(tab);
			}

			isRequesting = this.dataRequestHelper.requestData(tab);
			if (tabHasData || !isRequesting)
			{
				if (tab != this.selectedTab)
				{
					this.selectedTab = tab;
					super.notifyDataSetChanged();
				}
			}
		}
		return isRequesting;
	}

	/**
	 * A placeholder counts as data, because it keeps the list non-empty. LOADING matches no case
	 * and yields false.
	 */
	private boolean existsDataForTab(UserProfileTabType tab)
	{
		boolean exists = false;
		switch (tab)
		{
			case POSTS:
				exists = !this.posts.isEmpty();
				break;
			case WISHLIST:
				exists = !this.wishlist.isEmpty();
				break;
			case FOLLOWERS:
				exists = !this.followers.isEmpty();
				break;
			case FOLLOWING:
				exists = !this.following.isEmpty();
				break;
		}
		return exists;
	}

	/**
	 * Fetches the next page for the current tab. The existing-data check is skipped, so the tab
	 * stays selected while the request is in progress.
	 */
	public void requestMoreData()
	{
		if (this.selectedTab != UserProfileTabType.LOADING)
		{
			this.requestData(this.selectedTab, false);
		}
	}

	public void setTabSwitchListener(UserProfileTabListener listener)
	{
		this.tabListener = listener;
	}

	public void setLoadingView(LoadingView loadingView)
	{
		this.loadingView = loadingView;
	}

	/**
	 * Every row of a tab is assumed to be the same height. The dimension resource is resolved and
	 * multiplied by getCount; for example, a 90 px movie row and 4 posts give 360. LOADING leaves
	 * rowHeight at 0, so the result is 0.
	 */
	public int getContentHeight()
	{
		int height = 0;
		if (this.selectedTab != null)
		{
			int rowHeight = 0;
			switch (this.selectedTab)
			{
				case POSTS:
					rowHeight = this.hasNoPostData ? R.dimen.profile_no_data_row_height : R.dimen.profile_movie_row_height;
					break;
				case WISHLIST:
					rowHeight = this.hasNoWishlistData ? R.dimen.profile_no_data_row_height : R.dimen.profile_movie_row_height;
					break;
				case FOLLOWERS:
					rowHeight = this.hasNoFollowersData ? R.dimen.profile_no_data_row_height : R.dimen.profile_user_row_height;
					break;
				case FOLLOWING:
					rowHeight = this.hasNoFollowingData ? R.dimen.profile_no_data_row_height : R.dimen.profile_user_row_height;
					break;
			}
			if (rowHeight > 0)
			{
				rowHeight = (int) MetricsHelper.getDimension(this.context, rowHeight);
				height = rowHeight * this.getCount();
			}
		}
		return height;
	}

	/**
	 * LOADING reports one row, which getView fills with the loading view; with no tab selected the
	 * count is 0.
	 */
	@Override
	public int getCount()
	{
		int size = 0;
		if (this.selectedTab != null)
		{
			switch (this.selectedTab)
			{
				case POSTS:
					size = this.posts.size();
					break;
				case WISHLIST:
					size = this.wishlist.size();
					break;
				case FOLLOWERS:
					size = this.followers.size();
					break;
				case FOLLOWING:
					size = this.following.size();
					break;
				case LOADING:
					size = 1;
					break;
			}
		}
		return size;
	}

	/**
	 * Returns null for LOADING and when no tab is selected.
	 */
	@Override
	public ProfileItemInterface getItem(final int position)
	{
		ProfileItemInterface obj = null;
		if (this.selectedTab != null)
		{
			switch (this.selectedTab)
			{
				case POSTS:
					obj = this.posts.get(position);
					break;
				case WISHLIST:
					obj = this.wishlist.get(position);
					break;
				case FOLLOWERS:
					obj = this.followers.get(position);
					break;
				case FOLLOWING:
					obj = this.following.get(position);
					break;
			}
		}
		return obj;
	}

	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		ProfileItemInterface item = this.getItem(position);
		// A null item is how the loading row is recognised. Item view types share the range given
		// by getViewTypeCount, which is the number of tab enum constants.
		return (item != null) ? item.getViewType() : UserProfileTabType.LOADING.ordinal();
	}

	@Override
	public int getViewTypeCount()
	{
		return UserProfileTabType.values().length;
	}

	/**
	 * convertView is cast to the row class of the current tab, which relies on getItemViewType
	 * handing back only recycled views of the same kind. When a tab's no-data flag is set, the
	 * placeholder item is ignored and a no-data view is shown.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		View v = null;
		if (this.selectedTab != null)
		{
			switch (this.selectedTab)
			{
				case POSTS:

					if (!this.hasNoPostData)
					{
						Post s = this.posts.get(position);
						PostSmallView sv = (PostSmallView) convertView;

						if (sv == null)
						{
							sv = new PostSmallView(this.context);
						}

						sv.setParent(parent);
						sv.setPosition(position);
						sv.updateData(s);
						v = sv;
					} else
					{
						NoMoviesView nd = (NoMoviesView) convertView;

						if (nd == null)
						{
							// The same NoMoviesView class serves the empty posts tab and the empty
							// wishlist tab.
							nd = new NoMoviesView(this.context, this.userFullName);
						}
						v = nd;
					}

					break;
				case WISHLIST:
					if (!this.hasNoWishlistData)
					{
						MovieWishlist m = this.wishlist.get(position);
						WishlistMovieView mv = (WishlistMovieView) convertView;

						if (mv == null)
						{
							mv = new WishlistMovieView(this.context);
						}

						mv.setParent(parent);
						mv.setPosition(position);
						mv.updateData(m);

						v = mv;
					} else
					{
						NoMoviesView nd = (NoMoviesView) convertView;

						if (nd == null)
						{
							nd = new NoMoviesView(this.context, this.userFullName);
						}
						v = nd;
					}
					break;
				case FOLLOWERS:
				case FOLLOWING:
					// FOLLOWERS and FOLLOWING share this branch; selectedTab picks both the flag
					// to check and the list to read.
					if ((this.selectedTab == UserProfileTabType.FOLLOWERS && !this.hasNoFollowersData)
						|| (this.selectedTab == UserProfileTabType.FOLLOWING && !this.hasNoFollowingData))
					{
						UserFriendView um = (UserFriendView) convertView;

						if (um == null)
						{
							um = new UserFriendView(this.context);
						}

						User u = ((this.selectedTab == UserProfileTabType.FOLLOWERS) ? this.followers.get(position) : this.following.get(position));

						um.setParent(parent);
						um.setPosition(position);
						um.updateData(u);

						// The follow button is hidden when the profile being viewed is someone
						// else's.
						if (this.hideFriendshipButtons)
						{
							um.hideButton();
						}

						v = um;
					} else
					{
						NoUsersView un = (NoUsersView) convertView;

						if (un == null)
						{
							un = new NoUsersView(this.context);
						}

						v = un;
					}
					break;
				case LOADING:
					// The shared view given through setLoadingView is returned as is, whatever
					// convertView holds.
					v = this.loadingView;
					break;
			}
		}

		return v;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		// A newly created header gets the profile data and tab listener once and is added to
		// menus, so later updates reach it. Every call then re-renders the selected tab.
		HeaderMenuView menu = (HeaderMenuView) convertView;
		if (menu == null)
		{
			menu = new HeaderMenuView(context);
			if (this.profileInfo != null)
			{
				menu.updateData(this.profileInfo);
			}
			menu.setTabListener(this.tabListener);
			this.menus.add(menu);
		}
		menu.renderMenu(selectedTab);
		return menu;
	}

	@Override
	public long getHeaderId(int position)
	{
		// Every row returns the same header ID, so all rows sit under one sticky header.
		return 0;
	}

	/**
	 * The first non-empty page replaces the placeholder. An empty page creates a placeholder only
	 * when the list is still empty, so an empty later page leaves the loaded posts alone. The
	 * POSTS tab is shown only if it was the one waiting for data.
	 */
	public void addPostsToBottom(Posts entries)
	{
		if (!entries.isEmpty())
		{
			if (this.hasNoPostData)
			{
				this.posts.clear();
				this.hasNoPostData = false;
			}
			this.posts.addAll(entries);
		} else if (this.posts.isEmpty())
		{
			Post fakePost = new Post();
			this.posts.add(fakePost);
			this.hasNoPostData = true;
		}

		if (this.nextSelectedTab == UserProfileTabType.POSTS)
		{
			this.updateTabData();
		}
	}

	public void removePost(String postID)
	{
		// Removes the first matching post and breaks at once, so the for-each iterator is never
		// advanced after the list has been changed.
		for (Post item : this.posts)
		{
			if (item.postID.equals(postID))
			{
				this.posts.remove(item);
				this.updateMenus();
				super.notifyDataSetChanged();
				break;
			}
		}
	}

	public void addWishlistToBottom(MoviesWishlist entries)
	{
		if (!entries.isEmpty())
		{
			if (this.hasNoWishlistData)
			{
				this.wishlist.clear();
				this.hasNoWishlistData = false;
			}
			this.wishlist.addAll(entries);
		} else if (this.wishlist.isEmpty())
		{
			MovieWishlist fakeMovie = new MovieWishlist();
			this.wishlist.add(fakeMovie);
			this.hasNoWishlistData = true;
		}

		if (this.nextSelectedTab == UserProfileTabType.WISHLIST)
		{
			this.updateTabData();
		}
	}

	/**
	 * Matches on the int movieID and stops after the first hit, as in removePost.
	 */
	public void removeWishlist(int movieID)
	{
		for (MovieWishlist item : this.wishlist)
		{
			if (item.movieID == movieID)
			{
				this.wishlist.remove(item);
				this.updateMenus();
				super.notifyDataSetChanged();
				break;
			}
		}
	}

	public void addFollowersToBottom(UserNetworkFollower entries)
	{
		if (!entries.isEmpty())
		{
			if (this.hasNoFollowersData)
			{
				this.followers.clear();
				this.hasNoFollowersData = false;
			}
			this.followers.addAll(entries);
		} else if (this.followers.isEmpty())
		{
			UserFollower fakeUser = new UserFollower();
			this.followers.add(fakeUser);
			this.hasNoFollowersData = true;
		}

		if (this.nextSelectedTab == UserProfileTabType.FOLLOWERS)
		{
			this.updateTabData();
		}
	}

	public void addFollowingToBottom(UserNetworkFollowing entries)
	{
		if (!entries.isEmpty())
		{
			if (this.hasNoFollowingData)
			{
				this.following.clear();
				this.hasNoFollowingData = false;
			}
			this.following.addAll(entries);
		} else if (this.following.isEmpty())
		{
			UserFollowing fakeUser = new UserFollowing();
			this.following.add(fakeUser);
			this.hasNoFollowingData = true;
		}

		if (this.nextSelectedTab == UserProfileTabType.FOLLOWING)
		{
			this.updateTabData();
		}
	}

	/**
	 * Follow flags are updated only when isLoggedUser is set, and lists that hold just a
	 * placeholder are skipped. Headers and rows are refreshed in every case.
	 */
	public void toggleFollowing(String userID, boolean isFollowing, boolean isLoggedUser)
	{
		if (isLoggedUser)
		{
			// Toggles on the following list
			if (!this.hasNoFollowingData)
			{
				for (UserFollowing item : this.following)
				{
					if (item.userID.equals(userID))
					{
						item.following = isFollowing;
						break;
					}
				}
			}

			// Toggles on the followers list
			if (!this.hasNoFollowersData)
			{
				for (UserFollower item : this.followers)
				{
					if (item.userID.equals(userID))
					{
						item.following = isFollowing;
						break;
					}
				}
			}
		}

		this.updateMenus();
		super.notifyDataSetChanged();
	}

	private void updateMenus()
	{
		for (HeaderMenuView menu : this.menus)
		{
			menu.updateData(this.profileInfo);
		}
	}

	/**
	 * nextSelectedTab is not cleared here, so each later page for the same tab repeats the switch
	 * and the re-render.
	 */
	private void updateTabData()
	{
		if (this.nextSelectedTab != null)
		{
			this.selectedTab = this.nextSelectedTab;

			// Schedules view rendering & render the menu panel
			for (HeaderMenuView m : this.menus)
			{
				m.renderMenu(this.selectedTab);
			}
			super.notifyDataSetChanged();
		}
	}

	/**
	 * dataRequestHelper is set only in initData, so this call relies on initData having run first.
	 */
	public boolean isEOF()
	{
		return this.dataRequestHelper.isEOF();
	}

}
