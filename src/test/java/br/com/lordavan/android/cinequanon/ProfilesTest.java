/*
 * Robolectric tests for profiles, following, searches, editing the profile, changing the password,
 * invites and the counters after a removal, run as seeded users. The helpers here find text by
 * walking the shown view tree themselves, case-insensitively and skipping hidden views. They look
 * in the main frame's screen, the top dialog or the menu's search pages. Taps climb from the found
 * view to the first clickable ancestor, or hand a list row to its AdapterView. Results are checked
 * on screen, through BackendServer call counters, and through AppDriver.api, which reads the
 * backend's JSON as a given user. Lists, follows and saves finish asynchronously, so most checks
 * poll with until.
 */
package br.com.lordavan.android.cinequanon;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;
import br.com.lordavan.android.cinequanon.activity.AuthenticationActivity;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.adapter.UserSearchListAdapter;
import br.com.lordavan.android.cinequanon.bus.AndroidBus;
import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.fragments.InviteFriendsFragment;
import br.com.lordavan.android.cinequanon.fragments.PostFragment;
import br.com.lordavan.android.cinequanon.fragments.profile.UserProfileFragment;
import br.com.lordavan.android.cinequanon.fragments.profile.UserProfileSettingsFragment;
import br.com.lordavan.android.cinequanon.fragments.profile.UserProfileSettingsPasswordFragment;
import br.com.lordavan.android.cinequanon.fragments.timeline.TimelineUserFragment;
import br.com.lordavan.android.cinequanon.model.json.Post;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;
import br.com.lordavan.android.cinequanon.view.menu.ProfileView;
import br.com.lordavan.commons.view.GridButton;
import br.com.lordavan.commons.view.sticky.StickyListHeadersListView;

import static br.com.lordavan.android.cinequanon.AppDriver.api;
import static br.com.lordavan.android.cinequanon.AppDriver.auth;
import static br.com.lordavan.android.cinequanon.AppDriver.app;
import static br.com.lordavan.android.cinequanon.AppDriver.current;
import static br.com.lordavan.android.cinequanon.AppDriver.inRow;
import static br.com.lordavan.android.cinequanon.AppDriver.launchAs;
import static br.com.lordavan.android.cinequanon.AppDriver.root;
import static br.com.lordavan.android.cinequanon.AppDriver.screen;
import static br.com.lordavan.android.cinequanon.AppDriver.settle;
import static br.com.lordavan.android.cinequanon.AppDriver.str;
import static br.com.lordavan.android.cinequanon.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue "Profiles and people": jobs J23 to J25, J36, J37 and J42. */
public class ProfilesTest extends AppTest {

	/**
	 * The two accounts tests sign in as; BRUNO also serves as an outside reader for api checks.
	 */
	private static final String ANA = "ana@cinequanon.example";
	private static final String BRUNO = "bruno@cinequanon.example";

	// Helpers ====================================================================================

