/*
 * End-to-end account tests: each test drives the app through AppDriver against the local
 * BackendServer, taps and types on the current screen, and polls for asynchronous results with
 * await, which keeps running the main looper and following started activities. Results are checked
 * in three places: the session the app stores in shared preferences, the backend's own record of
 * sessions, devices and calls, and the texts, errors and toasts shown. Tests pass account and
 * backend settings through system properties, which clearSettings removes after every test. Most
 * scenarios start from launch, toAuthentication or a session stored beforehand with
 * AppDriver.storeSession.
 */
package br.com.lordavan.android.cinequanon;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.BackendServer;
import br.com.lordavan.android.cinequanon.activity.AuthenticationActivity;
import br.com.lordavan.android.cinequanon.activity.EulaActivity;
import br.com.lordavan.android.cinequanon.activity.MainActivity;
import br.com.lordavan.android.cinequanon.activity.UserRegisterActivity;
import br.com.lordavan.android.cinequanon.activity.WaitingPermissionActivity;
import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.fragments.NoConnectionFragment;
import br.com.lordavan.android.cinequanon.fragments.register.UserRegisterFormFragment;
import br.com.lordavan.android.cinequanon.fragments.register.UserRegisterMovieGenrer;
import br.com.lordavan.android.cinequanon.fragments.register.UserRegisterWelcomeFragment;
import br.com.lordavan.android.cinequanon.fragments.timeline.TimelineUserFragment;
import br.com.lordavan.android.cinequanon.helper.SharedPreferencesHelper;
import br.com.lordavan.android.cinequanon.singleton.ContextKey;
import br.com.lordavan.commons.view.GridButton;

import static br.com.lordavan.android.cinequanon.AppDriver.app;
import static br.com.lordavan.android.cinequanon.AppDriver.current;
import static br.com.lordavan.android.cinequanon.AppDriver.launch;
import static br.com.lordavan.android.cinequanon.AppDriver.str;
import static br.com.lordavan.android.cinequanon.AppDriver.tap;
import static br.com.lordavan.android.cinequanon.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue "Accounts": resuming a session, logging in and out, Facebook, registration, waiting for access, no connection. */
public class AccountsTest extends AppTest {

	/**
	 * Runs after every test, even a failing one, so that a property one test sets cannot change
	 * the accounts or backend answers that the next test sees.
	 */
	@After
	public void clearSettings() {
		for (String key : new String[] { "backend.minAppVersion", "facebook.id", "facebook.name", "facebook.email", "facebook.birthday" }) {
			System.clearProperty(key);
		}
	}

	/** Registration with the Facebook account Davi Rocha, unknown to the backend: the filled form. */
	private static void facebookRegistration(String birthday) {
		// These properties choose the account that the Facebook button yields. The birthday is
		// given month first: "03/05/1990" shows up in the form as "05/03/1990".
		System.setProperty("facebook.id", "100000000000777");
		System.setProperty("facebook.name", "Davi Rocha");
		System.setProperty("facebook.email", "davi@cinequanon.example");
		System.setProperty("facebook.birthday", birthday);
		toAuthentication();
		tap(R.id.bt_register_facebook);
		awaitActivity(UserRegisterActivity.class);
		// Waiting for the first name makes sure the form has been filled from the account before
		// callers read its fields.
		AppDriver.waitForText("Davi");
	}

	/** A start after the walkthrough with no stored user: the authentication screen. */
	private static Activity toAuthentication() {
		// With the walkthrough marked as seen and no stored user, the launch ends on the
		// authentication screen; launch returns whatever activity is current after following.
		SharedPreferencesHelper.setBoolean(app(), ContextKey.SESSION_SHOW_WALKTHROUGH, false);
		return launch();
	}

	private static void await(Callable<Boolean> condition) {
		// On timeout the failure message is the description of the screen as it stands, which
		// shows where the flow stopped.
		assertTrue(AppDriver.describe(), AppDriver.waitFor(condition));
	}

	/** Lets time pass on the main thread (the app's delayed steps: the menu's switch, the retry). */
	private static void later(long millis) {
		// Moves the looper's clock forward so that delayed posts run, and follow then starts any
		// activity those posts asked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		AppDriver.follow();
	}

