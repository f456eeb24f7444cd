/*
 * Robolectric tests that drive the app's feed as a seeded user and check what each post action
 * does: the full-screen poster, the stamps panel, trailers, links and mentions, deleting,
 * reporting, the feedback mail and the about screen. Each test starts the app with launchAs and
 * reaches a post through row(), which waits for the feed adapter to hold the post and scrolls it
 * into view. It then acts on that row's buttons, and waits with until and settle for the screen or
 * the backend replacement to reach the expected state. Backend effects are read from BackendServer
 * counters and the last stored problem report. Intents sent out of the app are read from the list
 * that outside() returns. The api helper writes server data directly before launch, so the feed
 * already shows it.
 */
package br.com.lordavan.android.cinequanon;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import backend.BackendServer;
import br.com.lordavan.android.cinequanon.activity.EulaActivity;
import br.com.lordavan.android.cinequanon.activity.FullScreenImageActivity;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.enums.Stamps;
import br.com.lordavan.android.cinequanon.fragments.AboutFragment;
import br.com.lordavan.android.cinequanon.fragments.PostCommentsFragment;
import br.com.lordavan.android.cinequanon.fragments.WishlistFragment;
import br.com.lordavan.android.cinequanon.fragments.profile.UserProfileFragment;
import br.com.lordavan.android.cinequanon.model.json.Post;

import static br.com.lordavan.android.cinequanon.AppDriver.app;
import static br.com.lordavan.android.cinequanon.AppDriver.current;
import static br.com.lordavan.android.cinequanon.AppDriver.find;
import static br.com.lordavan.android.cinequanon.AppDriver.inRow;
import static br.com.lordavan.android.cinequanon.AppDriver.launchAs;
import static br.com.lordavan.android.cinequanon.AppDriver.outside;
import static br.com.lordavan.android.cinequanon.AppDriver.screen;
import static br.com.lordavan.android.cinequanon.AppDriver.settle;
import static br.com.lordavan.android.cinequanon.AppDriver.str;
import static br.com.lordavan.android.cinequanon.AppDriver.tap;
import static br.com.lordavan.android.cinequanon.AppDriver.until;
import static br.com.lordavan.android.cinequanon.AppDriver.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue "Main screen, left menu and the feed": zoom, trailer, links, delete, report, feedback, about. */
@Config(qualifiers = "w360dp-h2400dp")
public class PostActionsTest extends AppTest {

	/**
	 * The account every test here signs in as.
	 */
	private static final String ANA = "ana@cinequanon.example";

	/**
	 * The class check alone is not enough: finding views in the fragment needs its view to exist
	 * and be visible, so all three conditions are polled together.
	 */
	private static void waitForScreen(final Class<? extends Fragment> clazz) {
		until(() -> clazz.isInstance(screen()) && screen().getView() != null && screen().isVisible());
	}

	/**
	 * A toggle, so call this only while the menu is closed; the settle lets its rows lay out
	 * before a tap.
	 */
	private static void openMenu() {
		((MainActivity) current()).toggleMenu();
		settle();
	}

