/*
 * End-to-end Robolectric tests drive the app through AppDriver and then check both the screen and
 * the backend's stored state, using api reads and BackendServer call counts. The private helpers
 * chain into one rating flow, in this order: menu opens a left-menu screen, search and pick reach
 * the rating screen, rate, stamp and mention fill it in, and confirm sends it and waits for it to
 * close. Other helpers read the backend (anasLatestPost, anasWishlist, wishes) or the fragment in
 * main_frame (screen, list, rows, scrollToEnd), so list assertions count data rows only. Every
 * test calls launchAs(ANA), after any backend seeding, so the app loads what was seeded.
 */
package br.com.lordavan.android.cinequanon;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;
import br.com.lordavan.android.cinequanon.fragments.WishlistFragment;
import br.com.lordavan.android.cinequanon.fragments.profile.UserProfileFragment;
import br.com.lordavan.android.cinequanon.fragments.ranking.RankingPersonalFragment;
import br.com.lordavan.android.cinequanon.view.components.QuotableEditTextView;
import br.com.lordavan.commons.view.GridButton;
import br.com.lordavan.commons.view.sticky.StickyListHeadersListView;

import static br.com.lordavan.android.cinequanon.AppDriver.api;
import static br.com.lordavan.android.cinequanon.AppDriver.find;
import static br.com.lordavan.android.cinequanon.AppDriver.launchAs;
import static br.com.lordavan.android.cinequanon.AppDriver.root;
import static br.com.lordavan.android.cinequanon.AppDriver.tap;
import static br.com.lordavan.android.cinequanon.AppDriver.waitFor;
import static br.com.lordavan.android.cinequanon.AppDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue "Movies": rate a movie, edit a rating, the wishlist and the rankings (J26, J27, J32 to J34). */
public class MoviesTest extends AppTest {

	/**
	 * Account logins passed to launchAs and api to choose which user the app or a backend call
	 * acts as.
	 */
	private static final String ANA = "ana@cinequanon.example";
	private static final String BRUNO = "bruno@cinequanon.example";

	/**
	 * Resolves a string resource through the app, so steps match the same localized text the
	 * screens show.
	 */
	private static String str(int id) {
		return AppDriver.app().getString(id);
	}