	private static void awaitActivity(final Class<? extends Activity> clazz) {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return clazz.isInstance(current());
			}
		});
	}

	private static Fragment shown(Class<? extends Fragment> clazz) {
		// Only fragments that are visible count, and the first match is returned, so a page that
		// the pager keeps but does not show is not found.
		for (Fragment fragment : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
			if (clazz.isInstance(fragment) && fragment.isVisible()) {
				return fragment;
			}
		}
		return null;
	}

	private static void awaitFragment(final Class<? extends Fragment> clazz) {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The instanceof check comes first, so shown's cast never meets an activity that
				// has no fragment manager.
				return current() instanceof FragmentActivity && shown(clazz) != null;
			}
		});
	}

	private static String storedUserID() {
		return SharedPreferencesHelper.getString(app(), ContextKey.SESSION_LAST_USER_ID, null);
	}

	/** The GCM stand-in's registration id of this install. */
	private static String gcmRegistrationID() {
		// Reads the id from the preferences file named after the GCM library; null means this
		// install holds no registration.
		return app().getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE).getString("registration_id", null);
	}

	private static void login(String email, String password) {
		// Tapping the login text opens the form. type sets the fields at once, and only the final
		// tap reaches the backend.
		tap(str(R.string.layout_bt_login));
		type(R.id.input_user_id, email);
		type(R.id.input_user_password, password);
		tap(R.id.bt_login);
	}

	private static CharSequence error(int id) {
		// Returns null when the field has no error; callers wrap it in String.valueOf, so a
		// missing error fails with "null" rather than throwing.
		return ((EditText) current().findViewById(id)).getError();
	}

	// 1. Resume a stored session ================================================================

	@Test
	public void storedSessionResumesOnTheTimeline() {
		String id = AppDriver.storeSession("ana@cinequanon.example", "senha123");
		launch();
		awaitActivity(MainActivity.class);
		awaitFragment(TimelineUserFragment.class);
		// The resumed session must still be one the backend knows, so the stored token was reused
		// rather than replaced.
		assertTrue(BackendServer.hasSession(id));
	}

	@Test
	public void refusedResumeAsksForLogin() {
		// Raising the backend's required app version makes the resume fail; the version alert is
		// the expected result.
		System.setProperty("backend.minAppVersion", "1000000");
		String id = AppDriver.storeSession("ana@cinequanon.example", "senha123");
		launch();
		AppDriver.waitForText(str(R.string.alert_error_app_version));
		tap(R.id.ok);
		awaitActivity(AuthenticationActivity.class);
		// Any refused resume must also clear the stored user.
		assertNull(storedUserID());
		// Cleared here, not left to clearSettings, so the next two resumes pass the version check.
		System.clearProperty("backend.minAppVersion");

		// A token of another account than the stored user
		AppDriver.storeSession("bruno@cinequanon.example", "senha123");
		// The token now belongs to the second account while the stored id is the first one's,
		// which the app must treat as an invalid user.
		SharedPreferencesHelper.setString(app(), ContextKey.SESSION_LAST_USER_ID, id);
		launch();
		AppDriver.waitForText(str(R.string.alert_error_user_invalid));
		tap(R.id.ok);
		awaitActivity(AuthenticationActivity.class);
		assertNull(storedUserID());

		// A token the backend no longer knows: no alert
		AppDriver.storeSession("ana@cinequanon.example", "senha123");
		// The backend never issued this token, so the resume fails quietly and goes straight to
		// authentication.
		SharedPreferencesHelper.setString(app(), ContextKey.SESSION_LAST_TOKEN, "expired");
		launch();
		awaitActivity(AuthenticationActivity.class);
		assertNull(storedUserID());
	}

	// 2. Terms ==================================================================================

	@Test
	public void termsShowTheEula() throws Exception {
		toAuthentication();
		tap(R.id.eula_terms);
		// follow already started the activity inside tap, so no waiting is needed.
		assertTrue(current() instanceof EulaActivity);
		WebView eula = (WebView) current().findViewById(R.id.eula);
		String html = shadowOf(eula).getLastLoadDataWithBaseURL().data;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(app().getAssets().open("eula.html"), "UTF-8"))) {
			StringBuilder asset = new StringBuilder();
			// readLine drops line ends, so equality means the app hands the WebView the asset's
			// lines joined without separators.
			for (String line; (line = in.readLine()) != null;) {
				asset.append(line);
			}
			assertEquals(asset.toString(), html);
		}
		// Without this, the test would also pass if the asset and the loaded data were both empty.
		assertTrue(html.contains("<"));
		tap(R.id.bt_close);
		assertTrue(current() instanceof AuthenticationActivity);
	}

	// 3. Log in, 10. push registration ==========================================================

	@Test
	public void loginOpensTheTimelineAndRegistersTheDevice() {
		toAuthentication();
		login("ana@cinequanon.example", "senha123");
		awaitActivity(MainActivity.class);
		awaitFragment(TimelineUserFragment.class);
		// Device registration runs in the background after the login, so the test waits until the
		// backend lists a device for u1 before it compares ids.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !BackendServer.registeredDevices("u1").isEmpty();
			}
		});
		assertEquals(gcmRegistrationID(), BackendServer.registeredDevices("u1").get(0));
		assertEquals("u1", storedUserID());
	}

	@Test
	public void loginFormShowsItsErrors() {
		toAuthentication();
		// An empty field is caught on the device, so the error is already set when tap returns.
		login("", "senha123");
		assertEquals(str(R.string.alert_error_user_email), String.valueOf(error(R.id.input_user_id)));
		login("ana@cinequanon.example", "");
		assertEquals(str(R.string.alert_error_user_password), String.valueOf(error(R.id.input_user_password)));

		// A wrong password does reach the backend, so this error only comes after its answer,
		// hence the await.
		type(R.id.input_user_password, "errada");
		tap(R.id.bt_login);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return error(R.id.input_user_id) != null;
			}
		});
		assertEquals(str(R.string.alert_error_user_login), String.valueOf(error(R.id.input_user_id)));
		assertTrue(current() instanceof AuthenticationActivity);
		assertNull(storedUserID());
	}

	// 4. Recover a password =====================================================================

	@Test
	public void forgotPasswordReachesTheBackend() {
		toAuthentication();
		tap(str(R.string.layout_bt_login));
		tap(R.id.bt_forgot_password);
		AppDriver.waitForText(str(R.string.alert_error_user_email));
		// The first tap had an empty email, which shows an alert; closing it leaves the form ready
		// for the second attempt.
		tap(R.id.ok);

		type(R.id.input_user_id, "carla@cinequanon.example");
		tap(R.id.bt_forgot_password);
		AppDriver.waitForText(str(R.string.auth_forgot_password_confirm));
		tap(R.id.confirm);
		// The toast appears as soon as the user confirms, before the backend call finishes, which
		// is why it is checked before the wait.
		assertEquals(str(R.string.auth_forgot_password_alert), ShadowToast.getTextOfLatestToast());
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BackendServer.lastPasswordReset() != null;
			}
		});
		assertEquals("carla@cinequanon.example", BackendServer.lastPasswordReset());
	}

	// 5. Facebook ===============================================================================

	@Test
	public void facebookAccountLinkedToABackendAccountSignsIn() {
		// With no facebook.* property set, the account the button yields is linked to backend user
		// u4, so the flow skips registration.
		toAuthentication();
		tap(R.id.bt_register_facebook);
		awaitActivity(MainActivity.class);
		awaitFragment(TimelineUserFragment.class);
		assertEquals("u4", storedUserID());
	}

	@Test
	public void unknownFacebookAccountOpensTheFilledRegistrationForm() {
		facebookRegistration("03/05/1990");
		assertEquals("Rocha", ((EditText) current().findViewById(R.id.input_user_last_name)).getText().toString());
		assertEquals("davi@cinequanon.example", ((EditText) current().findViewById(R.id.input_user_email)).getText().toString());
		assertEquals("05/03/1990", ((EditText) current().findViewById(R.id.input_user_birthday)).getText().toString());
	}

	@Test
	public void theFacebookBirthdayStaysTheSameWhenTheFormIsShownAgain() {
		// A day of 25 can only be a day, so this value shows that the month comes first.
		facebookRegistration("03/25/1990");
		tap(R.id.input_user_gender);
		tap(str(R.string.register_input_gender_male));
		// The pager's pages all use the id bt_ok, so the button is looked up inside the visible
		// page instead of the whole window.
		pageButton(UserRegisterFormFragment.class, R.id.bt_ok).performClick();
		// A second of looper time lets the pager finish moving to the next page.
		AppDriver.settle();
		pageButton(UserRegisterWelcomeFragment.class, R.id.bt_ok).performClick();
		AppDriver.settle();
		assertNull(shown(UserRegisterFormFragment.class));
		// Back from the genres, two pages away: the form's view is made again
		((ViewPager) current().findViewById(R.id.pager)).setCurrentItem(0);
		AppDriver.settle();
		tap(R.id.input_user_birthday);
		DatePicker date = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// DatePicker months start at 0, so 2 is March: the dialog must keep the 25 March read from
		// the account.
		assertEquals(Arrays.asList(1990, 2, 25), Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth()));
	}

	@Test
	public void facebookAccountWithoutEmailIsRefused() {
		// An empty email is set here, and the Facebook login must refuse it.
		System.setProperty("facebook.email", "");
		toAuthentication();
		tap(R.id.bt_register_facebook);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getTextOfLatestToast is null until a toast shows; equals on the resource text
				// then just returns false and the polling goes on.
				return str(R.string.alert_error_login_facebook_email).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(current() instanceof AuthenticationActivity);
		assertNull(storedUserID());
	}

	// 6. Register ===============================================================================

	/** The registration form, filled in as a user does (gender from its list, birthday from the date dialog). */
	private static void fillRegistration(String email) {
		type(R.id.input_user_first_name, "Davi");
		type(R.id.input_user_last_name, "Rocha");
		type(R.id.input_user_email, email);
		type(R.id.input_user_password, "segredo1");
		type(R.id.input_user_password_confirm, "segredo1");
		type(R.id.input_user_bio, "Cinéfilo");
		tap(R.id.input_user_gender);
		tap(str(R.string.register_input_gender_male));
		tap(R.id.input_user_birthday);
		DatePicker date = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// Month 2 is March, so the field reads "5/3/1990", day first and without leading zeros, as
		// the next test asserts.
		date.updateDate(1990, 2, 5);
		// button1 is the dialog's positive button, which copies the date into the field.
		tap(android.R.id.button1);
	}

	/** Form OK, welcome OK, two genres, save. */
	private static void sendRegistration() {
		pageButton(UserRegisterFormFragment.class, R.id.bt_ok).performClick();
		// Each page change is run on the looper before the next page's contents are looked for.
		AppDriver.idle();
		// The welcome line is built from two resources around the first name, so it must match the
		// shown text exactly.
		AppDriver.waitForText(str(R.string.register_welcome_1) + " Davi" + str(R.string.register_welcome_2));
		pageButton(UserRegisterWelcomeFragment.class, R.id.bt_ok).performClick();
		AppDriver.idle();
		chooseGenre(str(R.string.genre_action));
		chooseGenre(str(R.string.genre_comedy));
		pageButton(UserRegisterMovieGenrer.class, R.id.bt_save).performClick();
	}

	@Test
	public void registrationCreatesTheAccountWithItsPicture() throws Exception {
		toAuthentication();
		tap(R.id.bt_register_cinequanon);
		assertTrue(current() instanceof UserRegisterActivity);
		fillRegistration("davi@cinequanon.example");
		assertEquals("5/3/1990", ((EditText) current().findViewById(R.id.input_user_birthday)).getText().toString());

		// A 300 by 300 picture, so that cutting it to 200 by 200 can be seen in the uploaded
		// avatar.
		File image = new File(app().getCacheDir(), "me.png");
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(image)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tap(R.id.input_user_image);
		// The picker opens another app, so follow records its intent in outside instead of
		// launching it; the last entry is the newest.
		Intent picker = AppDriver.outside().get(AppDriver.outside().size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// Hands the file's URI back as the picker's result, as a chosen picture would arrive.
		shadowOf(current()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

		sendRegistration();
		awaitActivity(MainActivity.class);
		awaitFragment(TimelineUserFragment.class);

		// final, because the anonymous condition below reads it.
		final String id = storedUserID();
		assertTrue(BackendServer.hasSession(id));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !BackendServer.registeredDevices(id).isEmpty();
			}
		});
		// Fetched straight from the backend over HTTP, so the check sees what was uploaded, not
		// what the app caches.
		BufferedImage avatar = ImageIO.read(new URL(Constants.API_V1_URL + id + "/avatar"));
		// The chosen picture, cut to 200 x 200 (the backend's placeholder is 100 x 100)
		assertEquals(200, avatar.getWidth());
		assertEquals(200, avatar.getHeight());
	}

	@Test
	public void registrationChecksTheFormAndTheEmail() {
		toAuthentication();
		tap(R.id.bt_register_cinequanon);
		// A bad email, passwords that differ and no birthday: one press must show all three
		// errors.
		type(R.id.input_user_email, "ana@");
		type(R.id.input_user_password, "segredo1");
		type(R.id.input_user_password_confirm, "segredo2");
		pageButton(UserRegisterFormFragment.class, R.id.bt_ok).performClick();
		AppDriver.idle();
		assertEquals(str(R.string.alert_error_user_password_not_equals), String.valueOf(error(R.id.input_user_password_confirm)));
		assertEquals(str(R.string.alert_error_user_email2), String.valueOf(error(R.id.input_user_email)));
		assertEquals(str(R.string.alert_error_user_birthday), String.valueOf(error(R.id.input_user_birthday)));
		// The form's errors keep the pager on the form.
		assertNull(shown(UserRegisterWelcomeFragment.class));

		fillRegistration("ana@cinequanon.example");
		sendRegistration();
		// The refusal is matched as a literal text, not a string resource.
		AppDriver.waitForText("Este e-mail já está cadastrado.");
		assertTrue(current() instanceof UserRegisterActivity);
		assertNull(storedUserID());
	}

	private static View pageButton(Class<? extends Fragment> page, int id) {
		// Searches only inside the visible page, for the same reason as the bt_ok lookups above.
		return shown(page).getView().findViewById(id);
	}

	/** Touches a genre's button, as GridButton only answers touches. */
	private static void chooseGenre(String genre) {
		View button = AppDriver.waitForText(genre);
		// waitForText returns the label, so the loop climbs the parents to the GridButton that
		// holds it.
		while (!(button instanceof GridButton)) {
			button = (View) button.getParent();
		}
		// A down followed by an up at (1, 1) inside the button makes one complete touch.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	// 7. Waiting for access =====================================================================

	@Test
	public void waitingAccountSeesTheWaitingScreenAndLeavingLogsOff() {
		final String id = AppDriver.storeSession("elisa@cinequanon.example", "senha123");
		launch();
		awaitActivity(WaitingPermissionActivity.class);
		// Closing the waiting screen must log off: the local session at once, and the backend
		// session once its call has answered.
		tap(R.id.bt_close);
		assertTrue(current() instanceof AuthenticationActivity);
		assertNull(storedUserID());
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !BackendServer.hasSession(id);
			}
		});

		login("elisa@cinequanon.example", "senha123");
		awaitActivity(WaitingPermissionActivity.class);
		// onBackPressed only finishes the activity; follow then drops it and shows the
		// authentication screen.
		current().onBackPressed();
		AppDriver.follow();
		assertTrue(current() instanceof AuthenticationActivity);
		assertNull(storedUserID());
	}

	// 8. No connection ==========================================================================

	@Test
	public void noConnectionThenRetryOpensTheTimelineAndStaysThere() throws Exception {
		AppDriver.storeSession("ana@cinequanon.example", "senha123");
		// The launch runs with the backend stopped; offline starts it again on the same port
		// afterwards, so the retry can succeed.
		AppDriver.offline(new Runnable() {
			@Override
			public void run() {
				launch();
				awaitActivity(MainActivity.class);
				// The main screen shows the no-connection page only after a delay, so the clock
				// moves forward before the fragment is waited for.
				later(300);
				awaitFragment(NoConnectionFragment.class);
			}
		});
		tap(R.id.bt_retry);
		later(1000);
		awaitFragment(TimelineUserFragment.class);

		// The main screen made again (here by a new launch) keeps the timeline (§11-A11)
		launch();
		assertTrue(current() instanceof MainActivity);
		// Looper time for any delayed step of the new main screen, which must not replace the
		// timeline.
		later(1000);
		assertNotNull(shown(TimelineUserFragment.class));
		assertNull(shown(NoConnectionFragment.class));
	}

	// 9. Log off ================================================================================

	@Test
	public void logoffFromTheMenuEndsTheSession() {
		toAuthentication();
		login("ana@cinequanon.example", "senha123");
		awaitActivity(MainActivity.class);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !BackendServer.registeredDevices("u1").isEmpty();
			}
		});
		// Login's device registration finishes first, so the logoff must also remove a device that
		// really exists.
		tap(R.id.header_left_button);
		ListView menu = (ListView) current().findViewById(R.id.list);
		// Selecting the last entry brings the logoff row on screen, since a ListView only creates
		// the rows it shows.
		menu.setSelection(menu.getCount() - 1);
		AppDriver.idle();
		tap(str(R.string.menu_logoff));
		tap(R.id.confirm);
		assertTrue(current() instanceof AuthenticationActivity);
		// The logoff ends the session only: the device leaves through the app's unregisterDevice,
		// sent after it
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !BackendServer.hasSession("u1") && BackendServer.registeredDevices("u1").isEmpty();
			}
		});
		// Exactly one unregister call, so the device is not removed twice.
		assertEquals(1, BackendServer.calls("POST", "u1/unregisterDevice"));
		assertNull(gcmRegistrationID());
		// With no stored user left, a fresh launch must go straight to authentication.
		assertTrue(launch() instanceof AuthenticationActivity);
	}
}
