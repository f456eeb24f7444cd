/*
 * Drives the first-start walkthrough through AppDriver: each test launches the app and reads the
 * ViewPager of whatever activity is current. The pager starts with three pages, and a button is
 * tapped on the location page by its visible string. The tests check that answering the location
 * page adds a fourth page and moves to it, and that finishing lands on AuthenticationActivity.
 * They also check that finishing clears the stored walkthrough flag, so a second launch skips the
 * walkthrough, and what consent and check time are stored.
 */
package br.com.lordavan.android.cinequanon;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import br.com.lordavan.android.cinequanon.activity.AuthenticationActivity;
import br.com.lordavan.android.cinequanon.activity.WalkthroughActivity;
import br.com.lordavan.android.cinequanon.helper.SharedPreferencesHelper;
import br.com.lordavan.android.cinequanon.singleton.ContextKey;

import static br.com.lordavan.android.cinequanon.AppDriver.app;
import static br.com.lordavan.android.cinequanon.AppDriver.current;
import static br.com.lordavan.android.cinequanon.AppDriver.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 2: first start, the walkthrough and the location consent. */
public class WalkthroughTest extends AppTest {

	private ViewPager pager() {
		// Looks up current() on every call, so after a screen change it reads the new activity's
		// views rather than a pager held from before.
		return (ViewPager) current().findViewById(R.id.pager);
	}

	/** Swipes to the location page and answers it. */
	private void answerLocation(String button) {
		// Index 2 is the third and last page of the initial three-page adapter, the location page;
		// AppDriver.idle runs between the swipe and the tap.
		pager().setCurrentItem(2);
		AppDriver.idle();
		AppDriver.tap(button);
	}

	@Test
	public void firstStartShowsTheWalkthrough() {
		assertTrue(launch() instanceof WalkthroughActivity);
	}

	@Test
	public void walkthroughEndsOnAuthenticationAndIsNotShownAgain() {
		launch();
		assertEquals(3, pager().getAdapter().getCount());
		// Answering the location page grows the adapter from 3 to 4 pages and moves to the new
		// last page, index 3.
		answerLocation(app().getString(R.string.layout_bt_later));
		assertEquals(4, pager().getAdapter().getCount());
		assertEquals(3, pager().getCurrentItem());

		AppDriver.tap(app().getString(R.string.layout_bt_start));
		assertTrue(current() instanceof AuthenticationActivity);
		// The default true means a missing key would read as true, so this passes only if the flag
		// was actually written as false.
		assertFalse(SharedPreferencesHelper.getBoolean(app(), ContextKey.SESSION_SHOW_WALKTHROUGH, true));

		// A fresh launch in the same run now opens authentication directly, because the stored
		// flag is read at start.
		assertTrue(launch() instanceof AuthenticationActivity);
	}

	/** A walkthrough left (or turned) once stayed on the bus, and the next one's finish reached its dead views. */
	@Test
	public void aWalkthroughLeftEarlierTakesNoPartInTheNextOne() {
		// An earlier walkthrough is run through its whole lifecycle and destroyed before the new
		// launch; its pager must still show 3 pages at index 0 after the new one is answered, so
		// the answer reached only the new activity.
		WalkthroughActivity left = Robolectric.buildActivity(WalkthroughActivity.class).setup().pause().stop().destroy().get();
		launch();
		answerLocation(app().getString(R.string.layout_bt_later));
		assertEquals(4, pager().getAdapter().getCount());
		ViewPager leftPager = (ViewPager) left.findViewById(R.id.pager);
		assertEquals(3, leftPager.getAdapter().getCount());
		assertEquals(0, leftPager.getCurrentItem());
	}

	@Test
	public void locationOkStoresConsent() {
		launch();
		answerLocation(app().getString(R.string.layout_bt_allow));
		// The default false makes only a stored true pass.
		assertTrue(SharedPreferencesHelper.getBoolean(app(), ContextKey.SESSION_LOCATION_PERMISSION, false));
		assertEquals(3, pager().getCurrentItem());
	}

	@Test
	public void locationLaterStoresRefusalAndTheDate() {
		launch();
		answerLocation(app().getString(R.string.layout_bt_later));
		assertFalse(SharedPreferencesHelper.getBoolean(app(), ContextKey.SESSION_LOCATION_PERMISSION, true));
		Calendar checked = SharedPreferencesHelper.getCalendar(app(), ContextKey.SESSION_LOCATION_PERMISSION_LAST_CHECK, null);
		// The stored check time must lie within 60000 ms of now; if no time was stored, checked is
		// null and this line throws.
		assertTrue(Math.abs(checked.getTimeInMillis() - System.currentTimeMillis()) < 60000);
	}
}
