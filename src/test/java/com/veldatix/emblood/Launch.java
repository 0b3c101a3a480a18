package com.veldatix.emblood;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher (README: mvn -q test -Dtest=Launch): Robolectric as the host starts the launcher
 * activity, Splash, opens each activity the app itself starts, and prints the screen it comes to
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		AppDriver.startServer();
		Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
		// Opens each activity the app starts until none starts within ten seconds. Every started
		// intent must name its component.
		for (Intent next; (next = AppDriver.nextStarted()) != null; ) {
			screen = AppDriver.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		// Prints the screen the app comes to rest on.
		System.out.println(AppDriver.describe(screen));
	}
}
