/*
 * Checks the information screens reached from the main menu: the first-aid search with its
 * suggestions, the health-tips list, the about and terms pages, and how screens that check
 * connectivity refuse to go on without a network. Each test starts the app at Splash and follows
 * the activities it opens through AppDriver, which idles the main looper while the app's
 * background requests to the stub server finish.
 */
package com.veldatix.emblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatix.emblood.firstaid.FirstAid;
import com.veldatix.emblood.firstaid.FirstAidTips;
import com.veldatix.emblood.healthtips.HealthTips;
import com.veldatix.emblood.healthtips.HealthTipsContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/**
	 * The Robolectric application, used to reach system services whose shadows the tests change.
	 */
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * startServer starts the server process only once per JVM; on later calls it only sets the
	 * proxy and trust settings again, so each test's requests go through the stub server.
	 */
	@Before
	public void server() throws Exception {
		AppDriver.startServer();
	}

	/**
	 * Starting Splash is the app's own path to the menu: Splash starts MainActivity, which next
	 * opens and returns.
	 */
	MainActivity menu() {
		Robolectric.buildActivity(Splash.class).setup();
		return AppDriver.next(MainActivity.class);
	}

	/**
	 * Reads a TextView's text as a String; a view of another kind under that id throws
	 * ClassCastException.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstAidSuggestsFindsAndReadsATip() {
		menu().findViewById(R.id.imageButtonFirstAid).performClick();
		FirstAid firstAid = AppDriver.next(FirstAid.class);
		AutoCompleteTextView keyword = (AutoCompleteTextView) firstAid.findViewById(R.id.autoCompleteSuggestionFirstAid);
		// Suggestions load in the background, so the test waits for the adapter to exist and hold
		// four entries before it reads the first.
		assertTrue(AppDriver.waitUntil(() -> keyword.getAdapter() != null && keyword.getAdapter().getCount() == 4));
		assertEquals("Burns", keyword.getAdapter().getItem(0));

		firstAid.findViewById(R.id.buttonSearchFirstAid).performClick();
		// An empty keyword is refused on the spot with a field error, and no tip screen starts.
		assertEquals("Enter your search keyword", keyword.getError().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		keyword.setText("snake bite");
		firstAid.findViewById(R.id.buttonSearchFirstAid).performClick();
		// A keyword with no match goes to the server and comes back as a toast, so the test waits
		// for it instead of checking at once.
		assertTrue(AppDriver.waitUntil(() -> "No data found. Please try again!".equals(ShadowToast.getTextOfLatestToast())));

		keyword.setText("burn");
		// A partial keyword such as "burn" is enough to reach the tip titled "Burns".
		firstAid.findViewById(R.id.buttonSearchFirstAid).performClick();
		FirstAidTips tip = AppDriver.next(FirstAidTips.class);
		assertEquals("Burns", text(tip, R.id.textViewTipsFirstAidTitle));
		assertTrue(text(tip, R.id.textViewTipsFirstAidContent).startsWith("Cool the burn"));
	}

	@Test
	public void healthTipsListsAndReadsATip() {
		menu().findViewById(R.id.imageButtonHealthTips).performClick();
		HealthTips tips = AppDriver.next(HealthTips.class);
		ListView list = (ListView) tips.findViewById(R.id.listViewHealthTips);
		// The list fills after a background load, and until then its adapter is null.
		assertTrue(AppDriver.waitUntil(() -> list.getAdapter() != null));
		assertEquals(3, list.getAdapter().getCount());

		// Clicks the second row (position 1, id 1) by handing the list a freshly built row view,
		// as a tap would.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		HealthTipsContent content = AppDriver.next(HealthTipsContent.class);
		assertEquals("After donating blood", text(content, R.id.textViewHealtTipsContentTitle));
		assertTrue(text(content, R.id.textViewHealtTipsContentContent).startsWith("Rest for ten minutes"));
	}

	@Test
	public void aboutUsAndTermsShowTheirTextAndLinks() {
		menu().findViewById(R.id.buttonAboutUsMainActivity).performClick();
		AboutUs about = AppDriver.next(AboutUs.class);
		assertTrue(text(about, R.id.textViewCredits8).startsWith("EmBlood finds blood donors"));
		about.findViewById(R.id.buttonEmail).performClick();
		// The intent the email button starts carries the mail intent inside EXTRA_INTENT, so the
		// test unwraps it before checking the action and the recipient.
		Intent mail = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("info@mail.example", mail.getData().getSchemeSpecificPart());
		about.findViewById(R.id.cellappid).performClick();
		assertEquals("http://partner.example/", AppDriver.nextStarted().getDataString());
		// The logo leads back to the menu, and next fails if any other activity starts.
		about.findViewById(R.id.imageViewLogoAboutUs).performClick();
		AppDriver.next(MainActivity.class);

		// A new menu is opened from Splash instead of reusing the one the logo returned to.
		menu().findViewById(R.id.buttonTermsMainActivity).performClick();
		TermsAndConditions terms = AppDriver.next(TermsAndConditions.class);
		assertEquals("Terms and conditions", text(terms, R.id.textViewTerms));
		terms.findViewById(R.id.imageViewLogoTerms).performClick();
		AppDriver.next(MainActivity.class);
	}

	@Test
	public void withoutANetworkTheScreensThatCheckSaySo() {
		MainActivity menu = menu();
		// Clearing the active network makes the app's connectivity check fail for the rest of this
		// test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		menu.findViewById(R.id.imageButtonHealthTips).performClick();
		// Health tips checks the network before opening its screen, so the toast appears and no
		// activity starts.
		assertEquals("Sorry no internet connection!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Resetting clears the earlier toast, so the next assertion can only pass on a toast from
		// the first-aid search.
		ShadowToast.reset();
		menu.findViewById(R.id.imageButtonFirstAid).performClick();
		// First aid opens without a network, because only its search checks.
		FirstAid firstAid = AppDriver.next(FirstAid.class);
		((TextView) firstAid.findViewById(R.id.autoCompleteSuggestionFirstAid)).setText("burn");
		firstAid.findViewById(R.id.buttonSearchFirstAid).performClick();
		assertEquals("Sorry no internet connection!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
