/*
 * Profile header strip with four tabs (movies, wishlist, followers, following), each a clickable
 * group holding a label, a counter and an indicator bar. updateData fills the counters and marks
 * the view initialized, and clicks are ignored until then. A click on a tab other than the
 * selected one notifies the UserProfileTabListener, if one is set, and repaints the strip through
 * renderMenu. renderMenu can also be called directly to set the selection without notifying
 * anyone. selectedTab holds the last rendered tab, and clicks are compared against it.
 */
package br.com.lordavan.android.cinequanon.view.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordavan.android.cinequanon.R;
import br.com.lordavan.android.cinequanon.enums.UserProfileTabType;
import br.com.lordavan.android.cinequanon.interfaces.listeners.UserProfileTabListener;
import br.com.lordavan.android.cinequanon.model.json.UserProfile;
import br.com.lordavan.commons.helper.ResourceHelper;

import com.androidquery.AQuery;

public class HeaderMenuView extends RelativeLayout {

	private Context context;
	private View view;
	private AQuery aquery;

	/**
	 * Set by updateData; selectTab does nothing while it is false.
	 */
	private boolean initialized;

	private ViewGroup btMovies;
	private ViewGroup btWishlist;
	private ViewGroup btFollowers;
	private ViewGroup btFollowing;

	private TextView labelMovies;
	private TextView labelWishlist;
	private TextView labelFollowers;
	private TextView labelFollowing;

	private TextView counterMovies;
	private TextView counterWishlist;
	private TextView counterFollowers;
	private TextView counterFollowing;

	private ImageView indicatorMovies;
	private ImageView indicatorWishlist;
	private ImageView indicatorFollowers;
	private ImageView indicatorFollowing;

	/**
	 * Null until renderMenu runs, so before that the first click on any tab counts as a change.
	 */
	private UserProfileTabType selectedTab;
	private UserProfileTabListener tabListener;

	/**
	 * A float, so the division in formatCounter is not integer division; counts at or above it are
	 * shortened with a "k" suffix.
	 */
	private final float MAX_COUNTER = 1000.0f;

	public HeaderMenuView(Context context) {
		super(context);

		init(context);
	}

