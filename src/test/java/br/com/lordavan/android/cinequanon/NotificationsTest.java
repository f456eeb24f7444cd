/*
 * Robolectric tests for in-app notifications, news, GCM pushes and unread badges, run at a fixed
 * 360 by 640 dp screen. Helpers either wait (until, waitForScreen, waitForBadge) or read UI state
 * (badge, headerIconShown, rows), while brunoComments and BackendServer create server-side events
 * that the app must pick up. push imitates a full GCM delivery: the broadcast, the service it
 * starts and that service's stop, after which shown() and shownTexts() read the notifications
 * Robolectric recorded. The J41 tests advance the main looper's clock by the refresh interval so
 * the periodic unread checks run.
 */
package br.com.lordavan.android.cinequanon;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import br.com.lordavan.android.cinequanon.activity.AuthenticationActivity;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.enums.NotificationType;
import br.com.lordavan.android.cinequanon.fragments.NotificationFragment;
import br.com.lordavan.android.cinequanon.fragments.PostFragment;
import br.com.lordavan.android.cinequanon.fragments.news.NewsDetailFragment;
import br.com.lordavan.android.cinequanon.fragments.news.NewsFragment;
import br.com.lordavan.android.cinequanon.fragments.profile.UserProfileFragment;
import br.com.lordavan.android.cinequanon.service.GCMIntentService;
import br.com.lordavan.android.cinequanon.view.NotificationView;

import static br.com.lordavan.android.cinequanon.AppDriver.api;
import static br.com.lordavan.android.cinequanon.AppDriver.app;
import static br.com.lordavan.android.cinequanon.AppDriver.current;
import static br.com.lordavan.android.cinequanon.AppDriver.launchAs;
import static br.com.lordavan.android.cinequanon.AppDriver.screen;
import static br.com.lordavan.android.cinequanon.AppDriver.settle;
import static br.com.lordavan.android.cinequanon.AppDriver.str;
import static br.com.lordavan.android.cinequanon.AppDriver.tap;
import static br.com.lordavan.android.cinequanon.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue "Notifications, news, push messages and unread badges": jobs J29 to J31, J41. */
@Config(qualifiers = "w360dp-h640dp")
public class NotificationsTest extends AppTest {

	private static final String ANA = "ana@cinequanon.example";
	private static final String BRUNO = "bruno@cinequanon.example";
	/**
	 * Menu option titles as the menu shows them, used both to tap an option and to read its badge.
	 */
	private static final String NOTIFICATIONS = "Notificações";
	private static final String NEWS = "Notícias";
	/** The newest of Ana's seeded notifications and the oldest one (the 12th). */
	private static final String CARLA_MENTION = "Carla Mendes mencionou você em um post.";
	/**
	 * Row texts of seeded and new notifications. BRUNO_COMMENT only exists after brunoComments has
	 * run.
	 */
	private static final String BRUNO_FOLLOWS = "Bruno Souza começou a seguir você.";
	private static final String BRUNO_COMMENT = "Bruno Souza comentou o seu post.";

