package br.com.lordavan.android.cinequanon;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;

import br.com.lordavan.android.cinequanon.helper.ContextMenuHelper;
import br.com.lordavan.android.cinequanon.helper.FacebookHelper;
import br.com.lordavan.android.cinequanon.helper.GCMUtil;
import br.com.lordavan.android.cinequanon.helper.IntentHelper;
import br.com.lordavan.android.cinequanon.helper.notification.BackgroundRefreshHelper;
import br.com.lordavan.android.cinequanon.service.GCMIntentService;
import br.com.lordavan.android.cinequanon.singleton.AnalyticsContext;
import br.com.lordavan.android.cinequanon.singleton.CinequanonContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.android.cinequanon.helper.SharedPreferencesHelper;
import br.com.lordavan.android.cinequanon.singleton.ContextKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, under Robolectric: it starts the backend replacement, launches
 * the app as the launcher does, starts each activity that the app asks for, and finds, taps and
 * reads views on the screen. Used by the tests and by Start.
 */
public final class AppDriver {

	private static boolean backendStarted;
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static final List<Intent> outside = new ArrayList<>();

	private AppDriver() {
	}

	/**
	 * Starts the backend replacement once per class loader, or puts it back to its seed state, and
	 * clears what the app keeps in static fields, as a new process would start.
	 */
	public static void backend() {
		if (!backendStarted) {
			int port = BackendServer.start(0);
			System.setProperty("api.host", "http://127.0.0.1:" + port);
			backendStarted = true;
		} else {
			BackendServer.reset();
		}
		stack.clear();
		outside.clear();
		clearStatics(CinequanonContext.class, AnalyticsContext.class, ContextMenuHelper.class, FacebookHelper.class,
				GCMUtil.class, IntentHelper.class, BackgroundRefreshHelper.class, Session.class, GoogleAnalytics.class,
				GCMIntentService.class);
	}