	public void init(Context context) {
		this.context = context;
		view = LayoutInflater.from(this.context).inflate(R.layout.header_profile_menu, this, true);

		aquery = new AQuery(context);

		btMovies = (ViewGroup) view.findViewById(R.id.bt_movies);
		btWishlist = (ViewGroup) view.findViewById(R.id.bt_wishlist);
		btFollowers = (ViewGroup) view.findViewById(R.id.bt_followers);
		btFollowing = (ViewGroup) view.findViewById(R.id.bt_following);

		labelMovies = (TextView) view.findViewById(R.id.label_movies);
		labelWishlist = (TextView) view.findViewById(R.id.label_wishlist);
		labelFollowers = (TextView) view.findViewById(R.id.label_followers);
		labelFollowing = (TextView) view.findViewById(R.id.label_following);

		counterMovies = (TextView) view.findViewById(R.id.counter_movies);
		counterWishlist = (TextView) view.findViewById(R.id.counter_wishlist);
		counterFollowers = (TextView) view.findViewById(R.id.counter_followers);
		counterFollowing = (TextView) view.findViewById(R.id.counter_following);

		indicatorMovies = (ImageView) view.findViewById(R.id.indicator_movies);
		indicatorWishlist = (ImageView) view.findViewById(R.id.indicator_wishlist);
		indicatorFollowers = (ImageView) view.findViewById(R.id.indicator_followers);
		indicatorFollowing = (ImageView) view.findViewById(R.id.indicator_following);

		btMovies.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The movies button maps to the POSTS tab type.
				selectTab(UserProfileTabType.POSTS);
			}
		});

		btWishlist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(UserProfileTabType.WISHLIST);
			}
		});

		btFollowers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(UserProfileTabType.FOLLOWERS);
			}
		});

		btFollowing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(UserProfileTabType.FOLLOWING);
			}
		});
	}

	public void updateData(UserProfile profileInfo) {
		// profileInfo must be non-null; each count is shortened by formatCounter.
		counterMovies.setText(formatCounter(profileInfo.moviesCount));
		counterWishlist.setText(formatCounter(profileInfo.wishlistCount));
		counterFollowers.setText(formatCounter(profileInfo.followersCount));
		counterFollowing.setText(formatCounter(profileInfo.followingCount));

		// Only sponsor profiles change the movies and wishlist labels; otherwise the labels keep
		// their current text, including sponsor text set by an earlier call.
		if (profileInfo.sponsor) {
			labelWishlist.setText(ResourceHelper.getStr(context, R.string.profile_bt_wishlist_sponsor));
			labelMovies.setText(ResourceHelper.getStr(context, R.string.profile_bt_movies_sponsor));
		}

		initialized = true;
	}

	public void setTabListener(UserProfileTabListener listener) {
		this.tabListener = listener;
	}

	/**
	 * Each tab's label and counter take the selected or normal colour, and its indicator the
	 * selected colour or transparent. So exactly one tab is highlighted when tab is one of the
	 * four, and null leaves all four unhighlighted.
	 */
	public void renderMenu(UserProfileTabType tab) {
		int selectedColor = getResources().getColor(R.color.user_blue);
		int normalColor = getResources().getColor(R.color.white);
		int transparentColor = getResources().getColor(R.color.transparente);

		labelMovies.setTextColor(tab == UserProfileTabType.POSTS ? selectedColor : normalColor);
		counterMovies.setTextColor(tab == UserProfileTabType.POSTS ? selectedColor : normalColor);
		indicatorMovies.setBackgroundColor(tab == UserProfileTabType.POSTS ? selectedColor : transparentColor);

		labelWishlist.setTextColor(tab == UserProfileTabType.WISHLIST ? selectedColor : normalColor);
		counterWishlist.setTextColor(tab == UserProfileTabType.WISHLIST ? selectedColor : normalColor);
		indicatorWishlist.setBackgroundColor(tab == UserProfileTabType.WISHLIST ? selectedColor : transparentColor);

		labelFollowers.setTextColor(tab == UserProfileTabType.FOLLOWERS ? selectedColor : normalColor);
		counterFollowers.setTextColor(tab == UserProfileTabType.FOLLOWERS ? selectedColor : normalColor);
		indicatorFollowers.setBackgroundColor(tab == UserProfileTabType.FOLLOWERS ? selectedColor : transparentColor);

		labelFollowing.setTextColor(tab == UserProfileTabType.FOLLOWING ? selectedColor : normalColor);
		counterFollowing.setTextColor(tab == UserProfileTabType.FOLLOWING ? selectedColor : normalColor);
		indicatorFollowing.setBackgroundColor(tab == UserProfileTabType.FOLLOWING ? selectedColor : transparentColor);

		selectedTab = tab;
	}

	private void selectTab(UserProfileTabType tab) {
		// A click on the tab already selected, or on any tab before updateData has run, is
		// ignored.
		if (selectedTab != tab && initialized) {

			if (tabListener != null) {
				if (tab != selectedTab) {
					// The listener is told before the strip is repainted.
					tabListener.onTabSwitch(tab);
				}
			}

			renderMenu(tab);
		}
	}

	/**
	 * Divides by 1000 and appends one "k" per division until the value is below 1000. For example
	 * 1500 gives 1.5, floored to 1, so "1k"; 2500000 gives 2500 and then 2, so "2kk". Counts below
	 * 1000, negatives included, are returned unchanged.
	 */
	private String formatCounter(int count) {
		if (count >= MAX_COUNTER) {
			int newCount = count;
			String sufix = "";

			while (newCount >= MAX_COUNTER) {
				newCount = (int) Math.floor(newCount / MAX_COUNTER);
				sufix += "k";
			}

			return newCount + sufix;

		} else {
			return String.valueOf(count);
		}
	}
}
