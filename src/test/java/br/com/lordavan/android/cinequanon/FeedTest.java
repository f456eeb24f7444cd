/*
 * Drives the app under Robolectric against the backend replacement to check the main screen, its
 * left menu, the timelines, likes, comments, shared links and post deletion. Each test builds its
 * start with the private helpers: home stores a seeded user's session, launches and waits for the
 * user timeline, and anasProfile and anasMatrixPost each go one screen further from it. Waits go
 * through AppDriver.until with a Callable condition, and taps are followed by settle so queued UI
 * work runs before the next check. Backend effects are checked by counting calls per method and
 * path on BackendServer, or by reading data back with api.
 */
package br.com.lordavan.android.cinequanon;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import br.com.lordavan.android.cinequanon.activity.BootstrapActivity;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.fragments.AboutFragment;
import br.com.lordavan.android.cinequanon.fragments.NotificationFragment;
import br.com.lordavan.android.cinequanon.fragments.PostCommentsFragment;
import br.com.lordavan.android.cinequanon.fragments.PostFragment;
import br.com.lordavan.android.cinequanon.fragments.PostLikesFragment;
import br.com.lordavan.android.cinequanon.fragments.WishlistFragment;
import br.com.lordavan.android.cinequanon.fragments.classification.ClassificationSearchFragment;
import br.com.lordavan.android.cinequanon.fragments.news.NewsFragment;
import br.com.lordavan.android.cinequanon.fragments.profile.UserProfileFragment;
import br.com.lordavan.android.cinequanon.fragments.ranking.RankingFragment;
import br.com.lordavan.android.cinequanon.fragments.timeline.TimelineEditorsFragment;
import br.com.lordavan.android.cinequanon.fragments.timeline.TimelineUserFragment;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.view.components.QuotableEditTextView;

import static br.com.lordavan.android.cinequanon.AppDriver.api;
import static br.com.lordavan.android.cinequanon.AppDriver.app;
import static br.com.lordavan.android.cinequanon.AppDriver.current;
import static br.com.lordavan.android.cinequanon.AppDriver.find;
import static br.com.lordavan.android.cinequanon.AppDriver.inRow;
import static br.com.lordavan.android.cinequanon.AppDriver.launchAs;
import static br.com.lordavan.android.cinequanon.AppDriver.screen;
import static br.com.lordavan.android.cinequanon.AppDriver.settle;
import static br.com.lordavan.android.cinequanon.AppDriver.str;
import static br.com.lordavan.android.cinequanon.AppDriver.tap;
import static br.com.lordavan.android.cinequanon.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue "Main screen, left menu and the feed": jobs J11 to J19. */
@Config(qualifiers = "w360dp-h2400dp")
public class FeedTest extends AppTest {

	/**
	 * The seeded user most tests run as; the checks below know the same account by the id u1 (its
	 * session, its likes, its timeline path).
	 */
	private static final String ANA = "ana@cinequanon.example";

	/** A seeded user's stored session, then the launch, waiting for the timeline. */
	private static void home(String email) {
		launchAs(email);
		waitForScreen(TimelineUserFragment.class);
	}

	/** Ana's own profile, opened from the menu. */
	private static void anasProfile() {
		home(ANA);
		openMenu();
		tapAndSettle("Ana Lima");
		waitForScreen(UserProfileFragment.class);
	}

	/** Ana's THE MATRIX post, opened from her profile. */
	private static void anasMatrixPost() {
		anasProfile();
		tapAndSettle("THE MATRIX");
		waitForScreen(PostFragment.class);
	}

	/** Bruno posts twelve more ratings, so the feed has a second page. */
	private static void twelveMorePosts() {
		// Posted through the API before any launch, so they are already in place when the timeline
		// first loads; with them the seed reaches 21 posts in all.
		for (int i = 0; i < 12; i++) {
			api("bruno@cinequanon.example", "POST", "post", "movieID", "155", "rating", "4", "content", "Post " + i);
		}
	}