	/** Sets their static fields to null, and empties their static final collections (the Facebook stand-in's callbacks). */
	private static void clearStatics(Class<?>... classes) {
		try {
			for (Class<?> clazz : classes) {
				for (Field field : clazz.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
						field.setAccessible(true);
						if (!Modifier.isFinal(field.getModifiers())) {
							field.set(null, null);
						} else if (field.get(null) instanceof Collection) {
							((Collection<?>) field.get(null)).clear();
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Logs in on the backend as the login screen does and keeps the session as the app stores it,
	 * so that the next launch resumes it; returns the user's id.
	 */
	public static String storeSession(String email, String password) {
		JsonNode auth = auth(email, password);
		SharedPreferencesHelper.setBoolean(app(), ContextKey.SESSION_SHOW_WALKTHROUGH, false);
		SharedPreferencesHelper.setString(app(), ContextKey.SESSION_LAST_USER_ID, auth.get("userID").asText());
		SharedPreferencesHelper.setString(app(), ContextKey.SESSION_LAST_FULL_NAME, auth.get("fullName").asText());
		SharedPreferencesHelper.setString(app(), ContextKey.SESSION_LAST_TOKEN, auth.get("token").asText());
		return auth.get("userID").asText();
	}

	/** The backend's answer to a login, not through the app. */
	public static JsonNode auth(String email, String password) {
		try {
			return new ObjectMapper().readTree(new URL(Constants.API_V1_URL + "auth?loginType=1&email="
					+ URLEncoder.encode(email, "utf-8") + "&password=" + URLEncoder.encode(password, "utf-8")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A call to the backend replacement as a seeded user (password senha123), not through the app. */
	public static JsonNode api(String email, String method, String path, String... params) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "utf-8"));
			}
			boolean post = method.equals("POST");
			HttpURLConnection connection = (HttpURLConnection) new URL(Constants.API_V1_URL + path
					+ (post || form.length() == 0 ? "" : "?" + form)).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("App-Token", auth(email, "senha123").get("token").asText());
			if (post) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = connection.getInputStream()) {
				return new ObjectMapper().readTree(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A seeded user's stored session, then the launch: it ends on the main screen. */
	public static Activity launchAs(String email) {
		storeSession(email, "senha123");
		launch();
		// The start screen leaves once the background initAccess call has answered.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !(current() instanceof br.com.lordavan.android.cinequanon.activity.BootstrapActivity);
			}
		});
		return current();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app with the launcher's intent. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return launch(intent);
	}

	/** Launches the activity that the intent names, as Android would, and follows what it starts. */
	public static Activity launch(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && !stack.isEmpty() && current().getClass() == clazz
					&& !current().isFinishing()) {
				// SINGLE_TOP on the activity at the top: Android hands it the intent instead.
				stack.get(stack.size() - 1).pause().newIntent(intent).resume();
				return follow();
			}
			// An activity that finished as it started this one is destroyed once this one shows
			ActivityController<? extends Activity> finished = null;
			if (!stack.isEmpty() && current().isFinishing()) {
				finished = stack.remove(stack.size() - 1).pause();
			} else if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(clazz, intent).setup());
			if (finished != null) {
				finished.stop().destroy();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return follow();
	}

	/** The intents the app started for other apps (browser, mail, store, chooser), oldest first. */
	public static List<Intent> outside() {
		return outside;
	}

	public static Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper, starts every activity that was asked for and drops finished ones. */
	public static Activity follow() {
		idle();
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			return launch(next);
		} else if (next != null) {
			outside.add(next);
		}
		while (stack.size() > 1 && current().isFinishing()) {
			Activity finished = current();
			stack.remove(stack.size() - 1).destroy();
			ActivityController<? extends Activity> previous = stack.get(stack.size() - 1).restart();
			// A result that the finished activity set goes back to the one that asked for it
			if (shadowOf(finished).getResultCode() != Activity.RESULT_CANCELED || shadowOf(finished).getResultIntent() != null) {
				shadowOf(previous.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
						shadowOf(finished).getResultIntent());
			}
			previous.resume();
			idle();
		}
		for (int i = stack.size() - 2; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				stack.remove(i).destroy();
			}
		}
		return current();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds (background calls answer), at most ten
	 * seconds; the looper's clock moves on 50 ms a round, so delayed posts and animations run too.
	 */
	public static boolean waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				follow();
				if (condition.call()) {
					return true;
				}
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			return false;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, else fails with the screen's description. */
	public static void until(Callable<Boolean> condition) {
		if (!waitFor(condition)) {
			throw new AssertionError("Timed out: " + describe());
		}
	}

	/**
	 * Runs the main looper until the app's background work (its AsyncTasks, AQuery's fetches) has
	 * answered and the looper has nothing left to run now, so that nothing of a run reaches the next.
	 */
	public static void quiet() {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Twice, 20 ms apart: a task handed to a pool's thread shows in no count for an instant
				boolean quiet = quietNow();
				Thread.sleep(20);
				return quiet && quietNow();
			}
		});
	}

	private static boolean quietNow() throws Exception {
		Field fetches = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
		fetches.setAccessible(true);
		for (Object executor : new Object[] { AsyncTask.THREAD_POOL_EXECUTOR, fetches.get(null) }) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
			if (pool != null && pool.getCompletedTaskCount() != pool.getTaskCount()) {
				return false;
			}
		}
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Runs the steps with the backend stopped, then starts it again on the same port. */
	public static void offline(Runnable steps) {
		int port = Integer.parseInt(Constants.BASE_URL.substring(Constants.BASE_URL.lastIndexOf(':') + 1));
		BackendServer.stop();
		try {
			steps.run();
		} finally {
			BackendServer.start(port);
		}
	}

	/**
	 * Tells the list's AQuery scroll listener that a fling starts (and empties the image cache, so
	 * rows bound now wait for their pictures) or that the list is idle again.
	 */
	public static void fling(AbsListView list, boolean flinging) {
		AbsListView.OnScrollListener scrolls = (AbsListView.OnScrollListener) list.getTag(com.androidquery.util.Constants.TAG_SCROLL_LISTENER);
		scrolls.onScrollStateChanged(list, flinging ? AbsListView.OnScrollListener.SCROLL_STATE_FLING : AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		if (flinging) {
			BitmapAjaxCallback.clearCache();
		}
	}

	/** Runs the main looper and its delayed tasks for a second, then follows what was started. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		follow();
	}

	public static String str(int id) {
		return app().getString(id);
	}

	/** The fragment in the main frame. */
	public static Fragment screen() {
		return current() instanceof FragmentActivity
				? ((FragmentActivity) current()).getSupportFragmentManager().findFragmentById(R.id.main_frame) : null;
	}

	/** Waits until a view that shows the text is on the screen. */
	public static View waitForText(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(text) != null;
			}
		});
		View view = find(text);
		if (view == null) {
			throw new AssertionError("No \"" + text + "\" on the screen: " + describe());
		}
		return view;
	}

	/**
	 * Taps the view that shows the text (or its clickable parent, or the list row that holds it)
	 * and follows what it starts.
	 */
	public static void tap(String text) {
		View view = waitForText(text);
		while (!view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				follow();
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
		follow();
	}

	public static void tap(int id) {
		root().findViewById(id).performClick();
		follow();
	}

	public static void type(int id, String text) {
		((EditText) root().findViewById(id)).setText(text);
	}

	/** The view with the id in the row (or other parent) that holds the view. */
	public static View inRow(View view, int id) {
		while (view.findViewById(id) == null) {
			view = (View) view.getParent();
		}
		return view.findViewById(id);
	}

	/** The top view: the dialog shown last, else the current activity's window. */
	public static View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return current().getWindow().getDecorView();
	}

	/** The shown view whose text or description is the text. */
	public static View find(String text) {
		return find(root(), text);
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())
				|| text.equals(String.valueOf(view.getContentDescription()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts shown on the screen, in order. */
	public static List<String> texts() {
		List<String> texts = new ArrayList<>();
		texts(root(), texts);
		return texts;
	}

	private static void texts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			String text = String.valueOf(((TextView) view).getText()).trim();
			if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
				text = "[" + ((EditText) view).getHint() + "]";
			}
			if (!text.isEmpty()) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), texts);
			}
		}
	}

	/** Which activity and fragments show, and their texts. */
	public static String describe() {
		StringBuilder builder = new StringBuilder("activity: ").append(current().getClass().getSimpleName());
		if (current() instanceof FragmentActivity) {
			for (Fragment fragment : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
				if (fragment != null && fragment.isVisible()) {
					builder.append("\nfragment: ").append(fragment.getClass().getSimpleName());
				}
			}
		}
		for (String text : texts()) {
			builder.append("\n  ").append(text.replace('\n', ' '));
		}
		return builder.toString();
	}

	/** Saves the screen as a PNG (needs Robolectric's native graphics). */
	public static void screenshot(File file) throws Exception {
		View view = root();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
