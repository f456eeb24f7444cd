/*
 * Tests commons library rules under Robolectric with no app screen involved: date formatting and
 * JSON date parsing, density conversion, GET query building against the AppDriver backend,
 * fragment history across recreation, a TaskDoneTrigger fed from several threads, and two custom
 * buttons. Host, Page and OtherPage are minimal subclasses that give BaseFragmentActivity a
 * container and two distinct fragment classes. Dates are compared with Date.equals, so at() fixes
 * every field down to the millisecond. show() commits a fragment replacement and idles the main
 * looper so the transaction has run before the next step.
 */
package br.com.lordavan.commons;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import br.com.lordavan.android.cinequanon.AppDriver;
import br.com.lordavan.android.cinequanon.contract.Constants;
import br.com.lordavan.commons.activity.BaseFragmentActivity;
import br.com.lordavan.commons.fragment.BaseFragment;
import br.com.lordavan.commons.fragment.FragmentData;
import br.com.lordavan.commons.helper.DateHelper;
import br.com.lordavan.commons.helper.MetricsHelper;
import br.com.lordavan.commons.http.connection.HttpRequestBuilder;
import br.com.lordavan.commons.jsonprocessor.deserializer.JsonDateDeserializer;
import br.com.lordavan.commons.jsonprocessor.helper.JsonHelper;
import br.com.lordavan.commons.task.TaskDoneListener;
import br.com.lordavan.commons.task.TaskDoneTrigger;
import br.com.lordavan.commons.view.GridButton;
import br.com.lordavan.commons.view.LabeledButton;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The commons library's rules that no screen of the app reaches simply. */
@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

	public static class Host extends BaseFragmentActivity {
		public Host() {
			// The activity's root content view serves as the fragment container, so show() can
			// replace into android.R.id.content.
			super(android.R.id.content);
		}
	}

	public static class Page extends BaseFragment {
		@Override
		public void onDataReceived(FragmentData fragmentData) {
		}
	}

	/**
	 * A separate class is needed so the current and the previous fragment class differ and the
	 * test can tell them apart.
	 */
	public static class OtherPage extends Page {
	}

	private static Date at(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(2026, Calendar.MARCH, 14, hour, minute, 0);
		// Calendar.getInstance carries the current milliseconds; zeroing them lets a date parsed
		// from a seconds-only string compare equal.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	private static void show(FragmentActivity activity, BaseFragment fragment) {
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
		// commit() only schedules the transaction; idling the main looper makes it take effect
		// before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Dates ======================================================================================

	@Test
	public void defaultPatternKeepsAfternoonHours() {
		DateHelper dates = DateHelper.withDefault();
		// 15:30 is an afternoon hour: a pattern that writes 12-hour hours without an AM/PM marker
		// would read it back as 03:30 and fail the equality.
		assertEquals(at(15, 30), dates.parse(dates.format(at(15, 30))));
	}

	@Test
	public void jsonDateKeepsTheNoonHour() throws Exception {
		JsonParser parser = JsonHelper.jsonFactory.createParser("\"14/03/2026 12:30:00\"");
		// The deserializer expects the parser to stand on the string token, so the first token is
		// read first; the context argument is passed as null.
		parser.nextToken();
		// With 12:30, a 12-hour hour field and no marker would parse 12 as midnight, giving 00:30
		// instead of 12:30.
		assertEquals(at(12, 30), new JsonDateDeserializer().deserialize(parser, null));
	}

	// Metrics and HTTP ===========================================================================

	@Test
	public void densityPixelsAreNotShiftedByHalf() {
		float density = AppDriver.app().getResources().getDisplayMetrics().density;
		// 100 dp worth of pixels must convert back to exactly 100 with a delta of 0, so an added
		// half pixel, giving 100.5, fails.
		assertEquals(100, MetricsHelper.getInDensityPixels(AppDriver.app(), 100 * density), 0);
	}

	@Test
	public void getAddsItsParametersToTheQueryTheUrlHas() throws Exception {
		AppDriver.backend();
		// The URL already carries a query and the password comes through addParams; the backend
		// answers success only when both parameters arrive.
		String answer = new HttpRequestBuilder().url(Constants.API_V1_URL + "auth?email=ana@cinequanon.example")
				.addParams(Arrays.<NameValuePair>asList(new BasicNameValuePair("password", "senha123"))).get().getResult();
		assertTrue(answer, answer.contains("\"success\":true"));
	}

	// Fragments and tasks ========================================================================

	@Test
	public void breadcrumbSurvivesRecreation() {
		ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
		show(controller.get(), new Page());
		show(controller.get(), new OtherPage());
		// recreate destroys and rebuilds the activity, so both fragment classes must come back
		// from saved state.
		controller.recreate();
		assertEquals(OtherPage.class, controller.get().getCurrentFragmentClass());
		assertEquals(Page.class, controller.get().getLastFragmentClass());
	}

	/** A race: without the lock a round now and then loses a report or fires twice; fifty rounds nearly always show it. */
	@Test
	public void reportsFromManyThreadsFireOnce() {
		for (int round = 0; round < 50; round++) {
			reportFromFourThreads(2000);
		}
	}

	/**
	 * The trigger is configured to expect jobs reports; onExecute sends exactly that many done()
	 * calls from four pool threads. onSuccess and onError share one counter, so whichever fires,
	 * the total must be exactly 1.
	 */
	private static void reportFromFourThreads(final int jobs) {
		final AtomicInteger fired = new AtomicInteger();
		TaskDoneTrigger trigger = new TaskDoneTrigger();
		trigger.config(jobs, new TaskDoneListener() {
			@Override
			public void onBeforeExecute() {
			}

			@Override
			public void onExecute(final TaskDoneTrigger.TaskResponse taskRunner) {
				ExecutorService pool = Executors.newFixedThreadPool(4);
				for (int i = 0; i < jobs; i++) {
					pool.execute(taskRunner::done);
				}
				pool.shutdown();
				try {
					// Waits for the pool to drain, so all reports have been made before onExecute
					// returns.
					pool.awaitTermination(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void onSuccess() {
				fired.incrementAndGet();
			}

			@Override
			public void onError(Exception... exceptions) {
				fired.incrementAndGet();
			}
		});
		trigger.execute();
		// Read right after execute returns: a lost report leaves 0 and a double firing gives 2,
		// and both fail.
		assertEquals(1, fired.get());
	}

	// Buttons ====================================================================================

	@Test
	public void gridButtonTouchShowsItsNewText() {
		GridButton button = new GridButton(AppDriver.app());
		button.setText("Seguir");
		button.setText("Seguindo");
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (1, 1) is enough to make the button refresh its inner text view.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The inner text view must show the last text set, not the earlier "Seguir".
		assertEquals("Seguindo", ((TextView) button.findViewById(R.id.grid_button_text)).getText().toString());
	}

	@Test
	public void labeledButtonTextIsItsLayoutLabel() {
		LabeledButton button = new LabeledButton(AppDriver.app(),
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Curtir").build());
		assertEquals("Curtir", button.getText());
	}
}