	/** Scrolls the feed to the post and returns its row. */
	private static View row(final String postID) {
		// The feed loads asynchronously, so the row is only looked up once the adapter holds the
		// post.
		final ListView list = (ListView) screen().getView().findViewById(R.id.feed_list);
		until(() -> position(list, postID) >= 0);
		int position = position(list, postID);
		list.setSelection(position);
		settle();
		// getChildAt counts only laid-out children, so the adapter position is shifted by the
		// first visible one. For example, if the post is at position 7 and the list cannot scroll
		// past position 5, the post is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Scans the adapter linearly and skips non-Post items such as loading or header rows. It
	 * returns -1 when the post is absent, which the delete tests use to see that a row has gone.
	 */
	private static int position(ListView list, String postID) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Post && ((Post) item).postID.equals(postID)) {
				return i;
			}
		}
		return -1;
	}

	private static void click(View view) {
		// Runs the click listener directly, without touch events; settle lets the screen or
		// activity change that follows take place.
		view.performClick();
		settle();
	}

	/** A finger down and up on the view, as many times as asked, 100 ms apart. */
	private static void touch(View view, int times) {
		// With times 2, the downs fall at t and t+100 and the ups at t+50 and t+150. That is well
		// within the platform's double-tap timeout, so the view sees a double tap. Point (5, 5)
		// lies inside any view larger than a few pixels.
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < times; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
			time += 100;
		}
		settle();
	}

	/** Taps the clickable part of a text (a link or a mention) in the shown view that holds it. */
	private static void tapSpan(String containing, String part) {
		TextView view = (TextView) find(containing);
		Spanned text = (Spanned) view.getText();
		int at = text.toString().indexOf(part);
		// Exactly one span must cover the part, so the test fails if the text is not linked or if
		// two spans overlap it.
		ClickableSpan[] spans = text.getSpans(at, at + part.length(), ClickableSpan.class);
		assertEquals(1, spans.length);
		// Calls the span's handler directly instead of going through touch hit-testing on the
		// text.
		spans[0].onClick(view);
		settle();
	}

	/** Types the text into the report dialog and confirms. */
	private static void report(String message) {
		// The dialog's fields come from the commons module's layout, so its R ids are used rather
		// than the app's.
		AppDriver.type(br.com.lordavan.commons.R.id.mensagem, message);
		tap(br.com.lordavan.commons.R.id.confirm);
	}

	private static Map<String, String> waitForReport() {
		// Polls until the backend replacement has stored a report. A second report in the same
		// test must be waited for by its content, because the earlier one already makes this
		// non-null.
		until(() -> BackendServer.lastProblemReport() != null);
		return BackendServer.lastProblemReport();
	}

	private static Intent lastOutside() {
		// The newest intent sent out of the app; List.get throws if none has been sent.
		return outside().get(outside().size() - 1);
	}

	/** A call to the backend replacement as a seeded user (not through the app). */
	private static void api(String email, String path, String... params) throws Exception {
		// Logs in through the auth endpoint with the shared seeded password and reads the session
		// token from the JSON answer.
		JsonNode auth = new ObjectMapper().readTree(new URL(Constants.API_V1_URL + "auth?loginType=1&email="
				+ URLEncoder.encode(email, "utf-8") + "&password=senha123"));
		StringBuilder form = new StringBuilder();
		// params alternate name and value. For example, ("userID", "u2", "content", c) becomes
		// userID=u2&content= followed by c URL-encoded. An odd count overruns the array.
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "utf-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.API_V1_URL + path).openConnection();
		connection.setRequestMethod("POST");
		// The backend replacement takes the session token in this header.
		connection.setRequestProperty("App-Token", auth.get("token").asText());
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Checking the status here makes a failed setup call fail at its source, not later as a
		// missing row.
		assertEquals(200, connection.getResponseCode());
	}

	// J20: zoom ==================================================================================

	@Test
	public void zoomButtonAndDoubleTapShowThePosterFullScreen() {
		launchAs(ANA);
		click(row("p9").findViewById(R.id.bt_action_zoom));
		assertTrue(current() instanceof FullScreenImageActivity);
		assertTrue(current().getIntent().getStringExtra("url").endsWith("/images/poster/603.png"));
		final ImageView image = (ImageView) current().findViewById(R.id.img);
		until(() -> image.getDrawable() != null);

		tap(R.id.bt_back);
		assertTrue(current() instanceof MainActivity);

		// Two touches 100 ms apart make the double tap that opens the poster.
		touch(row("p9").findViewById(R.id.poster), 2);
		assertTrue(current() instanceof FullScreenImageActivity);
	}

	// The stamps panel: StampsAdapter sets GridButton.id, once declared as id_2 =================

	@Test
	public void stampsButtonShowsThePostsStamps() {
		launchAs(ANA);
		click(row("p6").findViewById(R.id.bt_action_stamps));
		// Labels are resolved through the app's resources, so they match the text the panel shows.
		waitForText(Stamps.STAMP_TOO_LONG.getLabel(app()));
		waitForText(Stamps.STAMP_GOOD_SPECIAL_EFFECTS.getLabel(app()));
		assertNull(find(Stamps.STAMP_GOOD_LENGTH.getLabel(app())));
	}

	// J21: trailer ===============================================================================

	@Test
	public void sponsoredPlayButtonAndPostSheetPlayTheTrailer() {
		launchAs(ANA);
		// A normal post hides the play button; only the sponsored row in the next step shows it.
		assertEquals(View.GONE, row("p9").findViewById(R.id.bt_video_player).getVisibility());
		touch(row("s1").findViewById(R.id.bt_video_player), 1);
		assertTrue(current() instanceof OpenYouTubePlayerActivity);
		assertEquals("ytv://iNc3pT10nQa", current().getIntent().getDataString());
		// Playing a sponsored trailer is recorded by the backend as one click on that post.
		until(() -> BackendServer.postClicks("s1") == 1);

		current().onBackPressed();
		AppDriver.follow();
		// The second path to a trailer goes through the post's options sheet instead of the play
		// button.
		click(row("p8").findViewById(R.id.bt_action_other));
		tap(str(R.string.layout_action_trailer));
		assertTrue(current() instanceof OpenYouTubePlayerActivity);
		assertEquals("ytv://fGmp1994bKz", current().getIntent().getDataString());
		waitForText("YouTube video: fGmp1994bKz\nhttps://www.youtube.com/watch?v=fGmp1994bKz");
	}

	// J22: links and mentions ====================================================================

	@Test
	public void linkInACommentOpensTheBrowserAndRecordsTheClick() throws Exception {
		String comment = "Crítica completa em http://movies.example/critica/matrix vale a leitura.";
		// Posted as the second seeded user before launch, so the comment is already in the feed
		// when it loads.
		api("bruno@cinequanon.example", "p9/commentAdd", "userID", "u2", "content", comment);
		launchAs(ANA);
		// Only brings the post into view, so its comment text is on screen for tapSpan.
		row("p9");
		tapSpan(comment, "http://movies.example/critica/matrix");
		assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
		assertEquals("http://movies.example/critica/matrix", lastOutside().getDataString());
		// Opening a link in a post's comment also counts one click on that post.
		until(() -> BackendServer.postClicks("p9") == 1);
	}

	@Test
	public void mentionOpensTheMentionedProfile() {
		launchAs(ANA);
		row("p8");
		tapSpan("Emocionante com Ana Lima e Bruno Souza.", "Bruno Souza");
		waitForScreen(UserProfileFragment.class);
		// The bio text confirms that the profile shown is the mentioned user's and not the
		// viewer's.
		waitForText("Ficção científica acima de tudo.");
	}

	// J28: delete ================================================================================

	@Test
	public void deleteFromTheSheetAsksFirstThenRemovesThePost() {
		launchAs(ANA);
		click(row("p9").findViewById(R.id.bt_action_other));
		tap(str(R.string.layout_action_delete));
		// Cancelling must send no delete request, which the next assertion checks.
		tap(br.com.lordavan.commons.R.id.cancel);
		settle();
		assertEquals(0, BackendServer.calls("POST", "p9/delete"));

		click(row("p9").findViewById(R.id.bt_action_other));
		tap(str(R.string.layout_action_delete));
		tap(br.com.lordavan.commons.R.id.confirm);
		final ListView list = (ListView) screen().getView().findViewById(R.id.feed_list);
		// The confirmed delete is done once the row leaves the adapter.
		until(() -> position(list, "p9") < 0);
		settle();
		assertEquals(1, BackendServer.calls("POST", "p9/delete"));
	}

	@Test
	public void aDeleteThatTheBackendRefusesLeavesThePostInTheFeed() {
		launchAs(ANA);
		// The button is taken while the session is valid; after reset the backend refuses the
		// delete and the app shows its session-expired message.
		View options = row("p9").findViewById(R.id.bt_action_other);
		BackendServer.reset();
		click(options);
		tap(str(R.string.layout_action_delete));
		tap(br.com.lordavan.commons.R.id.confirm);
		waitForText("Sua sessão expirou. Entre novamente.");
		AppDriver.quiet();
		assertTrue(position((ListView) screen().getView().findViewById(R.id.feed_list), "p9") >= 0);
	}

	@Test
	public void theSheetOffersEditAndDeleteToTheAuthorAndReportToOthers() {
		launchAs(ANA);
		click(row("p9").findViewById(R.id.bt_action_other));
		assertTrue(find(str(R.string.layout_action_delete)) != null && find(str(R.string.layout_action_edit)) != null);
		assertNull(find(str(R.string.bt_action_report_problem)));
		// Closing the first sheet keeps its entries from being found when the second sheet is
		// checked.
		ShadowDialog.getLatestDialog().dismiss();

		// The other post's sheet must offer a report and neither delete nor edit.
		click(row("p8").findViewById(R.id.bt_action_other));
		assertTrue(find(str(R.string.bt_action_report_problem)) != null);
		assertNull(find(str(R.string.layout_action_delete)));
		assertNull(find(str(R.string.layout_action_edit)));
	}

	// J35: report a problem ======================================================================

	@Test
	public void reportOnAPostReachesTheBackend() {
		launchAs(ANA);
		click(row("p8").findViewById(R.id.bt_action_other));
		tap(str(R.string.bt_action_report_problem));
		report("Spoiler sem aviso.");
		assertEquals(str(R.string.alert_success_report_problem), ShadowToast.getTextOfLatestToast());
		Map<String, String> report = waitForReport();
		assertEquals("p8", report.get("postID"));
		assertEquals("Spoiler sem aviso.", report.get("message"));
		// The reporter is the signed-in user's id, and a post report carries no comment or movie
		// key.
		assertEquals("u1", report.get("reporter"));
		assertFalse(report.containsKey("commentID") || report.containsKey("movieID"));
	}

	@Test
	public void anEmptyReportIsNotSent() {
		launchAs(ANA);
		click(row("p8").findViewById(R.id.bt_action_other));
		tap(str(R.string.bt_action_report_problem));
		// Text of only spaces counts as empty: no prompt is left shown, no toast appears and no
		// reportProblem call is made.
		report("   ");
		settle();
		assertNull(find(str(R.string.msg_report_problem_post)));
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, BackendServer.calls("POST", "reportProblem"));
	}

	@Test
	public void reportsOnACommentAndAMovieCarryOnlyTheirOwnTarget() {
		launchAs(ANA);
		click(row("p1").findViewById(R.id.bt_action_comment));
		waitForScreen(PostCommentsFragment.class);
		// A comment report starts from the options button in the comment's row on the comments
		// screen.
		click(inRow(waitForText("Preciso rever."), R.id.bt_action_options));
		tap(str(R.string.bt_action_report_problem));
		report("Comentário ofensivo.");
		Map<String, String> report = waitForReport();
		assertEquals("p1", report.get("postID"));
		assertTrue(report.get("commentID") != null);
		assertFalse(report.containsKey("movieID"));

		openMenu();
		tap(str(R.string.menu_wishlist));
		waitForScreen(WishlistFragment.class);
		tap("THE GODFATHER");
		tap(str(R.string.bt_action_report_problem));
		report("Sinopse errada.");
		// The comment report is still stored, so the wait matches the new message rather than a
		// non-null report.
		until(() -> "Sinopse errada.".equals(BackendServer.lastProblemReport().get("message")));
		report = BackendServer.lastProblemReport();
		assertEquals("238", report.get("movieID"));
		assertFalse(report.containsKey("postID") || report.containsKey("commentID"));
	}

	// J38: feedback ==============================================================================

	@Test
	public void feedbackMailCarriesTheVersion() {
		launchAs(ANA);
		openMenu();
		tap(str(R.string.menu_feedback));
		// The feedback item sends a mail intent out of the app.
		Intent mail = lastOutside();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("suporte@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body must hold the signed-in user's name line and the version line exactly as given.
		assertTrue(body, body.contains("\nUsuário: Ana Lima\nVersão: 1.0/1\n"));
	}

	// J39: about =================================================================================

	@Test
	public void aboutShowsTheVersionAndEachButtonStartsItsIntent() {
		launchAs(ANA);
		openMenu();
		tap(str(R.string.menu_about));
		waitForScreen(AboutFragment.class);
		waitForText(str(R.string.about_version_text) + " 1.0");
		// Both the store links checked below are built from the app's package name.
		String store = "details?id=" + app().getPackageName();

		tap(str(R.string.layout_about_share));
		// Share wraps its SEND intent in a chooser, so the SEND intent is read from the chooser's
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, lastOutside().getAction());
		Intent share = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://play.google.com/store/apps/" + store));

		tap(str(R.string.layout_about_review));
		assertEquals("market://" + store, lastOutside().getDataString());

		tap(str(R.string.layout_about_facebook));
		assertEquals("https://www.facebook.com/cinequanon", lastOutside().getDataString());

		tap(str(R.string.layout_about_lordavan));
		assertEquals("http://lordavan.example/", lastOutside().getDataString());

		// The license entry opens an activity inside the app instead of sending an intent out.
		tap(str(R.string.eula_title));
		assertTrue(current() instanceof EulaActivity);
	}

	@Test
	public void facebookButtonOpensTheFacebookAppWhenInstalled() {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// With this package registered in the shadow package manager, the about button sends the
		// page deep link instead of the web address.
		shadowOf(app().getPackageManager()).installPackage(facebook);
		launchAs(ANA);
		openMenu();
		tap(str(R.string.menu_about));
		tap(str(R.string.layout_about_facebook));
		assertEquals("fb://page/" + str(R.string.app_fb_page_id), lastOutside().getDataString());
	}
}
