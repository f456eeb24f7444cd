package br.com.lordavan.android.cinequanon;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts as a new install, with the backend replacement at its seed state, and ends with nothing running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void newInstall() {
		AppDriver.backend();
	}

	/** The app's background calls answer within the test that made them. */
	@After
	public void nothingLeftRunning() {
		AppDriver.quiet();
	}
}
