/*
 * Checks what Splash does on each start before it opens the menu. It gets a GCM registration id,
 * saves it as "reg_id", sends it to the server and records that in "first", and tries again on
 * later starts when sending failed. MainActivity then shows login and register, or My Account,
 * depending on whether a login is saved.
 */
package com.veldatix.emblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.veldatix.emblood.database.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		AppDriver.startServer();
	}

	/**
	 * Each call runs Splash afresh and returns the menu it opens.
	 */
	MainActivity startApp() {
		Robolectric.buildActivity(Splash.class).setup();
		return AppDriver.next(MainActivity.class);
	}

	@Test
	public void splashRegistersWithGcmAndOpensTheMenuForALoggedOutUser() {
		MainActivity menu = startApp();

		String regId = SharedPreferencesHelper.getSharedPreferences(app, "reg_id", "");
		// The stub gives ids that begin with "gcm-", and "first" is set only once the id has
		// reached the server.
		assertTrue(regId.startsWith("gcm-"));
		assertEquals("first", SharedPreferencesHelper.getSharedPreferences(app, "first", ""));
		assertEquals(View.VISIBLE, menu.btn_login.getVisibility());
		assertEquals(View.VISIBLE, menu.btn_register.getVisibility());
		assertEquals(View.GONE, menu.btn_MyAccount.getVisibility());

		// A later start keeps the same id and does not send it again.
		startApp();
		assertEquals(regId, SharedPreferencesHelper.getSharedPreferences(app, "reg_id", ""));
	}

	@Test
	public void anIdNotSentOrNotGivenIsTriedAgainOnTheNextStart() throws Exception {
		// With the proxy on a dead port the id cannot be sent, so "first" stays empty.
		AppDriver.stopServer();
		startApp();
		assertEquals("", SharedPreferencesHelper.getSharedPreferences(app, "first", ""));

		AppDriver.startServer();
		startApp();
		assertEquals("first", SharedPreferencesHelper.getSharedPreferences(app, "first", ""));

		// with no network GCM gives no id, and the saved one stays
		String regId = SharedPreferencesHelper.getSharedPreferences(app, "reg_id", "");
		// Without a network no new id comes, and the saved one is kept.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startApp();
		assertEquals(regId, SharedPreferencesHelper.getSharedPreferences(app, "reg_id", ""));
	}

	@Test
	public void theMenuShowsMyAccountOnceALoginIsSaved() {
		startApp();
		// An email, password and version saved under "login" are enough for the next menu to count
		// the user as logged in.
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("email", "a@b.example")
				.putString("password", "secret").putString("version", "2").commit();

		MainActivity menu = startApp();

		assertEquals(View.VISIBLE, menu.btn_MyAccount.getVisibility());
		assertEquals(View.GONE, menu.btn_login.getVisibility());
		assertEquals(View.GONE, menu.btn_register.getVisibility());
	}
}