	/** Opens the left menu and picks the item, scrolling the menu to it. */
	private static void menu(int item) {
		AppDriver.tap(R.id.header_left_button);
		ListView list = (ListView) AppDriver.current().findViewById(R.id.list);
		// A ListView only has children for the rows on screen, so the selection moves one position
		// at a time and the laid-out children are searched after each move.
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			AppDriver.follow();
			for (int child = 0; child < list.getChildCount(); child++) {
				View row = list.getChildAt(child);
				if (shows(row, str(item))) {
					// performItemClick needs the adapter position, not the child index, and the
					// two differ once the list has scrolled.
					int position = list.getPositionForView(row);
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
					AppDriver.follow();
					return;
				}
			}
		}
		// Reached only when no selection ever put a matching row on screen.
		throw new AssertionError("No menu item " + str(item));
	}

	/**
	 * Depth-first search of the view tree for a TextView whose whole text equals the given text. A
	 * partial match does not count.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Types in the rating screen's search box and presses Enter. */
	private static void search(String text) {
		// The search box only exists once the screen has loaded, so the lookup waits for it first.
		waitFor(() -> root().findViewById(R.id.input_search) != null);
		EditText input = (EditText) root().findViewById(R.id.input_search);
		input.setText(text);
		// Only the key-down of Enter is sent, and the test relies on it alone to submit the
		// search.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppDriver.follow();
	}

	/** Taps the movie and waits for the rating screen. */
	private static void pick(String title) {
		tap(title);
		waitForRatingScreen();
	}

	private static void waitForRatingScreen() {
		// The comment field only exists on the rating screen, so its presence marks that screen as
		// shown.
		assertTrue(waitFor(() -> root().findViewById(R.id.comment) != null));
	}

	/**
	 * Sets the stars directly on the RatingBar instead of by touch. The value is in stars, e.g.
	 * 4.5f for four and a half.
	 */
	private static void rate(float stars) {
		((RatingBar) root().findViewById(R.id.rating)).setRating(stars);
	}

	/** A finger down and up on the stamp that shows the text. */
	private static void stamp(String text) {
		// waitForText returns the view holding the text. The loop climbs its parents to the
		// enclosing GridButton, because the touch must reach the button itself and not its label.
		View view = waitForText(text);
		while (!(view instanceof GridButton)) {
			view = (View) view.getParent();
		}
		// Down and up share one timestamp and land at (1, 1), inside the button's bounds, so
		// together they read as a tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Types into the comment, waits for the friends' suggestions and taps the first. Robolectric's
	 * window never has focus, so the drop-down that the filter would open is opened here.
	 */
	private static void mention(String text) throws Exception {
		final QuotableEditTextView comment = (QuotableEditTextView) root().findViewById(R.id.comment);
		comment.requestFocus();
		comment.setText("");
		comment.append(text);
		// The suggestions adapter fills asynchronously. Waiting for exactly one entry confirms
		// that the typed prefix matched a single friend before the drop-down is opened.
		assertTrue(waitFor(() -> comment.getAdapter() != null && comment.getAdapter().getCount() == 1));
		comment.showDropDown();
		// The popup is a private field of AutoCompleteTextView, so reflection reads mPopup to
		// reach its list.
		Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		final ListPopupWindow suggestions = (ListPopupWindow) popup.get(comment);
		// The popup's list only gets children after layout, so clicking earlier would find nothing
		// at position 0.
		assertTrue(waitFor(() -> suggestions.getListView().getChildCount() > 0));
		// Picking the first suggestion replaces the typed prefix with the friend's full name,
		// which the feed check in rateAMovieWithStampsAndAMention expects.
		suggestions.performItemClick(0);
	}

	/** Confirms the rating and waits for the screen to close. */
	private static void confirm() {
		// On the rating screen header_right_button is the confirm action. The screen counts as
		// closed once the comment field is gone.
		AppDriver.tap(R.id.header_right_button);
		assertTrue(waitFor(() -> root().findViewById(R.id.comment) == null));
	}

	/** Ana's newest post, as the backend keeps it. */
	private static JsonNode anasLatestPost() {
		// With page 0 and limit 1 the list holds only the newest post, taken at index 0. u1 is the
		// id these calls use for ANA.
		return api(ANA, "GET", "u1/profileMovielist", "page", "0", "limit", "1").get(0);
	}

	private static JsonNode anasWishlist() {
		// A limit of 50 covers the seeded wishlist plus the entries the tests add.
		return api(ANA, "GET", "u1/wishlist", "page", "0", "limit", "50");
	}

	/**
	 * Scans the wishlist for a movieID and queries the backend again on every call, which is why
	 * tests poll it with waitFor.
	 */
	private static boolean wishes(int movieID) {
		for (JsonNode wish : anasWishlist()) {
			if (wish.get("movieID").asInt() == movieID) {
				return true;
			}
		}
		return false;
	}

	/** The view of the screen in the main frame. */
	private static View screen() {
		// Looks up the fragment in main_frame each time it is called, so it follows the screen
		// that is current now.
		return ((FragmentActivity) AppDriver.current()).getSupportFragmentManager().findFragmentById(R.id.main_frame).getView();
	}

	private static ListView list(int id) {
		View list = screen().findViewById(id);
		// StickyListHeadersListView wraps a plain ListView. Unwrapping it lets the header and
		// footer counts in rows apply to the real list.
		return list instanceof StickyListHeadersListView ? ((StickyListHeadersListView) list).getWrappedList() : (ListView) list;
	}

	/** The list's rows, without its header and footer. */
	private static int rows(ListView list) {
		// E.g. one header, 12 movies and a loading footer give a count of 14, and 14 - 1 - 1 = 12
		// rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its last row, as a user reaching the end. */
	private static void scrollToEnd(final ListView list) {
		// Absolute position of the last data row, with headers first: one header and 12 rows give
		// 1 + 12 - 1 = 12.
		final int last = list.getHeaderViewsCount() + rows(list) - 1;
		assertTrue(waitFor(() -> {
			// The selection is applied again on each poll because layout may not reach the row
			// yet. The poll ends once the row is on screen, which is when the paging tests expect
			// the next page.
			list.setSelection(last);
			return list.getLastVisiblePosition() >= last;
		}));
	}

	/** Waits for the screen in the main frame. */
	private static void waitForScreen(Class<?> fragment) {
		// Polls until main_frame holds a fragment of the given class, so later lookups find that
		// screen and not the previous one.
		assertTrue(waitFor(() -> fragment.isInstance(
				((FragmentActivity) AppDriver.current()).getSupportFragmentManager().findFragmentById(R.id.main_frame))));
	}

	// J26 ========================================================================================

	@Test
	public void rateAMovieWithStampsAndAMention() throws Exception {
		launchAs(ANA);
		menu(R.string.menu_classification);
		search("matrix");
		pick("The Matrix");
		rate(4.5f);
		stamp("Bom vilão");
		mention("Revi com Bru");
		confirm();

		// The feed shows the mention expanded to the friend's full name, while the backend stores
		// it as @[u2], as checked below.
		waitForText("Revi com Bruno Souza");
		assertNotNull(find("(Memorável)"));
		JsonNode post = anasLatestPost();
		assertEquals(603, post.get("movieID").asInt());
		assertEquals(4.5, post.get("rating").asDouble(), 0);
		// The stamps array is compared as JSON text, so both its content and its order must match
		// exactly.
		assertEquals("[1]", post.get("stamps").toString());
		assertEquals("Revi com @[u2]", post.get("content").asText());
		// BRUNO's newest notification must carry the same postID, which ties the mention to the
		// saved post.
		JsonNode notice = api(BRUNO, "GET", "u2/notificationlist", "page", "0").get(0);
		assertEquals(2, notice.get("type").asInt());
		assertEquals(post.get("postID").asText(), notice.get("postID").asText());
	}

	@Test
	public void ratingPublishedOnFacebookSendsTheStoryIdToTheBackend() {
		launchAs(ANA);
		menu(R.string.menu_classification);
		search("tropa");
		pick("Tropa de Elite");
		// The bt_facebook toggle is turned on before rating. The story id reaches the backend only
		// after the post is saved, so the check below polls for it.
		AppDriver.tap(R.id.bt_facebook);
		rate(3f);
		confirm();

		// Feed titles are shown uppercased, so this waits for the new item to appear in the feed.
		waitForText("Tropa de Elite".toUpperCase());
		assertTrue(waitFor(() -> anasLatestPost().hasNonNull("facebookPostID")));
		assertEquals(7347, anasLatestPost().get("movieID").asInt());
	}

	@Test
	public void searchThatFindsNothingShowsItsEmptyState() {
		launchAs(ANA);
		menu(R.string.menu_classification);
		// A query that matches no movie, so the empty-state text must appear.
		search("xyzzy");
		waitForText(str(R.string.search_movies_no_results));
	}

	/** A result bound while the list is flung waits for its poster: it once showed no progress there. */
	@Test
	public void aResultBoundInAFlingShowsItsProgress() {
		launchAs(ANA);
		menu(R.string.menu_classification);
		search("matrix");
		waitForText("The Matrix");
		final ListView list = list(R.id.movie_list);
		// First waits until the first row's poster has loaded and its progress is hidden. A
		// visible progress after this can then only come from rebinding during the fling.
		assertTrue(waitFor(() -> list.getChildAt(0).findViewById(R.id.poster_progress).getVisibility() != View.VISIBLE));
		// Starts a fling, and the next line forces every row to rebind while it lasts.
		AppDriver.fling(list, true);
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		AppDriver.settle();

		// A row bound during the fling shows its progress and keeps its poster hidden.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.poster_progress).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.poster).getVisibility());
		// Ends the fling started above.
		AppDriver.fling(list, false);
	}

	@Test
	public void clearingTheSearchKeepsTheKeyboardOpen() {
		launchAs(ANA);
		menu(R.string.menu_classification);
		waitFor(() -> root().findViewById(R.id.input_search) != null);
		// Settles layout so that getWidth is no longer zero before the touch position is computed
		// from it.
		AppDriver.settle();
		EditText input = (EditText) root().findViewById(R.id.input_search);
		input.setText("matrix");
		long now = SystemClock.uptimeMillis();
		// A tap one pixel inside the right edge reaches the box's clear control, which must empty
		// the text.
		input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, input.getWidth() - 1, 1, 0));
		input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, input.getWidth() - 1, 1, 0));

		assertEquals("", input.getText().toString());
		InputMethodManager keyboard = (InputMethodManager) AppDriver.app().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The shadow of the input method manager records whether the soft keyboard is currently
		// shown.
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
	}

	/** A search that the backend refuses (here the session has ended) ends its spinner. */
	@Test
	public void aRefusedSearchEndsItsSpinner() {
		launchAs(ANA);
		menu(R.string.menu_classification);
		// The backend is reset after login and navigation, so the app's session is unknown to it
		// when the search goes out.
		BackendServer.reset();
		search("matrix");
		waitForText("Sua sessão expirou. Entre novamente.");
		AppDriver.quiet();
		assertEquals(View.GONE, screen().findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void confirmWithoutStarsAsksForThemAndSendsNothing() {
		launchAs(ANA);
		menu(R.string.menu_classification);
		search("matrix");
		pick("The Matrix");
		// Confirms without calling rate, so the rating is still zero stars.
		AppDriver.tap(R.id.header_right_button);

		waitForText(str(R.string.alert_error_rating_title));
		// No POST to post may have reached the backend.
		assertEquals(0, BackendServer.calls("POST", "post"));
	}

	@Test
	public void rateFromAPostSheet() {
		launchAs(ANA);
		waitForText("Segunda vez, ainda ótimo.");
		// Opens the other-actions sheet of a feed post, whose classification action starts a
		// rating of that post's movie.
		AppDriver.tap(R.id.bt_action_other);
		tap(str(R.string.layout_action_classification));
		waitForRatingScreen();
		assertNotNull(find("The Matrix"));
		rate(2f);
		confirm();

		// Polls because the post is sent asynchronously after the screen closes.
		assertTrue(waitFor(() -> BackendServer.calls("POST", "post") == 1));
		assertEquals(603, anasLatestPost().get("movieID").asInt());
		assertEquals(2.0, anasLatestPost().get("rating").asDouble(), 0);
		// A new rating adds a post, so the profile list grows to 4. The edit in
		// editMyRatingFromMyPostSheet leaves it at 3.
		assertEquals(4, api(ANA, "GET", "u1/profileMovielist", "page", "0").size());
	}

	@Test
	public void rateFromAMovieSheet() {
		launchAs(ANA);
		menu(R.string.menu_wishlist);
		// Wishlist titles are uppercased, and tapping one opens the sheet with that movie's
		// actions.
		tap("THE GODFATHER");
		tap(str(R.string.layout_action_classification));
		waitForRatingScreen();
		assertNotNull(find("The Godfather"));
		rate(5f);
		confirm();

		assertTrue(waitFor(() -> BackendServer.calls("POST", "post") == 1));
		assertEquals(238, anasLatestPost().get("movieID").asInt());
	}

	// J27 ========================================================================================

	@Test
	public void editMyRatingFromMyPostSheet() {
		launchAs(ANA);
		waitForText("Segunda vez, ainda ótimo.");
		AppDriver.tap(R.id.bt_action_other);
		tap(str(R.string.layout_action_edit));
		waitForRatingScreen();
		assertNotNull(find("(Superou as expectativas)"));
		// The edit screen is prefilled with the post's existing comment.
		assertEquals("Segunda vez, ainda ótimo.", ((EditText) root().findViewById(R.id.comment)).getText().toString());
		rate(2.5f);
		((EditText) root().findViewById(R.id.comment)).setText("Na terceira cansou.");
		confirm();

		waitForText("Na terceira cansou.");
		assertNotNull(find("(Dá para assistir)"));
		JsonNode post = anasLatestPost();
		// The newest post keeps the id p9 and the count stays at 3, so the edit updated the post
		// instead of adding one.
		assertEquals("p9", post.get("postID").asText());
		assertEquals(2.5, post.get("rating").asDouble(), 0);
		assertEquals(3, api(ANA, "GET", "u1/profileMovielist", "page", "0").size());
	}

	// J33 ========================================================================================

	@Test
	public void wishlistListsMyMoviesAndOpensTheOriginalPost() {
		launchAs(ANA);
		menu(R.string.menu_wishlist);
		waitForText("THE GODFATHER");
		assertNotNull(find("THE DARK KNIGHT"));
		// The tip text and the poster's name are joined by one space to give the row's visible
		// text.
		tap(str(R.string.wishlist_user_post_tip) + " Bruno Souza");
		waitForText("O Coringa rouba o filme.");
	}

	@Test
	public void wishlistPagesTwelveAtATime() {
		// Adds twelve wishes through the API before launch, so the wishlist holds more than one
		// page.
		for (int movie : new int[] { 603, 13, 680, 129, 278, 598, 27205, 666, 1885, 7347, 496243, 194 }) {
			api(ANA, "POST", "u1/movieWishlist", "tagged", "true", "movieID", String.valueOf(movie));
		}
		launchAs(ANA);
		menu(R.string.menu_wishlist);
		waitForScreen(WishlistFragment.class);
		assertTrue(waitFor(() -> rows(list(R.id.movie_list)) > 0));
		// The first page holds exactly 12 rows.
		assertEquals(12, rows(list(R.id.movie_list)));

		// Reaching the end loads the next page, giving 14 rows: the 12 added and the 2 already in
		// the wishlist.
		scrollToEnd(list(R.id.movie_list));
		assertTrue(waitFor(() -> rows(list(R.id.movie_list)) == 14));
		// Scrolls again so that the rows of the new page come on screen.
		scrollToEnd(list(R.id.movie_list));
		waitForText("THE DARK KNIGHT");
	}

	@Test
	public void deleteFromTheWishlistOnlyAfterTheConfirm() {
		launchAs(ANA);
		menu(R.string.menu_wishlist);
		tap("THE GODFATHER");
		tap(str(R.string.layout_action_wishlist_remove));
		// Cancelling must keep both the row on screen and the entry in the backend.
		tap(str(R.string.cancelar));
		assertNotNull(find("THE GODFATHER"));
		assertTrue(wishes(238));

		tap("THE GODFATHER");
		tap(str(R.string.layout_action_wishlist_remove));
		tap(str(R.string.confirmar));
		// Only the confirm deletes the entry. The check polls because the request is asynchronous.
		assertTrue(waitFor(() -> !wishes(238)));
		assertNull(find("THE GODFATHER"));
		// Only the removed row goes, and the other wishes stay.
		assertNotNull(find("THE DARK KNIGHT"));
	}

	/** §11-A4: a failed load used to leave the wishlist "loading" for good, so it never loaded again. */
	@Test
	public void wishlistLoadsAgainAfterAFailedLoad() {
		launchAs(ANA);
		// While offline the wishlist load fails and shows the movie-list error toast. Back online,
		// header_right_button retries the load and the list appears.
		AppDriver.offline(() -> {
			menu(R.string.menu_wishlist);
			assertTrue(waitFor(() -> str(R.string.alert_error_movie_list).equals(ShadowToast.getTextOfLatestToast())));
		});
		AppDriver.tap(R.id.header_right_button);
		waitForText("THE GODFATHER");
	}

	// J34 ========================================================================================

	@Test
	public void wishlistButtonOnAPostTogglesTheMovie() {
		launchAs(ANA);
		waitForText("Segunda vez, ainda ótimo.");
		// The first tap adds the post's movie, and the entry records the post id p9.
		AppDriver.tap(R.id.bt_action_wishlist);
		assertTrue(waitFor(() -> wishes(603)));
		assertEquals("p9", anasWishlist().get(0).get("postID").asText());

		// A second tap on the same button removes it again.
		AppDriver.tap(R.id.bt_action_wishlist);
		assertTrue(waitFor(() -> !wishes(603)));
	}

	@Test
	public void addedFromPostAndMovieSheetsShowInTheWishlistAndTheProfile() {
		launchAs(ANA);
		waitForText("Segunda vez, ainda ótimo.");
		AppDriver.tap(R.id.bt_action_other);
		tap(str(R.string.layout_action_wishlist));
		assertTrue(waitFor(() -> wishes(603)));

		// The ranking screen's movie sheet offers the same wishlist action as the post sheet.
		menu(R.string.menu_ranking);
		waitForText("THE SHAWSHANK REDEMPTION");
		tap("THE SHAWSHANK REDEMPTION");
		tap(str(R.string.layout_action_wishlist));
		assertTrue(waitFor(() -> wishes(278)));

		menu(R.string.menu_wishlist);
		waitForScreen(WishlistFragment.class);
		waitForText("THE SHAWSHANK REDEMPTION");
		assertNotNull(find("THE MATRIX"));
		// Opens the left menu, whose user row opens the profile.
		AppDriver.tap(R.id.header_left_button);
		tap("Ana Lima");
		waitForScreen(UserProfileFragment.class);
		// The counter shows above its label: 2 seeded movies and the 2 added.
		assertTrue(waitFor(() -> {
			// texts() lists the visible texts in screen order, so the counter is the entry just
			// before the last wishlist tab label.
			List<String> texts = AppDriver.texts();
			int label = texts.lastIndexOf(str(R.string.layout_profile_tab_wishlist));
			// label > 0 rules out both a missing label (-1) and a label with no text before it.
			return label > 0 && texts.get(label - 1).equals("4");
		}));
	}

	// J32 ========================================================================================

	@Test
	public void rankingGlobalAndPersonalTabs() {
		launchAs(ANA);
		menu(R.string.menu_ranking);
		waitForText("THE SHAWSHANK REDEMPTION");
		// Each rank label is followed by its title in the text order, so indexOf + 1 gives the
		// title at that rank.
		List<String> global = AppDriver.texts();
		assertEquals("THE SHAWSHANK REDEMPTION", global.get(global.indexOf("Top 1") + 1));
		assertEquals("THE MATRIX", global.get(global.indexOf("Top 2") + 1));

		tap(str(R.string.layout_ranking_tab_personal));
		// Tapping a category on the personal tab lists only the movies the user rated in it.
		tap("Superou as expectativas");
		waitForScreen(RankingPersonalFragment.class);
		waitForText("THE MATRIX");
		assertNull(find("THE SHAWSHANK REDEMPTION"));
	}

	/** The empty-state row of a tab whose load failed was once reused as a movie or category row when the data came. */
	@Test
	public void tabsWhoseLoadFailedShowTheirRowsWhenTappedAgain() {
		launchAs(ANA);
		AppDriver.offline(() -> {
			menu(R.string.menu_ranking);
			// Offline, each tab shows its no-data row. The personal one adds the user's first name
			// after one space.
			waitForText(str(R.string.ranking_global_no_data));
			tap(str(R.string.layout_ranking_tab_personal));
			waitForText(str(R.string.ranking_personal_no_data) + " Ana!");
		});
		// Back online, tapping each tab again must load real rows in place of the empty state.
		tap(str(R.string.layout_ranking_tab_global));
		waitForText("THE SHAWSHANK REDEMPTION");
		tap(str(R.string.layout_ranking_tab_personal));
		waitForText("Superou as expectativas");
	}

	@Test
	public void personalCategoryPagesItsMovies() {
		// Ana's average becomes 3 for all 14 movies: 11 new ratings and a second one on her 3.
		for (int movie : new int[] { 13, 680, 155, 129, 27205, 238, 666, 1885, 7347, 496243, 194 }) {
			// Each call posts a 3.0 rating with empty content.
			api(ANA, "POST", "post", "movieID", String.valueOf(movie), "rating", "3.0", "content", "");
		}
		api(ANA, "POST", "post", "movieID", "603", "rating", "2.0", "content", "");
		api(ANA, "POST", "post", "movieID", "598", "rating", "1.5", "content", "");
		api(ANA, "POST", "post", "movieID", "278", "rating", "1.0", "content", "");
		launchAs(ANA);
		menu(R.string.menu_ranking);
		tap(str(R.string.layout_ranking_tab_personal));
		// The category that the averaged movies fall into.
		tap("Bom passatempo");
		waitForScreen(RankingPersonalFragment.class);
		assertTrue(waitFor(() -> rows(list(R.id.list)) > 0));
		scrollToEnd(list(R.id.list));

		// All 14 rows arrive in exactly two movieRankingDetails requests, one for each page.
		assertTrue(waitFor(() -> rows(list(R.id.list)) == 14));
		assertEquals(2, BackendServer.calls("GET", "u1/movieRankingDetails"));
	}
}
