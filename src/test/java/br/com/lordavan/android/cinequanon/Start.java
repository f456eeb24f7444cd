package br.com.lordavan.android.cinequanon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start: the backend replacement and the app, launched as Android launches it.
 * With -Duser=EMAIL, a seeded user (password senha123) has logged in before, as a stored session.
 * It prints the screen after the launch and after each step of -Dsteps ("tap:TEXT" or "tap:ID_NAME", "type:ID_NAME:TEXT",
 * "back", "wait:TEXT", separated by ";"), and saves the last screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppDriver.backend();
		if (System.getProperty("user") != null) {
			AppDriver.storeSession(System.getProperty("user"), "senha123");
		}
		AppDriver.launch();
		AppDriver.quiet();
		System.out.println("== start\n" + AppDriver.describe());
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] parts = step.trim().split(":", 3);
			if (parts[0].isEmpty()) {
				continue;
			}
			int id = AppDriver.app().getResources().getIdentifier(parts.length > 1 ? parts[1] : "", "id", AppDriver.app().getPackageName());
			if (parts[0].equals("tap") && id != 0) {
				AppDriver.tap(id);
			} else if (parts[0].equals("tap")) {
				AppDriver.tap(parts[1]);
			} else if (parts[0].equals("type")) {
				AppDriver.type(id, parts[2]);
			} else if (parts[0].equals("wait")) {
				AppDriver.waitForText(parts[1]);
			} else if (parts[0].equals("back")) {
				AppDriver.current().onBackPressed();
				AppDriver.follow();
			}
			// What the step set off (a menu item opens its screen 300 ms after the tap, calls answer) runs before the print
			AppDriver.settle();
			AppDriver.quiet();
			System.out.println("== " + step.trim() + "\n" + AppDriver.describe());
		}
		File file = new File("target/screen.png");
		AppDriver.screenshot(file);
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