	/** Waits until the main frame shows this screen, with its view. */
	private static void waitForScreen(final Class<? extends Fragment> clazz) {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// All three must hold, so a screen still being added, or one with no view yet,
				// does not pass, and later getView() lookups do not meet null.
				return clazz.isInstance(screen()) && screen().getView() != null && screen().isVisible();
			}
		});
	}

	private static View waitForText(final String text) {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(text) != null;
			}
		});
		// find runs again after the wait; callers tap or search within the view it returns.
		return find(text);
	}

	private static void waitGone(final String text) {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Used after deletes to see a row or comment leave the screen.
				return find(text) == null;
			}
		});
	}

	private static void tapAndSettle(String text) {
		tap(text);
		// settle after the tap lets the click's queued work run before the caller checks anything.
		settle();
	}

	private static void openMenu() {
		((MainActivity) current()).toggleMenu();
		settle();
	}

	/**
	 * Picks the first suggestion as a tap on the drop-down does (it drops down only in a focused
	 * window): the token becomes the name and the box hears of the pick.
	 */
	private static void pickFirstSuggestion(AutoCompleteTextView input) throws Exception {
		Object item = input.getAdapter().getItem(0);
		// The private replaceText is reached by reflection and given the filter's string for the
		// item, which swaps the typed token for the name as a real pick does.
		Method replaceText = AutoCompleteTextView.class.getDeclaredMethod("replaceText", CharSequence.class);
		replaceText.setAccessible(true);
		replaceText.invoke(input, ((Filterable) input.getAdapter()).getFilter().convertResultToString(item));
		// The listener gets a throwaway ListView on the same adapter at position 0, so a listener
		// that reads the item from its parent sees the picked suggestion.
		ListView dropDown = new ListView(input.getContext());
		dropDown.setAdapter(input.getAdapter());
		input.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
	}

	private static ListView feed() {
		// The current screen must have a view with this id; timelines, the single post screen and
		// the profile rows all go through it.
		return (ListView) screen().getView().findViewById(R.id.feed_list);
	}

	/** The ids of the posts in the shown feed, in order. */
	private static List<String> feedIds() {
		List<String> ids = new ArrayList<>();
		ListView list = feed();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not Post rows are skipped, so the list can be shorter than the
			// adapter count.
			if (item instanceof Post) {
				ids.add(((Post) item).postID);
			}
		}
		return ids;
	}

	/** Scrolls the feed to the post and returns its row. */
	private static View row(final String postID) {
		final ListView list = feed();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return feedIds().contains(postID);
			}
		});
		// setSelection and child positions count header views while feedIds does not; with one
		// header and the post at index 2, the position is 3. It assumes every item ahead of the
		// post, other than headers, is a Post.
		int position = feedIds().indexOf(postID) + list.getHeaderViewsCount();
		list.setSelection(position);
		settle();
		// Subtracting the first visible position turns the adapter position into an index among
		// the laid-out children; with the row selected at position 3 and the first visible at 3,
		// child 0 is returned.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void click(View row, int id) {
		// The id is looked up inside the row, so buttons of other rows with the same id are never
		// hit.
		row.findViewById(id).performClick();
		settle();
	}

	private static String text(View row, int id) {
		return String.valueOf(((TextView) row.findViewById(id)).getText());
	}

	/** How many progress dialogs with this message have been shown. */
	private static int progressDialogs(int message) {
		int count = 0;
		// Counts every dialog shown during the test, not only the open ones, so a second progress
		// dialog with the same message makes the count 2.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The message is compared as text with the resolved string resource.
			if (dialog instanceof ProgressDialog && str(message).equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()))) {
				count++;
			}
		}
		return count;
	}

	private static List<String> commentTexts(String postID) throws Exception {
		List<String> texts = new ArrayList<>();
		// Reads the comments back from the backend as the ANA user and keeps each one's content
		// field in response order.
		for (JsonNode comment : api(ANA, "GET", postID + "/comments")) {
			texts.add(comment.get("content").asText());
		}
		return texts;
	}

	/** Opens the post's comments from its timeline row. */
	private static void openComments(String postID) {
		click(row(postID), R.id.bt_action_comment);
		waitForScreen(PostCommentsFragment.class);
	}

	/** Chooses an item of the post's options sheet and confirms. */
	private static void deleteFromOptions(View options) {
		options.performClick();
		settle();
		tapAndSettle(str(R.string.layout_action_delete));
		// The delete is sent only after the confirm button of the dialog is tapped.
		tap(R.id.confirm);
		settle();
	}

	/** Waits until the post is no longer in the shown feed. */
	private static void leavesTheFeed(final String postID) {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !feedIds().contains(postID);
			}
		});
	}

	private static void waitForCall(final String method, final String path) {
		// A count of one means any earlier call of this method and path already satisfies the
		// wait.
		waitForCall(method, path, 1);
	}

	private static void waitForCall(final String method, final String path, final int count) {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Uses at least, not equal, so calls made before the wait count; a caller wanting
				// a new call passes a count above the earlier total.
				return BackendServer.calls(method, path) >= count;
			}
		});
		settle();
	}

	// J11 ========================================================================================

	@Test
	public void menuButtonOpensTheMenuAndEachRowOpensItsScreen() {
		home(ANA);
		// The header button, not openMenu, is the path under test here; the editors row showing
		// proves the menu opened.
		tap(R.id.header_left_button);
		settle();
		assertNotNull(find(str(R.string.menu_editors_choise)));

		// Each row pairs a menu string with the screen class it must open; the last one brings
		// back the user timeline.
		Object[][] rows = { { R.string.menu_editors_choise, TimelineEditorsFragment.class },
				{ R.string.menu_news, NewsFragment.class }, { R.string.menu_notifications, NotificationFragment.class },
				{ R.string.menu_classification, ClassificationSearchFragment.class }, { R.string.menu_ranking, RankingFragment.class },
				{ R.string.menu_wishlist, WishlistFragment.class }, { R.string.menu_about, AboutFragment.class },
				{ R.string.menu_timeline, TimelineUserFragment.class } };
		for (Object[] row : rows) {
			// Each tap closes the menu, as asserted below, so it is reopened whenever its row text
			// is missing; the first row is found because the header button left the menu open.
			if (find(str((Integer) row[0])) == null) {
				openMenu();
			}
			tapAndSettle(str((Integer) row[0]));
			@SuppressWarnings("unchecked")
			Class<? extends Fragment> clazz = (Class<? extends Fragment>) row[1];
			waitForScreen(clazz);
			assertNull("menu closed", find(str(R.string.menu_editors_choise)));
		}
		openMenu();
		// The profile row is found by the user's shown name, not by a string resource.
		tapAndSettle("Ana Lima");
		waitForScreen(UserProfileFragment.class);
	}

	@Test
	public void logoffAsksToConfirm() {
		home(ANA);
		openMenu();
		tapAndSettle(str(R.string.menu_logoff));
		assertNotNull(find(str(R.string.msg_logoff)));
		// Canceling must keep the main activity and the backend session of u1.
		tap(R.id.cancel);
		assertTrue(current() instanceof MainActivity);
		assertTrue(BackendServer.hasSession("u1"));
	}

	// J12 ========================================================================================

	@Test
	public void timelineShowsOwnAndFollowedPostsNewestFirst() throws Exception {
		home("carla@cinequanon.example");
		waitForScreen(TimelineUserFragment.class);
		// Waiting for p8 makes sure the first page has loaded before the order is read.
		row("p8");
		// Carla follows Ana and the sponsor; the sponsored post sits third on the first page.
		assertEquals(Arrays.asList("p9", "p8", "s1", "p6", "p3", "p2"), feedIds());
	}

	@Test
	public void refreshBringsNewPostsToTheTop() throws Exception {
		home(ANA);
		// Waiting for p9 means the first load is done, so the new post can only arrive through the
		// refresh.
		row("p9");
		String id = api("bruno@cinequanon.example", "POST", "post", "movieID", "155", "rating", "4", "content", "Revendo.")
				.get("postID").asText();
		tap(R.id.header_right_button);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The empty check comes first because get(0) would throw while the feed is empty
				// during the reload.
				return !feedIds().isEmpty() && feedIds().get(0).equals(id);
			}
		});
		assertEquals(str(R.string.msg_refresh_finish), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A row bound while the feed is flung waits for its poster: it once showed no progress there
	 * and hid its author's picture instead.
	 */
	@Test
	public void aRowBoundInAFlingShowsItsProgressAndKeepsItsAuthorsPicture() {
		home(ANA);
		// The wait below ends once the poster's progress hides, so any progress seen later comes
		// from the rebind during the fling and not from the first load.
		final View progress = row("p9").findViewById(R.id.poster_progress);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return progress.getVisibility() != View.VISIBLE;
			}
		});
		ListView list = feed();
		// With the fling state set, notifying the adapter wrapped under the header adapter binds
		// the visible rows again.
		AppDriver.fling(list, true);
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		settle();

		View row = row("p9");
		assertEquals(View.VISIBLE, row.findViewById(R.id.poster_progress).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.poster).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.userImage).getVisibility());
		// The fling state is cleared so no later step sees it.
		AppDriver.fling(list, false);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		twelveMorePosts();
		home(ANA);
		row("s1");
		// The 12 newest of 21 posts and the sponsored one; the rest come when the end of the list shows.
		assertEquals(13, feedIds().size());
		// With twelve newer posts, p9 is no longer on the first page, so this waits until the
		// shown feed is that page.
		leavesTheFeed("p9");
		// Scrolling to the last loaded row brings the list's end into view, which asks for the
		// next page.
		row(feedIds().get(12));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 22 is the 21 posts plus the sponsored one.
				return feedIds().size() == 22;
			}
		});
		// p1 is the oldest seeded post, so it closes the second page.
		assertEquals("p1", feedIds().get(21));
	}

	@Test
	public void refreshAskedWhileTheNextPageLoadsKeepsTheFirstPage() throws Exception {
		twelveMorePosts();
		home(ANA);
		row("s1");
		// The end of the list shows (as the list tells its adapter), and the refresh button is tapped
		// before the next page answers
		ListView list = feed();
		// The wrapped adapter is the list's scroll listener.
		AbsListView.OnScrollListener adapter = (AbsListView.OnScrollListener) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A first item of 0 with the visible count equal to the total reports that the end is in
		// view, which starts the next page load.
		adapter.onScroll(list, 0, list.getCount(), list.getCount());
		current().findViewById(R.id.header_right_button).performClick();
		settle();
		// quiet lets every pending call answer before the checks.
		AppDriver.quiet();
		// 22 rows show that the next page stayed and the refresh did not cut the feed back to the
		// first page.
		assertEquals(22, feedIds().size());
		assertEquals("p1", feedIds().get(21));
	}

	@Test
	public void twoQuickRefreshesLoadTheFirstPageOnce() {
		home(ANA);
		row("p9");
		// The baseline already holds the timeline loads made by the launch.
		int before = BackendServer.calls("GET", "u1/timeline");
		View refresh = current().findViewById(R.id.header_right_button);
		refresh.performClick();
		refresh.performClick();
		// Two clicks in a row must lead to exactly one more timeline request.
		waitForCall("GET", "u1/timeline", before + 1);
		AppDriver.quiet();
		assertEquals(before + 1, BackendServer.calls("GET", "u1/timeline"));
		// The set keeps one copy of each id, so equal sizes mean no post is shown twice.
		assertEquals(new LinkedHashSet<>(feedIds()).size(), feedIds().size());
	}

	@Test
	public void emptyTimelineButtonOpensTheMenu() throws Exception {
		// Deletes s1 through the API as that account, so its own timeline opens empty and shows
		// the empty-state button.
		api("estudio@cinequanon.example", "POST", "s1/delete");
		home("estudio@cinequanon.example");
		View button = waitForText(str(R.string.layout_no_posts_button));
		// The menu is closed before the button is used and open after it.
		assertNull(find(str(R.string.menu_editors_choise)));
		button.performClick();
		settle();
		assertNotNull(find(str(R.string.menu_editors_choise)));
	}

	// J13 ========================================================================================

	@Test
	public void editorsChoiceShowsTheEditorsPosts() {
		home("carla@cinequanon.example");
		openMenu();
		tapAndSettle(str(R.string.menu_editors_choise));
		waitForScreen(TimelineEditorsFragment.class);
		// Waiting for p1 means the whole editors list is loaded before the order is read.
		row("p1");
		assertEquals(Arrays.asList("p9", "p7", "p6", "p4", "p2", "p1"), feedIds());
	}

	// J14 ========================================================================================

	@Test
	public void likeAndUnlikeChangeAtOnceAndReachTheBackend() {
		home(ANA);
		View row = row("p7");
		click(row, R.id.bt_action_like);
		// The count and the button label change right after the click, before the backend call has
		// been seen.
		assertEquals("1", text(row, R.id.likes));
		assertEquals(str(R.string.post_action_liked), text(row, R.id.bt_action_like));
		waitForCall("POST", "p7/like");
		// The backend keeps one like for the post, from u1.
		assertEquals(Arrays.asList("u1"), BackendServer.postLikes("p7"));

		click(row, R.id.bt_action_like);
		assertEquals("0", text(row, R.id.likes));
		assertEquals(str(R.string.post_action_like), text(row, R.id.bt_action_like));
		// The unlike is awaited on the backend's like list, which must end up empty.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BackendServer.postLikes("p7").isEmpty();
			}
		});
	}

	// J15 ========================================================================================

	@Test
	public void likersAreListedAndANameOpensTheProfile() {
		home(ANA);
		// Tapping the like count of a post opens the list of likers.
		click(row("p1"), R.id.likes);
		waitForScreen(PostLikesFragment.class);
		waitForText("Ana Lima");
		tapAndSettle("Carla Mendes");
		waitForScreen(UserProfileFragment.class);
		// The profile request for u3 confirms that the tapped name opened that user's profile.
		waitForCall("GET", "u3/profile");
	}

	@Test
	public void aPostWithoutLikesOpensNoList() {
		home(ANA);
		click(row("p7"), R.id.likes);
		// p7 has no likes, so the tap leaves the timeline on screen.
		assertTrue(screen() instanceof TimelineUserFragment);
	}

	// J16 ========================================================================================

	@Test
	public void commentWithAPickedMentionIsSavedAndShownOnTheTimeline() throws Exception {
		home(ANA);
		openComments("p6");
		waitForText("Vou ver de novo.");
		// The first comments shown leave out the older one until the load hint is tapped; the hint
		// then goes away.
		assertNull(find("Meu favorito!"));
		tapAndSettle(str(R.string.comments_load_hint));
		waitForText("Meu favorito!");
		assertNull(find(str(R.string.comments_load_hint)));

		QuotableEditTextView input = (QuotableEditTextView) current().findViewById(R.id.input_comment);
		input.setText("Valeu ");
		// The cursor is put at the end so the appended text forms the token that the suggestion
		// filter matches; exactly one suggestion is awaited.
		input.setSelection(input.length());
		input.append("Bru");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return input.getAdapter().getCount() == 1;
			}
		});
		pickFirstSuggestion(input);
		tap(R.id.post_button);
		waitForText("Valeu Bruno Souza");
		// The shown comment carries the name while the stored content carries the mention with the
		// user id; trim drops any surrounding spaces from the stored text.
		assertEquals("Valeu @[u2]", commentTexts("p6").get(0).trim());

		// Back on the timeline, the p6 row shows the new comment.
		current().onBackPressed();
		settle();
		waitForScreen(TimelineUserFragment.class);
		row("p6");
		assertNotNull(find("Valeu Bruno Souza"));
	}

	@Test
	public void replyMentionsTheCommentsAuthor() throws Exception {
		home(ANA);
		openComments("p1");
		// Options on another user's comment offer reply but not delete.
		inRow(waitForText("Preciso rever."), R.id.bt_action_options).performClick();
		settle();
		assertNull(find(str(R.string.layout_action_delete)));
		tapAndSettle(str(R.string.layout_action_reply));
		TextView input = (TextView) current().findViewById(R.id.input_comment);
		// Reply fills the input with the author's name and a trailing space.
		assertEquals("Carla Mendes ", input.getText().toString());
		input.append("concordo");
		tap(R.id.post_button);
		waitForText("Carla Mendes concordo");
		assertEquals("@[u3] concordo", commentTexts("p1").get(0));
	}

	// J17 ========================================================================================

	@Test
	public void deletingMyCommentRemovesItHereAndOnTheBackend() throws Exception {
		home(ANA);
		openComments("p1");
		// Options on the user's own comment offer delete but not reply.
		inRow(waitForText("A cena do metrô!"), R.id.bt_action_options).performClick();
		settle();
		assertNull(find(str(R.string.layout_action_reply)));
		tapAndSettle(str(R.string.layout_action_delete));
		assertNotNull(find(str(R.string.comments_msg_remove)));
		tap(R.id.confirm);
		waitGone("A cena do metrô!");
		waitForCall("POST", "p1/commentDelete");
		// Only the other comment is left on the backend.
		assertEquals(Arrays.asList("Preciso rever."), commentTexts("p1"));
	}

	// J18, J19 ===================================================================================

	@Test
	public void sharedLinkOpensThePost() {
		// Only stores the session; the launch comes from the link below.
		AppDriver.storeSession(ANA, "senha123");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://movies.example/post/p3"));
		link.setPackage(app().getPackageName());
		// The VIEW link limited to the app's package must resolve to the bootstrap activity before
		// it is launched by class name.
		assertEquals(BootstrapActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		link.setClassName(app(), BootstrapActivity.class.getName());
		AppDriver.launch(link);
		waitForScreen(PostFragment.class);
		waitForText("Animação que encanta.");
		// The single post screen shows only the linked post.
		assertEquals(Arrays.asList("p3"), feedIds());
	}

	@Test
	public void profilePostRowOpensThePost() {
		anasMatrixPost();
		waitForText("Segunda vez, ainda ótimo.");
	}

	@Test
	public void aPostThatTheBackendRefusesShowsNoData() {
		anasProfile();
		waitForText("THE MATRIX");
		// The reset happens after the profile is shown, so only the post's own request meets the
		// reset backend.
		BackendServer.reset();
		tapAndSettle("THE MATRIX");
		waitForScreen(PostFragment.class);
		waitForText("Sua sessão expirou. Entre novamente.");
		AppDriver.quiet();
		// Once every call has answered, the loading view is gone and the no-data view shows.
		assertEquals(View.GONE, screen().getView().findViewById(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.no_data).getVisibility());
	}

	// Who sends the delete of a post (J28, jobs.md §11-A5) =======================================

	@Test
	public void deleteOnEditorsChoiceIsNotSentAgainByTheTimelineBehind() {
		home(ANA);
		openMenu();
		tapAndSettle(str(R.string.menu_editors_choise));
		waitForScreen(TimelineEditorsFragment.class);
		// The delete is made on the editors screen while the user timeline stays behind it.
		deleteFromOptions(row("p6").findViewById(R.id.bt_action_other));
		waitForCall("POST", "p6/delete");
		leavesTheFeed("p6");
		// Exactly one delete call and one progress dialog show that the screen behind did not send
		// it again.
		assertEquals(1, BackendServer.calls("POST", "p6/delete"));
		assertEquals(1, progressDialogs(R.string.msg_deleting));
	}

	@Test
	public void deleteOnASinglePostIsSentOnceAndLeavesTheProfile() {
		anasMatrixPost();
		deleteFromOptions(row("p9").findViewById(R.id.bt_action_other));
		waitForCall("POST", "p9/delete");
		// After the delete, the single post screen closes back to the profile, where the row must
		// go away.
		waitForScreen(UserProfileFragment.class);
		waitGone("THE MATRIX");
		assertEquals(1, BackendServer.calls("POST", "p9/delete"));
		assertEquals(1, progressDialogs(R.string.msg_deleting));
	}

	@Test
	public void aDeleteThatTheBackendRefusesLeavesTheSinglePostOpen() {
		anasMatrixPost();
		// The options view is taken before the reset, so the delete itself meets the reset
		// backend.
		View options = row("p9").findViewById(R.id.bt_action_other);
		BackendServer.reset();
		deleteFromOptions(options);
		waitForText("Sua sessão expirou. Entre novamente.");
		AppDriver.quiet();
		// The refused delete keeps the post screen open with p9 still shown.
		assertTrue(screen() instanceof PostFragment);
		assertEquals(Arrays.asList("p9"), feedIds());
	}

	@Test
	public void deleteOnTheProfileIsSentOnce() {
		anasProfile();
		// Profile rows use their own options id, found within the row that holds the title.
		deleteFromOptions(inRow(waitForText("THE MATRIX"), R.id.bt_action_options));
		waitGone("THE MATRIX");
		waitForCall("POST", "p9/delete");
		assertEquals(1, BackendServer.calls("POST", "p9/delete"));
	}
}
