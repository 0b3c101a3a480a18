/*
 * Tests the donor search from the main menu: Search prefilled from the "detail" preferences, the
 * User_list of matching donors near the place, and the ways to ask them for blood by push
 * notification to all or to one, by call and by SMS. Donors are registered straight at the stub
 * server. A server outage is simulated by pointing the proxy at a dead port with
 * AppDriver.stopServer. A push to one donor is limited to once an hour, and the send times are
 * kept in IdDataBase.
 */
package com.veldatix.emblood.bloodsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.TimeZone;

import com.veldatix.emblood.AppDriver;
import com.veldatix.emblood.DTO.UserDTO;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.Splash;
import com.veldatix.emblood.database.IdDataBase;
import com.veldatix.emblood.register.Register;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		AppDriver.startServer();
	}

	/** A donor registered at the server, in Thamel unless far; returns the GCM id given. */
	static String donor(String name, String bloodGroup, boolean far, String call, String sms) throws Exception {
		// nanoTime makes the GCM id, and the email built from it, new on every call, since the
		// server keeps its donors for the whole JVM.
		String gcm = "gcm-" + name + System.nanoTime();
		// The mobile number is "98" plus the name's hash, which the call check rebuilds the same
		// way; near donors get Thamel's coordinates and far ones Pokhara's, which the test expects
		// to keep them out of a Thamel search.
		AppDriver.post("register", "name", name, "email", gcm + "@mail.example", "password", "p",
				"mobile_number", "98" + Math.abs(name.hashCode()), "blood_group", bloodGroup, "gender", "Male",
				"current_address", far ? "Pokhara" : "Thamel", "permanent_address", far ? "Pokhara" : "Thamel",
				"current_address_lat", far ? "28.2096" : "27.7154", "current_address_long", far ? "83.9856" : "85.3123",
				"permanent_address_lat", far ? "28.2096" : "27.7154", "permanent_address_long", far ? "83.9856" : "85.3123",
				"chkboxCanCall", call, "chkcSms", sms, "gcm_reg_id", gcm, "user_id", "", "last_donated", "");
		return gcm;
	}

	/** From the main menu to Search, with the profile's details saved as "detail". */
	Search openSearch(String bloodType) {
		// Search prefills its fields from these "detail" preferences, so they are written before
		// Splash starts.
		app.getSharedPreferences("detail", 0).edit().putString("name", "Ram").putString("mobile", "9811111111")
				.putString("address", "Thamel").putString("bloodType", bloodType).commit();
		// Starts from Splash so that the menu and Search are reached the way the app opens them.
		Robolectric.buildActivity(Splash.class).setup();
		AppDriver.next(MainActivity.class).findViewById(R.id.imageButtonSearchForDonor).performClick();
		return AppDriver.next(Search.class);
	}

	User_list searchDonors(String bloodType) {
		openSearch(bloodType).findViewById(R.id.imageButtonSendSearchForDonor).performClick();
		User_list list = AppDriver.next(User_list.class);
		// The result is either a filled list or the sorry text, each after a background request,
		// so either one ends the wait.
		AppDriver.waitUntil(() -> list.list.getAdapter() != null || list.textViewSorry.getVisibility() == View.VISIBLE);
		return list;
	}

	static View row(User_list list, String name) {
		ListView rows = list.list;
		// Looks through the adapter for the first donor with that name and builds a fresh row view
		// for it; a name not listed fails the test.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((UserDTO) rows.getAdapter().getItem(i)).getName().equals(name)) {
				return rows.getAdapter().getView(i, null, rows);
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** Notify sends the request; a second Notify at once is refused for the hour. */
	static void notifyOnceAnHour(View row) {
		// The first Notify opens the greeting screen, which next must find.
		row.findViewById(R.id.ImageButtonPushNotification).performClick();
		AppDriver.next(GreetingClass.class);
		// Resetting here means the toast read next can only come from the second click.
		ShadowToast.reset();
		row.findViewById(R.id.ImageButtonPushNotification).performClick();
		assertEquals("Once request sent, you cannot send next for an hour to the same person", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void searchListsTheDonorsOfThatGroupNearThePlace() throws Exception {
		donor("Hari", "7", false, "1", "1");
		donor("Faraway", "7", true, "1", "1");

		Search search = openSearch("7");
		assertEquals("Ram", ((EditText) search.findViewById(R.id.editTextNameSearch)).getText().toString());
		assertEquals("Thamel", ((EditText) search.findViewById(R.id.autoCompleteSpecificLocation)).getText().toString());
		// The stored blood type "7" preselects spinner position 7.
		assertEquals(7, ((Spinner) search.findViewById(R.id.spinnerBloodSearch)).getSelectedItemPosition());
		search.findViewById(R.id.imageButtonSendSearchForDonor).performClick();
		User_list list = AppDriver.next(User_list.class);
		assertTrue(AppDriver.waitUntil(() -> list.list.getAdapter() != null));

		assertEquals("Thamel", ((android.widget.TextView) row(list, "Hari").findViewById(R.id.textViewAddressUser)).getText().toString());
		for (UserDTO donor : list.userList) {
			// Every donor listed is a near one and carries O- as the searcher's blood type.
			assertTrue(!donor.getName().equals("Faraway") && donor.getSearcherBloodType().equals("O-"));
		}
	}

	@Test
	public void searchWithNoDonorSaysSoAndAnEmptyFieldIsRefused() {
		// Opens with type "0", and the next line picks position 4, for which the test expects no
		// donor.
		Search search = openSearch("0");
		((Spinner) search.findViewById(R.id.spinnerBloodSearch)).setSelection(4);
		search.findViewById(R.id.imageButtonSendSearchForDonor).performClick();
		User_list list = AppDriver.next(User_list.class);
		assertTrue(AppDriver.waitUntil(() -> list.textViewSorry.getVisibility() == View.VISIBLE));
		assertEquals("Sorry no user found", ShadowToast.getTextOfLatestToast());
		// With no donor, the notify-all button stays hidden.
		assertEquals(View.GONE, list.notifyAllDonors.getVisibility());

		search = openSearch("0");
		((EditText) search.findViewById(R.id.autoCompleteSpecificLocation)).setText("Xyzville");
		search.findViewById(R.id.imageButtonSendSearchForDonor).performClick();
		// An unknown place is named in a toast, and no list opens.
		assertTrue(AppDriver.waitUntil(() -> "Address not found: Xyzville".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		((EditText) search.findViewById(R.id.editTextPhone)).setText("");
		// An empty phone field is refused with a field error before any request is sent.
		search.findViewById(R.id.imageButtonSendSearchForDonor).performClick();
		assertEquals("Enter mobile", ((EditText) search.findViewById(R.id.editTextPhone)).getError().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void askingDonorsNotifiesCallsAndTexts() throws Exception {
		String asha = donor("Asha", "5", false, "1", "1");
		String bina = donor("Bina", "5", false, "0", "0");
		// A third donor with no mobile number who allows texts is the one whose SMS fails later.
		AppDriver.post("register", "name", "Chet", "email", "chet" + System.nanoTime() + "@mail.example", "mobile_number", "",
				"blood_group", "5", "current_address_lat", "27.7154", "current_address_long", "85.3123",
				"permanent_address_lat", "27.7154", "permanent_address_long", "85.3123", "chkboxCanCall", "0", "chkcSms", "1");
		User_list list = searchDonors("5");
		View ashaRow = row(list, "Asha");

		// with the server down nothing is said to be sent, and no hour's wait starts
		AppDriver.stopServer();
		// Notify-all with the server down ends in the error toast.
		list.notifyAllDonors.performClick();
		assertTrue(AppDriver.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		// A single Notify fails too; since no send was recorded, the hour's limit does not block
		// the first Notify once the server is back.
		ashaRow.findViewById(R.id.ImageButtonPushNotification).performClick();
		assertTrue(AppDriver.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppDriver.startServer();

		// made afternoon here, the request carries the hour of the 24-hour clock
		TimeZone zone = TimeZone.getDefault();
		// The current UTC hour, from which a zone is chosen that puts the local hour at 14.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Sets the offset to 14 minus the UTC hour; for example, 9 UTC gives GMT+5 and a local
		// hour of 14, and offsets run from GMT-9 to GMT+14.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - utcHour)));
		try {
			list.notifyAllDonors.performClick();
			assertTrue(AppDriver.waitUntil(() -> "Notification sent.".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			// The default zone is restored even if the wait fails, so later tests run in the JVM's
			// own zone.
			TimeZone.setDefault(zone);
		}
		GreetingClass greeting = AppDriver.next(GreetingClass.class);
		// jsonString is the request that was sent, and it names the GCM id of each donor,
		// including the one who allows neither calls nor texts.
		assertTrue(list.jsonString.contains(asha) && list.jsonString.contains(bina));
		// The hour is 14, or 15 if the clock passed the hour between setting the zone and sending,
		// and never a 12-hour 2 or 3.
		assertTrue(list.jsonString, list.jsonString.matches("(?s).*\\*\\*Hour:1[45]\\*\\*.*"));

		notifyOnceAnHour(ashaRow);

		// an hour after the last request one more is sent, and the next hour starts from it
		IdDataBase sent = new IdDataBase(app);
		String ashaId = list.userList.stream().filter(d -> d.getName().equals("Asha")).findFirst().get().getUserID();
		// Moves the stored send time back by 3600000 ms, one hour, so the next Notify is allowed
		// and records a new time.
		sent.updateIdDataBase(ashaId, Long.toString(Long.parseLong(sent.getTime(ashaId)) - 3600000));
		notifyOnceAnHour(ashaRow);

		ashaRow.findViewById(R.id.ImageButtonCall).performClick();
		Intent call = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number is the same "98" plus name hash the donor was registered with.
		assertEquals("tel:98" + Math.abs("Asha".hashCode()), call.getDataString());

		// SMS asks for confirmation in a dialog, and its positive button sends the text.
		ashaRow.findViewById(R.id.ImageButtonSMS).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.next(GreetingClass.class);
		// The group searched as "5" appears as "AB-" in the text sent through the shadow
		// SmsManager.
		assertEquals("Hi Asha. I'm in urgent need of AB- blood. Please help.",
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		// a text that cannot be sent is not said to be
		row(list, "Chet").findViewById(R.id.ImageButtonSMS).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A donor without a mobile number cannot be texted, so the error toast shows and no
		// greeting opens.
		assertTrue(AppDriver.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		View binaRow = row(list, "Bina");
		// A donor who allows neither calls nor texts gets no call or SMS buttons.
		assertEquals(View.GONE, binaRow.findViewById(R.id.ImageButtonCall).getVisibility());
		assertEquals(View.GONE, binaRow.findViewById(R.id.ImageButtonSMS).getVisibility());

		// The greeting screen's register button opens Register, and its logo goes back to the
		// menu.
		greeting.registerSuccess.performClick();
		AppDriver.next(Register.class);
		greeting.imageButtonLogoSuccess.performClick();
		AppDriver.next(MainActivity.class);
	}
}
