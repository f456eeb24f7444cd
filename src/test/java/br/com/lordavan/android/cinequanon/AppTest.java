package br.com.lordavan.android.cinequanon;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts as a new install, with the backend replacement at its seed state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void newInstall() {
		AppDriver.backend();
	}
}