	private static void waitForScreen(final Class<? extends Fragment> clazz) {
		// Polls all three conditions, because finding views needs the fragment's view to exist and
		// show, not just the right class.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return clazz.isInstance(screen()) && screen().getView() != null && screen().isVisible();
			}
		});
	}

	/** The shown view of the main frame's screen (or of the top dialog) that shows the text. */
	private static View shown(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog's views sit outside the fragment's view, so the search starts from
		// root() then. A dismissed latest dialog fails isShowing and is ignored.
		View top = dialog != null && dialog.isShowing() ? root() : screen().getView();
		return find(top, text);
	}

	private static View find(View view, String text) {
		// isShown is false if the view or any ancestor is hidden, so a whole hidden subtree is
		// skipped.
		if (view == null || !view.isShown()) {
			return null;
		}
		// Matching is trimmed and case-insensitive, so "The Godfather" finds a label that reads
		// "THE GODFATHER ". The first match in child order wins.
		if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View waitForText(final String text) {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown(text) != null;
			}
		});
		// Looked up again after the wait, so the returned view is the one shown now.
		return shown(text);
	}

	/** Taps the view of the screen that shows the text, or the first clickable view that holds it. */
	private static void tap(String text) {
		View view = waitForText(text);
		// A text view is seldom clickable itself, so the loop climbs parents. If it reaches a list
		// row first, it uses the list's item click with the row's position and id, since rows
		// answer through the AdapterView rather than performClick.
		while (!view.isClickable()) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	private static void tap(int id) {
		// Adds a settle after AppDriver.tap, so follow-up work has run before the next step.
		AppDriver.tap(id);
		settle();
	}

	/** Taps the button (by id) in the row that shows the text. */
	private static void tapInRow(String text, int id) {
		inRow(waitForText(text), id).performClick();
		settle();
	}

	/**
	 * Opens the menu and taps an item by its text. Like the toggle, it expects the menu to be
	 * closed.
	 */
	private static void menu(String item) {
		((MainActivity) current()).toggleMenu();
		settle();
		AppDriver.tap(item);
		settle();
	}

	/** Taps the menu's first row, the user's own name and picture. */
	private static void openOwnProfile() {
		((MainActivity) current()).toggleMenu();
		settle();
		// Climbs from a known menu item to the ListView that holds the menu rows.
		View row = AppDriver.find(str(R.string.menu_timeline));
		while (!(row instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView menu = (ListView) row;
		// Row 0 is the user's own name and picture, which have no fixed text to tap by, so it is
		// clicked by position.
		menu.performItemClick(menu.getChildAt(0), 0, menu.getItemIdAtPosition(0));
		settle();
		waitForScreen(UserProfileFragment.class);
		waitForText("Crítica de cinema nas horas vagas.");
		firstPageShown();
	}

	/** Until the first tab's page has come, the list holds only its loading row (no item), and a tab tapped then asks for nothing. */
	private static void firstPageShown() {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Unwraps the sticky list and its header adapter to reach the rows' own adapter,
				// whose item 0 is non-null only once a page has arrived.
				ListAdapter rows = ((HeaderViewListAdapter) profileList().getWrappedList().getAdapter()).getWrappedAdapter();
				return rows.getCount() > 0 && rows.getItem(0) != null;
			}
		});
	}

	/** Types in the menu's search box and presses Enter. */
	private static void search(String term) {
		((MainActivity) current()).toggleMenu();
		settle();
		EditText input = (EditText) current().findViewById(R.id.menuSearch);
		// The box gets focus first; Enter key-down alone then submits the search.
		input.requestFocus();
		settle();
		input.setText(term);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
	}

	/** Searches from the menu and shows the people found. */
	private static void searchUsers(String term) {
		search(term);
		// After the search, switches the menu's results to the people tab.
		AppDriver.tap(str(R.string.menu_search_users));
		settle();
	}

	/** Waits for a result of the menu's search that shows the text. */
	private static View result(final String text) {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Results live in the menu's search pager, so the search starts there and not at
				// the screen.
				return find(current().findViewById(R.id.search_pager), text) != null;
			}
		});
		return find(current().findViewById(R.id.search_pager), text);
	}

	/** Taps the result that shows the text: the view that answers taps, or else its list row. */
	private static void tapResult(String text) {
		View view = result(text);
		// Stops at the first clickable view or at a list row, whichever comes first while
		// climbing. A clickable view is tapped directly; otherwise the row goes through its list.
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		settle();
	}

	private static String counter(int id) {
		// Counters are compared as text, for example "3".
		return String.valueOf(((TextView) screen().getView().findViewById(id)).getText());
	}

	private static void waitForCounter(final int id, final String value) {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return value.equals(counter(id));
			}
		});
	}

	private static StickyListHeadersListView profileList() {
		// The profile's sticky-header list; getWrappedList gives its inner ListView.
		return (StickyListHeadersListView) screen().getView().findViewById(R.id.list);
	}

	/** A finger drag up the list by dy pixels, then lifted. */
	private static void drag(View list, int dy) {
		long t = android.os.SystemClock.uptimeMillis();
		// For example, with height 1000 and dy 500: down at y=990, ten moves 50 ms apart step 50
		// px each to y=490, then the lift at t+600 at y=490.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - dy, 0));
		settle();
	}

	/** Waits until the timeline's list holds the post. */
	private static void waitForFeedPost(final String postID) {
		// The list is taken once from the activity, so it must already exist when this is called;
		// only its items are polled.
		final ListView feed = (ListView) current().findViewById(R.id.feed_list);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < feed.getAdapter().getCount(); i++) {
					Object item = feed.getAdapter().getItem(i);
					if (item instanceof Post && postID.equals(((Post) item).postID)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private static void back() {
		current().onBackPressed();
		settle();
	}

	private static String toast() {
		// Text of the newest toast, or null when none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	private static byte[] bytes(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body; readAllBytes needs Java 9 or later.
			return in.readAllBytes();
		}
	}

	// J23 View a profile ========================================================================

	@Test
	public void ownProfileFromTheMenuShowsCountersEachTabAndOpensAPost() {
		launchAs(ANA);
		openOwnProfile();
		// Seeded counts for the own profile; the later tests that delete items start from these
		// values.
		assertEquals("3", counter(R.id.counter_movies));
		assertEquals("2", counter(R.id.counter_wishlist));
		assertEquals("3", counter(R.id.counter_followers));
		assertEquals("3", counter(R.id.counter_following));
		waitForText("The Shawshank Redemption");

		tap(str(R.string.layout_profile_tab_wishlist));
		waitForText("The Godfather");
		tap(str(R.string.layout_profile_tab_followers));
		waitForText("Bruno Souza");
		tap(str(R.string.layout_profile_tab_following));
		waitForText("Maria Silva");

		tap(str(R.string.layout_profile_tab_movies));
		tap("The Shawshank Redemption");
		waitForScreen(PostFragment.class);
		waitForText("Esperança é uma coisa boa.");
	}

	@Test
	public void anotherProfileFromANameHidesTheFollowButtonsOfItsLists() {
		launchAs(ANA);
		openOwnProfile();
		tap(str(R.string.layout_profile_tab_followers));
		tap("Bruno Souza");
		waitForText("Ficção científica acima de tudo.");
		assertEquals("1", counter(R.id.counter_followers));
		// A tab tapped before the first page has arrived asks for nothing, so this waits first.
		firstPageShown();
		tap(str(R.string.layout_profile_tab_following));
		// On someone else's profile, the follow buttons in its lists are hidden.
		assertFalse(inRow(waitForText("Carla Mendes"), R.id.button).isShown());
	}

	@Test
	public void theNextPageLoadsWhenScrolledToTheEndAndTheTabHeaderStaysOnTop() throws Exception {
		// 22 extra posts on top of the 3 seeded give 25 movies, more than one page.
		for (int i = 0; i < 22; i++) {
			api(ANA, "POST", "post", "movieID", "13", "rating", "3", "content", "Nota " + i, "stamps", "[]");
		}
		launchAs(ANA);
		openOwnProfile();
		assertEquals("25", counter(R.id.counter_movies));
		// Only the first page has been asked for at this point.
		assertEquals(1, BackendServer.calls("GET", "u1/profileMovielist"));

		final ListView list = profileList().getWrappedList();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The drag runs inside the polled condition, so each poll scrolls half a list
				// height further until the last title appears.
				drag(list, list.getHeight() / 2);
				return shown("Cidade de Deus") != null;
			}
		});
		// Exactly one more page was asked for, and the list has scrolled past the profile header
		// while the tab header stays shown.
		assertEquals(2, BackendServer.calls("GET", "u1/profileMovielist"));
		assertTrue(list.getFirstVisiblePosition() > 1);
		assertNotNull(shown(str(R.string.layout_profile_tab_followers)));
	}

	// J24 Follow and unfollow ====================================================================

	@Test
	public void followFromAProfileHeaderChangesTheCounterAndReloadsTheTimeline() throws Exception {
		launchAs(BRUNO);
		searchUsers("maria");
		tapResult("Maria Silva");
		waitForScreen(UserProfileFragment.class);
		waitForText("Entrei pelo Facebook.");
		assertEquals("1", counter(R.id.counter_followers));

		// The header's right button follows or unfollows on another user's profile; the counter
		// goes from 1 to 2.
		tap(R.id.header_right_button);
		waitForCounter(R.id.counter_followers, "2");
		assertEquals(str(R.string.profile_start_following) + " Maria Silva", toast());
		// Confirms the follow on the backend by reading that profile as the same user.
		assertTrue(api(BRUNO, "GET", "u4/profile").get("following").asBoolean());
		back();
		// Two steps back reach the timeline, which must now hold a post of the followed user.
		back();
		waitForScreen(TimelineUserFragment.class);
		waitForFeedPost("p5");
	}

	@Test
	public void unfollowFromAProfileHeader() throws Exception {
		launchAs(BRUNO);
		searchUsers("maria");
		tapResult("Maria Silva");
		waitForText("Entrei pelo Facebook.");
		tap(R.id.header_right_button);
		waitForCounter(R.id.counter_followers, "2");
		tap(R.id.header_right_button);
		// A second tap undoes the follow and brings the counter back to 1.
		waitForCounter(R.id.counter_followers, "1");
		assertEquals(str(R.string.profile_end_following) + " Maria Silva", toast());
		assertFalse(api(BRUNO, "GET", "u4/profile").get("following").asBoolean());
	}

	/** A follow refused for an ended session once crashed: it ends the session, as the other calls do. */
	@Test
	public void followWithAnEndedSessionLeadsToTheLogin() throws Exception {
		launchAs(BRUNO);
		searchUsers("maria");
		tapResult("Maria Silva");
		waitForText("Entrei pelo Facebook.");
		// The reset comes after the profile is shown, so only the follow call is refused.
		BackendServer.reset();

		tap(R.id.header_right_button);
		waitForText("Sua sessão expirou. Entre novamente.");
		tap(R.id.ok);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return current() instanceof AuthenticationActivity;
			}
		});
		// No follow toast may appear when the session has ended.
		assertNull(toast());
	}

	@Test
	public void unfollowAfterScrollingAProfileKeepsTheNameInTheHeader() throws Exception {
		for (int i = 0; i < 22; i++) {
			api(ANA, "POST", "post", "movieID", "13", "rating", "3", "content", "Nota " + i, "stamps", "[]");
		}
		launchAs(BRUNO);
		searchUsers("ana");
		tapResult("Ana Lima");
		waitForText("Crítica de cinema nas horas vagas.");
		final TextView title = (TextView) current().findViewById(R.id.header_title);
		final ListView list = profileList().getWrappedList();
		// Scrolls until the header title appears in place of the scrolled-away profile header.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				drag(list, list.getHeight() / 2);
				return title.isShown();
			}
		});
		assertEquals("ANA LIMA", String.valueOf(title.getText()));

		tap(R.id.header_right_button);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return toast() != null;
			}
		});
		assertEquals(str(R.string.profile_end_following) + " Ana Lima", toast());
		// After the unfollow, the header must still show the same upper-cased name.
		assertTrue(title.isShown());
		assertEquals("ANA LIMA", String.valueOf(title.getText()));
	}

	@Test
	public void followFromTheUserSearchShowsThatUsersPostsInTheTimeline() throws Exception {
		launchAs(BRUNO);
		searchUsers("maria");
		// Follows from the button in the search result's row, without opening the profile.
		inRow(result("Maria Silva"), R.id.button).performClick();
		settle();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return toast() != null;
			}
		});
		assertEquals(str(R.string.profile_start_following) + " Maria Silva", toast());
		assertTrue(api(BRUNO, "GET", "u4/profile").get("following").asBoolean());
		waitForFeedPost("p5");
	}

	@Test
	public void unfollowAndFollowAgainFromMyFollowingList() throws Exception {
		launchAs(ANA);
		openOwnProfile();
		tap(str(R.string.layout_profile_tab_following));
		tapInRow("Carla Mendes", R.id.button);
		// The own following count drops from 3 to 2 and returns to 3 on the second tap.
		waitForCounter(R.id.counter_following, "2");
		assertEquals(str(R.string.profile_end_following) + " Carla Mendes", toast());
		assertFalse(api(ANA, "GET", "u3/profile").get("following").asBoolean());

		tapInRow("Carla Mendes", R.id.button);
		waitForCounter(R.id.counter_following, "3");
		assertEquals(str(R.string.profile_start_following) + " Carla Mendes", toast());
		assertTrue(api(ANA, "GET", "u3/profile").get("following").asBoolean());
	}

	// J25 Search =================================================================================

	@Test
	public void aMovieFoundFromTheMenuOpensItsSheet() {
		launchAs(ANA);
		search("matrix");
		// A movie result is tapped by its subtitle line.
		tapResult("1999, Lana Wachowski, Lilly Wachowski");
		settle();
		waitForText(str(R.string.layout_action_classification));
		assertNotNull(shown(str(R.string.layout_action_wishlist)));
		// The sheet for a movie found by search offers the wishlist but no delete.
		assertNull(shown(str(R.string.layout_action_delete)));
	}

	@Test
	public void aUserFoundFromTheMenuOpensTheProfile() {
		launchAs(ANA);
		searchUsers("souza");
		tapResult("Bruno Souza");
		waitForScreen(UserProfileFragment.class);
		waitForText("Ficção científica acima de tudo.");
	}

	/** How many objects of the class the app's event bus holds. */
	private static int onTheBus(Class<?> clazz) throws Exception {
		// Reads the bus's private registered set by reflection, so this breaks if that field
		// changes name or type.
		Field registered = AndroidBus.class.getDeclaredField("registered");
		registered.setAccessible(true);
		int count = 0;
		for (Object object : (Set<?>) registered.get(CinequanonContext.getInstance().bus)) {
			count += clazz.isInstance(object) ? 1 : 0;
		}
		return count;
	}

	/** How many spinners the menu's search pages show. */
	private static int searchSpinners(View view) {
		// Checks the visibility of each loading view itself and not of its ancestors.
		int count = view.getId() == R.id.loading && view.getVisibility() == View.VISIBLE ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += searchSpinners(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}

	/**
	 * A rotation builds the main screen again: the menu's search once reached results lists that no
	 * longer showed, and the old menu's profile row and people list stayed on the bus.
	 */
	@Test
	public void aRecreatedScreenSearchesItsShownListsAndLeavesTheOldOnesOffTheBus() throws Exception {
		launchAs(ANA);
		searchUsers("souza");
		result("Bruno Souza");
		current().recreate();
		settle();
		searchUsers("souza");
		tapResult("Bruno Souza");
		waitForScreen(UserProfileFragment.class);
		// After the rebuild, exactly one profile row and one people list adapter stay registered:
		// the new screen's.
		assertEquals(1, onTheBus(ProfileView.class));
		assertEquals(1, onTheBus(UserSearchListAdapter.class));
	}

	/** Searches that the backend refuses (here the session has ended) end their spinners, on both tabs. */
	@Test
	public void refusedMenuSearchesEndTheirSpinners() {
		launchAs(ANA);
		// Resetting the backend before the search makes every search call refused.
		BackendServer.reset();
		search("matrix");
		waitForText("Sua sessão expirou. Entre novamente.");
		AppDriver.quiet();
		assertEquals(0, searchSpinners(current().findViewById(R.id.search_pager)));

		View tab = find(current().getWindow().getDecorView(), str(R.string.menu_search_users));
		while (!tab.isClickable()) {
			tab = (View) tab.getParent();
		}
		tab.performClick();
		settle();
		AppDriver.quiet();
		// One refused call per tab, counted across the people and movie searches together.
		assertEquals(2, BackendServer.calls("GET", "user") + BackendServer.calls("GET", "movie"));
		assertEquals(0, searchSpinners(current().findViewById(R.id.search_pager)));
	}

	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void betaUsersAfterAPeopleSearchListsEveryOtherUser() {
		launchAs(ANA);
		searchUsers("prado");
		result("Elisa Prado");
		// Leaving the search box hides the results and shows the menu's rows again
		current().findViewById(R.id.menuSearch).clearFocus();
		settle();
		AppDriver.tap(str(R.string.menu_beta_users));
		settle();
		// Each seeded user other than the signed-in one must appear in the list.
		for (String name : Arrays.asList("Bruno Souza", "Carla Mendes", "Maria Silva", "Elisa Prado", "Cine Estúdio")) {
			AppDriver.waitForText(name);
		}
	}

	// J36 Edit my profile ========================================================================

	private static void openSettings() {
		// On the own profile, the header's right button opens the settings instead of following.
		openOwnProfile();
		tap(R.id.header_right_button);
		waitForScreen(UserProfileSettingsFragment.class);
	}

	@Test
	public void editedProfileIsSavedAndTheMenuShowsTheNewName() throws Exception {
		// The avatar is read before the edit so the saved picture can be told apart from it.
		byte[] placeholder = bytes(Constants.API_V1_URL + "u1/avatar");
		launchAs(ANA);
		openSettings();
		AppDriver.type(R.id.input_user_first_name, "Ana Beatriz");
		AppDriver.type(R.id.input_user_email, "anab@cinequanon.example");
		AppDriver.type(R.id.input_user_bio, "Só clássicos.");
		tap(R.id.input_user_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, so month 0 with day 2 is the second of January 1991.
		picker.updateDate(1991, 0, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		tap(R.id.input_user_gender);
		AppDriver.tap(str(R.string.register_input_gender_male));
		// A genre button answers only touches, so it is pressed with touch rather than tap.
		touch(waitForText(str(R.string.genre_action)));

		Uri picture = Uri.parse("content://pictures/1");
		// The fake content address returns bytes fetched from the backend's picture endpoint,
		// standing in for an image the user picks.
		shadowOf(app().getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(bytes(System.getProperty("api.host") + "/facebook/picture")));
		tap(R.id.input_user_image);
		Intent chooser = AppDriver.outside().get(AppDriver.outside().size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		// Hands the picked address back to the activity as the result of its get-content request.
		shadowOf(current()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));

		tap(R.id.header_right_button);
		waitForScreen(UserProfileFragment.class);
		// The profile shows the edited first name followed by the unchanged last name.
		assertEquals("Ana Beatriz Lima", String.valueOf(((TextView) current().findViewById(R.id.username)).getText()));

		// The profile is read back under the new e-mail, which proves the e-mail change was saved.
		JsonNode saved = api("anab@cinequanon.example", "GET", "u1/profile");
		assertEquals("Ana Beatriz", saved.get("firstName").asText());
		assertEquals("Só clássicos.", saved.get("bio").asText());
		assertEquals("M", saved.get("gender").asText());
		assertEquals("[18,35,28]", saved.get("genrePreferences").toString());
		assertFalse(Arrays.equals(placeholder, bytes(Constants.API_V1_URL + "u1/avatar")));
		Calendar birthday = Calendar.getInstance();
		// The birthday is stored as epoch milliseconds and read back in the default time zone.
		birthday.setTimeInMillis(saved.get("birthday").asLong());
		assertEquals(Arrays.asList(1991, 0, 2), Arrays.asList(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH)));
	}

	/** A finger down and up, as GridButton only answers touches. */
	private static void touch(View view) {
		// Climbs to the GridButton that holds the found view, then sends a down and an up at (1,
		// 1) with the same time.
		while (!(view instanceof GridButton)) {
			view = (View) view.getParent();
		}
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	@Test
	public void anEmailOfAnotherUserIsRefusedAndNothingIsSaved() {
		launchAs(ANA);
		openSettings();
		AppDriver.type(R.id.input_user_email, BRUNO);
		tap(R.id.header_right_button);
		waitForText(str(R.string.alert_error_user_id_unavailable));
		// The e-mail check refuses the address before any update request is sent.
		assertEquals(0, BackendServer.calls("POST", "u1/userUpdate"));
	}

	/** An update that the backend refuses (here the session ended after the e-mail check) leaves the form open. */
	@Test
	public void aRefusedUpdateLeavesTheFormOpen() throws Exception {
		launchAs(ANA);
		openSettings();
		AppDriver.type(R.id.input_user_first_name, "Ana Beatriz");
		// performClick without a settle, so the app has not yet read the check's answer when the
		// reset comes.
		current().findViewById(R.id.header_right_button).performClick();
		// The check's answer is in; the session ends before the app reads it
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits at most 500 × 20 ms = 10 s for the e-mail check to have been made and for every
		// pool task to finish.
		for (int i = 0; i < 500 && (BackendServer.calls("GET", "u1/checkEmail") == 0 || tasks.getCompletedTaskCount() != tasks.getTaskCount()); i++) {
			Thread.sleep(20);
		}
		BackendServer.reset();
		settle();
		AppDriver.quiet();
		// The update itself was sent once and refused, so the form stays open with the error
		// toast.
		assertEquals(1, BackendServer.calls("POST", "u1/userUpdate"));
		assertTrue(screen() instanceof UserProfileSettingsFragment);
		assertEquals(str(R.string.alert_error_user_profile_update), toast());
	}

	@Test
	public void deleteAndRestoreMyAccount() throws Exception {
		launchAs(ANA);
		openSettings();
		tap(str(R.string.layout_bt_delete_account));
		tap(R.id.confirm);
		waitForText(str(R.string.layout_bt_restore_account));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// A user search by that first name, as the other account, finds nobody while the
				// account is deleted.
				return api(BRUNO, "GET", "user", "name", "Ana").size() == 0;
			}
		});
		tap(str(R.string.layout_bt_restore_account));
		tap(R.id.confirm);
		waitForText(str(R.string.layout_bt_delete_account));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return api(BRUNO, "GET", "user", "name", "Ana").size() == 1;
			}
		});
	}

	// J37 Change my password =====================================================================

	private static void changePassword(String current, String next, String confirm) {
		AppDriver.type(R.id.input_user_password_old, current);
		AppDriver.type(R.id.input_user_password_new, next);
		AppDriver.type(R.id.input_user_password_confirm, confirm);
		// tap(int) settles, so any client-side error is already set when this returns.
		tap(R.id.header_right_button);
	}

	private static CharSequence error(int id) {
		// The field's error text, or null when no error is set.
		return ((EditText) screen().getView().findViewById(id)).getError();
	}

	@Test
	public void aWrongPasswordShowsItsErrorAndTheRightOneTakesTheNewPassword() throws Exception {
		launchAs(ANA);
		openSettings();
		tap(str(R.string.layout_bt_change_password));
		waitForScreen(UserProfileSettingsPasswordFragment.class);

		changePassword("errada", "novaSenha1", "novaSenha1");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return error(R.id.input_user_password_old) != null;
			}
		});
		// The error for a wrong old password comes back from the backend, so it is polled.
		assertEquals(str(R.string.alert_error_user_password_wrong), String.valueOf(error(R.id.input_user_password_old)));

		changePassword("senha123", "novaSenha1", "novaSenha1");
		waitForScreen(UserProfileSettingsFragment.class);
		// After the change, the new password logs in and the old one yields no token.
		assertEquals("u1", auth(ANA, "novaSenha1").get("userID").asText());
		assertFalse(auth(ANA, "senha123").has("token"));
	}

	@Test
	public void thePasswordFormIsCheckedBeforeSending() {
		launchAs(ANA);
		openSettings();
		tap(str(R.string.layout_bt_change_password));
		waitForScreen(UserProfileSettingsPasswordFragment.class);
		changePassword("", "novaSenha1", "novaSenha1");
		// These errors are set before any request, so they are read without waiting.
		assertEquals(str(R.string.alert_error_user_password), String.valueOf(error(R.id.input_user_password_old)));
		changePassword("senha123", "novaSenha1", "outra");
		assertEquals(str(R.string.alert_error_user_password_not_equals), String.valueOf(error(R.id.input_user_password_confirm)));
		assertEquals(0, BackendServer.calls("POST", "u1/changePassword"));
	}

	// J42 Invite friends =========================================================================

	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void inviteFriendsFromTheMenuSendsTheInviteAndGoesBack() {
		launchAs(ANA);
		menu(str(R.string.invite_friends_header_title));
		waitForScreen(InviteFriendsFragment.class);
		waitForText("Bruno Costa");
		// Sending the invite returns to the timeline.
		tap(R.id.header_right_button);
		waitForScreen(TimelineUserFragment.class);
	}

	// Counters after a removal (§11-A3) ==========================================================

	@Test
	public void deletingAPostOnMyProfileLowersTheMoviesCountByOne() throws Exception {
		launchAs(ANA);
		openOwnProfile();
		tapInRow("The Matrix", R.id.bt_action_options);
		tap(str(R.string.layout_action_delete));
		tap(R.id.confirm);
		// The movies count drops from the seeded 3 to 2 after the delete.
		waitForCounter(R.id.counter_movies, "2");
		settle();
		// Read again after a settle, so pending work has had its chance to change the count.
		assertEquals("2", counter(R.id.counter_movies));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return api(ANA, "GET", "u1/profile").get("moviesCount").asInt() == 2;
			}
		});
	}

	@Test
	public void aDeleteThatTheBackendRefusesKeepsThePostAndTheCount() {
		launchAs(ANA);
		openOwnProfile();
		// Reset after the profile loads, so only the delete is refused.
		BackendServer.reset();
		tapInRow("The Matrix", R.id.bt_action_options);
		tap(str(R.string.layout_action_delete));
		tap(R.id.confirm);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BackendServer.calls("POST", "p9/delete") == 1;
			}
		});
		AppDriver.quiet();
		// The refused delete leaves the count at 3 and the row in place.
		assertEquals("3", counter(R.id.counter_movies));
		assertNotNull(find(screen().getView(), "The Matrix"));
	}

	@Test
	public void removingAWishlistMovieLowersOnlyTheWishlistCount() throws Exception {
		launchAs(ANA);
		openOwnProfile();
		tap(str(R.string.layout_profile_tab_wishlist));
		tap("The Godfather");
		tap(str(R.string.layout_action_wishlist_remove));
		tap(R.id.confirm);
		waitForCounter(R.id.counter_wishlist, "1");
		// Removing from the wishlist lowers only the wishlist count, from 2 to 1; the movies count
		// stays 3.
		assertEquals("3", counter(R.id.counter_movies));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return api(ANA, "GET", "u1/profile").get("wishlistCount").asInt() == 1;
			}
		});
	}
}