	/**
	 * Requires the current screen to be both an instance of the class and visible, then settles so
	 * its content is laid out before any lookup.
	 */
	private static void waitForScreen(final Class<? extends Fragment> clazz) {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return clazz.isInstance(screen()) && screen().isVisible();
			}
		});
		settle();
	}

	private static void back() {
		// Goes through the activity's own back handling, so fragment pops happen as they would for
		// a user.
		current().onBackPressed();
		settle();
	}

	private static void openMenu() {
		((MainActivity) current()).toggleMenu();
		settle();
	}

	/** The badge of a left menu option, "" when hidden. */
	private static String badge(String option) {
		// Only laid-out children are scanned, so the option must be on screen. A hidden counter
		// reads as "", which lets tests compare with "" for no badge.
		ListView menu = (ListView) current().findViewById(R.id.list);
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.title);
			if (title != null && option.equals(String.valueOf(title.getText()))) {
				TextView count = (TextView) menu.getChildAt(i).findViewById(R.id.text_notification);
				return count.getVisibility() == View.VISIBLE ? String.valueOf(count.getText()) : "";
			}
		}
		// The option is not among the rows currently on screen.
		throw new AssertionError("No menu option " + option);
	}

	private static void waitForBadge(final String option, final String badge) {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return badge.equals(badge(option));
			}
		});
	}

	private static boolean headerIconShown() {
		return current().findViewById(R.id.header_notification_button).getVisibility() == View.VISIBLE;
	}

	private static ListView list(int id) {
		return (ListView) screen().getView().findViewById(id);
	}

	/** The rows of a paged list, without its loading footer. */
	private static int rows(ListView list) {
		// Only the footer is removed here, and headers are not subtracted.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** Bruno comments on Ana's latest post: a new notification for her. */
	private static void brunoComments() throws Exception {
		// The new notification exists only in the backend until the app loads its list again or
		// runs its next check.
		api(BRUNO, "POST", "p9/commentAdd", "userID", "u2", "content", "Bela escolha.");
	}

	/**
	 * Delivers a GCM message as Google Play services does (the RECEIVE broadcast), then runs the
	 * service that the receiver started, on its worker thread, until it stops. (Robolectric
	 * registers the manifest receiver without its filter's category, so the intent carries none.)
	 */
	private static void push(String... extras) {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Extras come as name and value pairs, so the count must be even.
		for (int i = 0; i < extras.length; i += 2) {
			gcm.putExtra(extras[i], extras[i + 1]);
		}
		app().sendBroadcast(gcm);
		AppDriver.idle();
		// The broadcast only records the service start. The shadow hands back that intent, and it
		// must name GCMIntentService.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The service is built and started by hand with the received intent. until waits for
		// stopSelf, so the service has finished its work before the assertions run.
		final GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
		settle();
	}

	private static List<Notification> shown() {
		// Every notification posted so far, as the shadow NotificationManager recorded them.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static List<String> shownTexts() {
		List<String> texts = new ArrayList<>();
		for (Notification notification : shown()) {
			// String.valueOf turns a missing text into "null" instead of throwing.
			texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	// J30 ========================================================================================

	@Test
	public void menuOpensTheNotificationsAndClearsTheBadges() {
		launchAs(ANA);
		openMenu();
		// The seeded unread count shows as "+9". Opening the list must clear both that badge and
		// the header bell.
		waitForBadge(NOTIFICATIONS, "+9");
		assertTrue(headerIconShown());

		tap(NOTIFICATIONS);
		waitForScreen(NotificationFragment.class);
		AppDriver.waitForText(CARLA_MENTION);
		// The first page holds 12 rows.
		assertEquals(12, rows(list(R.id.notification_list)));
		assertEquals("", badge(NOTIFICATIONS));
		assertFalse(headerIconShown());
	}

	@Test
	public void headerIconOpensTheListWhoseRowsOpenThePostAndTheProfile() {
		launchAs(ANA);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return headerIconShown();
			}
		});
		tap(R.id.header_notification_button);
		waitForScreen(NotificationFragment.class);

		tap(CARLA_MENTION);
		waitForScreen(PostFragment.class);
		AppDriver.waitForText("Emocionante com Ana Lima e Bruno Souza.");

		back();
		waitForScreen(NotificationFragment.class);
		AppDriver.waitForText(CARLA_MENTION);
		// Tapping the sender's picture, not the row, opens the sender's profile instead of the
		// post.
		list(R.id.notification_list).getChildAt(0).findViewById(R.id.userImage).performClick();
		waitForScreen(UserProfileFragment.class);
		AppDriver.waitForText("Carla Mendes");
		AppDriver.waitForText("Seguidores");
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		// One more notification than fits on a page, so a second page exists.
		brunoComments();
		launchAs(ANA);
		tap(R.id.header_notification_button);
		AppDriver.waitForText(BRUNO_COMMENT);
		settle();
		final ListView list = list(R.id.notification_list);
		assertEquals(12, rows(list));

		// Selecting the last row loads the next page. The new comment pushed the oldest seeded
		// notification onto it, making 13 rows.
		list.setSelection(rows(list) - 1);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == 13;
			}
		});
		list.setSelection(rows(list) - 1);
		AppDriver.waitForText(BRUNO_FOLLOWS);
		// Exactly two list requests were made: one for the first page and one for the second.
		assertEquals(2, BackendServer.calls("GET", "u1/notificationlist"));
	}

	@Test
	public void optionsRefreshReloadsAndClearEmptiesTheList() throws Exception {
		launchAs(ANA);
		tap(R.id.header_notification_button);
		AppDriver.waitForText(CARLA_MENTION);

		brunoComments();
		// Refresh reloads from the backend and picks up the comment made after the first load.
		tap(R.id.header_right_button);
		tap(str(R.string.layout_action_refresh));
		AppDriver.waitForText(BRUNO_COMMENT);

		tap(R.id.header_right_button);
		tap(str(R.string.layout_action_clear_notifications));
		AppDriver.waitForText(str(R.string.layout_notifications_no_data));
		// Clearing makes exactly one notificationClear request and empties the backend's list.
		assertEquals(1, BackendServer.calls("GET", "u1/notificationClear"));
		assertEquals(0, api(ANA, "GET", "u1/notificationlist", "page", "0").size());

		// Nothing left to clear: nothing is sent.
		tap(R.id.header_right_button);
		tap(str(R.string.layout_action_clear_notifications));
		// Lets any request go out before the count is checked again.
		settle();
		assertEquals(1, BackendServer.calls("GET", "u1/notificationClear"));
	}

	/**
	 * Rows that come while the list is flung wait for their posters: they once showed no progress
	 * there and lost their sender's picture instead.
	 */
	@Test
	public void rowsThatComeInAFlingShowTheirProgressAndKeepTheSendersPicture() throws Exception {
		launchAs(ANA);
		tap(R.id.header_notification_button);
		AppDriver.waitForText(CARLA_MENTION);
		ListView list = list(R.id.notification_list);
		// The list is flung before the refresh, so the rows of the reload are bound during the
		// fling.
		AppDriver.fling(list, true);

		brunoComments();
		tap(R.id.header_right_button);
		tap(str(R.string.layout_action_refresh));
		AppDriver.waitForText(BRUNO_COMMENT);
		settle();
		View row = list.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.poster_progress).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.poster).getVisibility());
		// The sender's picture stays visible while the poster waits.
		assertEquals(View.VISIBLE, row.findViewById(R.id.userImage).getVisibility());
		AppDriver.fling(list, false);
	}

	/** NotificationView once compared its TextView with "" where the message text was meant. */
	@Test
	public void onlyTypesWithAMessageGetTheFormattedText() {
		launchAs(ANA);
		// The views are built directly and fed hand-made notices, without the list or the backend.
		NotificationView follow = new NotificationView(current());
		follow.updateData(notice(NotificationType.FOLLOW_USER));
		TextView content = (TextView) follow.findViewById(R.id.content);
		assertEquals(BRUNO_FOLLOWS, String.valueOf(content.getText()));
		// A type with a message gets the formatted text, with links made clickable.
		assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);

		NotificationView message = new NotificationView(current());
		message.updateData(notice(NotificationType.MESSAGE));
		content = (TextView) message.findViewById(R.id.content);
		// A MESSAGE notice built with no message leaves the text empty and sets no movement
		// method.
		assertEquals("", String.valueOf(content.getText()));
		assertNull(content.getMovementMethod());
	}

	/**
	 * Builds a minimal notice from u2 dated now. type holds the enum's id.
	 */
	private static br.com.lordavan.android.cinequanon.model.json.Notification notice(NotificationType type) {
		br.com.lordavan.android.cinequanon.model.json.Notification notice = new br.com.lordavan.android.cinequanon.model.json.Notification();
		notice.type = type.id;
		notice.userID = "u2";
		notice.userFullName = "Bruno Souza";
		notice.date = new Date();
		return notice;
	}

	// J31 ========================================================================================

	@Test
	public void newsDetailShowsTheStyledTextAndLikeUnlikeReachTheBackend() throws Exception {
		launchAs(ANA);
		openMenu();
		// The seeded unread news show as a badge of 4, which opening the news list must clear.
		waitForBadge(NEWS, "4");
		tap(NEWS);
		waitForScreen(NewsFragment.class);
		assertEquals("", badge(NEWS));

		tap("Miyazaki volta a dirigir");
		waitForScreen(NewsDetailFragment.class);
		AppDriver.waitForText("Animação em Foco");
		AppDriver.waitForText("Miyazaki volta a dirigir");
		AppDriver.waitForText("0 curtidas");
		// The WebView shadow records the last loadDataWithBaseURL call. Its base URL points at the
		// app's assets, so the relative news.css link can load.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen().getView().findViewById(R.id.content)).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/", page.baseUrl);
		assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"news.css\" />"
				+ "<h1>Miyazaki</h1><p>O diretor confirmou um <b>novo longa</b>.</p>", page.data);
		// open throws when news.css is missing, which fails the test.
		app().getAssets().open("news.css").close(); // the style sheet is there

		// On the news detail header_right_button toggles the like, and the counter text changes
		// between singular and plural.
		tap(R.id.header_right_button);
		AppDriver.waitForText("1 curtida");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Polls because the like reaches the backend asynchronously.
				return api(ANA, "GET", "news/n4/fullData", "userID", "u1").get("liked").asBoolean();
			}
		});

		tap(R.id.header_right_button);
		AppDriver.waitForText("0 curtidas");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !api(ANA, "GET", "news/n4/fullData", "userID", "u1").get("liked").asBoolean();
			}
		});
	}

	// J29 ========================================================================================

	@Test
	public void mentionPushShowsANotificationAndRaisesTheBadge() {
		launchAs(ANA);
		tap(R.id.header_notification_button);
		AppDriver.waitForText(CARLA_MENTION);
		assertFalse(headerIconShown());

		// A type 2 push for u1, the signed-in user, with message id g1.
		push("type", "2", "content", "Bruno Souza", "userID", "u1", "id", "g1");
		assertEquals(1, shown().size());
		assertEquals("Bruno Souza " + str(R.string.notification_mention_post), shownTexts().get(0));
		// The push also raises the header bell and the menu badge while the list is open.
		assertTrue(headerIconShown());
		openMenu();
		waitForBadge(NOTIFICATIONS, "1");
	}

	/** A post's header has no bell: a mention pushed there once showed it, tied to the list's tap. */
	@Test
	public void mentionPushOnAPostShowsTheBellOnlyBackOnTheList() {
		launchAs(ANA);
		tap(R.id.header_notification_button);
		tap(CARLA_MENTION);
		waitForScreen(PostFragment.class);

		push("type", "2", "content", "Bruno Souza", "userID", "u1", "id", "g1");
		assertEquals(1, shown().size());
		// The post's header shows no bell even after the push, and it appears only back on the
		// list.
		assertFalse(headerIconShown());
		back();
		waitForScreen(NotificationFragment.class);
		assertTrue(headerIconShown());
	}

	@Test
	public void messageAndNewsPushesAreShownAndTheNewsOneOpensItsDetail() throws Exception {
		launchAs(ANA);
		push("type", "4", "content", "Sessão extra hoje!", "userID", "u1", "id", "g1");
		push("type", "8", "content", "Matrix ganha sessão especial", "newsID", "n2", "userID", "u1", "id", "g2");
		assertEquals(2, shown().size());
		assertTrue(shownTexts().contains("Sessão extra hoje!"));
		Notification news = null;
		// The news notification is found by its full text, which is the feed-news label, a space
		// and the pushed content.
		for (Notification each : shown()) {
			if ((str(R.string.notification_feed_news) + " Matrix ganha sessão especial").equals(
					String.valueOf(each.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				news = each;
			}
		}
		assertEquals(R.drawable.ic_notification_hot, news.getSmallIcon().getResId());

		// Sending the notification's content intent opens the app on the news detail for n2.
		news.contentIntent.send();
		AppDriver.follow();
		waitForScreen(NewsDetailFragment.class);
		AppDriver.waitForText("Matrix ganha sessão especial");
		AppDriver.waitForText("Tela Grande");
	}

	@Test
	public void pushesForAnotherUserOrWithASeenIdOrOfOtherTypesAreDropped() {
		launchAs(ANA);
		// A push for another user (u2) is dropped, and type 5 is among the types that show
		// nothing.
		push("type", "4", "content", "Oi, Bruno", "userID", "u2", "id", "g1");
		push("type", "5", "content", "Bruno Souza", "userID", "u1", "id", "g2");
		assertEquals(0, shown().size());

		push("type", "4", "content", "Oi, Ana", "userID", "u1", "id", "g3");
		// A repeat of the id g3 is dropped, so only the first push is shown.
		push("type", "4", "content", "Oi de novo", "userID", "u1", "id", "g3");
		assertEquals(1, shown().size());
		assertEquals("Oi, Ana", shownTexts().get(0));
	}

	/** A push without an id once crashed the service, or was dropped as a repeat of the last id. */
	@Test
	public void pushesWithoutAnIdAreShownBeforeAndAfterOneWithAnId() {
		launchAs(ANA);
		// The first and third pushes carry no id, and both must still be handled around the one
		// that has id g1.
		push("type", "4", "content", "Oi, Ana", "userID", "u1");
		push("type", "4", "content", "Sessão extra hoje!", "userID", "u1", "id", "g1");
		push("type", "4", "content", "Oi de novo", "userID", "u1");
		assertTrue(shownTexts().contains("Sessão extra hoje!"));
		assertTrue(shownTexts().contains("Oi de novo"));
	}

	// J41 ========================================================================================

	@Test
	public void newNotificationsAndNewsRaiseTheBadgesAtTheNextCheck() throws Exception {
		launchAs(ANA);
		openMenu();
		waitForBadge(NEWS, "4");
		tap(NEWS);
		waitForScreen(NewsFragment.class);
		tap(R.id.header_notification_button);
		AppDriver.waitForText(CARLA_MENTION);
		assertEquals("", badge(NEWS));
		assertEquals("", badge(NOTIFICATIONS));
		assertFalse(headerIconShown());

		brunoComments();
		// Creates both kinds of new events on the server after the badges were cleared.
		BackendServer.publishNews("Oscar anuncia os indicados", "<p>A lista saiu.</p>");
		settle();
		// Only the check made at launch has run so far, so the badge stays empty until the next
		// interval.
		assertEquals(1, BackendServer.calls("GET", "u1/unreadNotifications"));
		assertEquals("", badge(NOTIFICATIONS));

		// Advancing the main looper by BACKGROUND_REFRESH_INTERVAL minutes runs the next periodic
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Constants.BACKGROUND_REFRESH_INTERVAL));
		waitForBadge(NOTIFICATIONS, "1");
		waitForBadge(NEWS, "1");
		assertTrue(headerIconShown());
	}

	@Test
	public void noCheckIsMadeAfterLogoff() {
		launchAs(ANA);
		openMenu();
		ListView menu = (ListView) current().findViewById(R.id.list);
		// Logoff is the last menu item, so the menu is scrolled to it first.
		menu.setSelection(menu.getCount() - 1);
		tap(str(R.string.menu_logoff));
		// Confirms the logoff dialog, which leaves the user on the authentication screen.
		tap(R.id.confirm);
		settle();
		assertTrue(current() instanceof AuthenticationActivity);

		// Two full intervals pass after logoff. Both counts stay at 1, the launch check, so no
		// periodic check ran.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2 * Constants.BACKGROUND_REFRESH_INTERVAL));
		settle();
		assertEquals(1, BackendServer.calls("GET", "u1/unreadNotifications"));
		assertEquals(1, BackendServer.calls("GET", "news/unread"));
	}
}
