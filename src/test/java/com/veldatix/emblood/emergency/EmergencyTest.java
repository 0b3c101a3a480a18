package com.veldatix.emblood.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldatix.emblood.AppDriver;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

	Context app = RuntimeEnvironment.getApplication();
	LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void server() throws Exception {
		AppDriver.startServer();
	}

	/** Turns the GPS on, at a position in Thamel, or turns location off. */
	void gps(boolean on) {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		if (on) {
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(27.7154);
			here.setLongitude(85.3123);
			shadowOf(locations).simulateLocation(here);
		}
	}

	SearchEmergencyNumbers openSearch() {
		Robolectric.buildActivity(Splash.class).setup();
		AppDriver.next(MainActivity.class).findViewById(R.id.buttonMainActivityEmergencyNumbers).performClick();
		return AppDriver.next(SearchEmergencyNumbers.class);
	}

	/** Searches the category at the typed place, or at the GPS position when place is null. */
	static ListView search(SearchEmergencyNumbers search, int category, String place) {
		search.spinnerCategory.setSelection(category);
		if (place != null) {
			search.radioButtonSpecificLocation.setChecked(true);
			search.autoCompleteSpecificLocation.setText(place);
		}
		search.buttonSubmit.performClick();
		return (ListView) AppDriver.next(EmergencyNumbers_List.class).findViewById(R.id.listViewEmergencyNumbersList);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String name(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.textViewNameEmergencyNumbers)).getText().toString();
	}

	@Test
	public void searchByPositionOrPlaceListsNumbersToCallAndLocate() {
		gps(true);
		SearchEmergencyNumbers search = openSearch();
		ListView hospitals = search(search, 0, null);
		assertTrue(AppDriver.waitUntil(() -> hospitals.getAdapter() != null));
		assertEquals("Bir Hospital", name(hospitals, 0));

		// one number is dialled at once
		row(hospitals, 0).findViewById(R.id.imageButtonCallEmergencyNumbers).performClick();
		Intent call = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:014221119", call.getDataString());
		row(hospitals, 0).findViewById(R.id.imageButtonLocateEmergencyNumbers).performClick();
		assertEquals("http://maps.google.com/?q=27.7050,85.3134", AppDriver.nextStarted().getDataString());

		ListView police = search(search, 3, "Patan");
		assertTrue(AppDriver.waitUntil(() -> police.getAdapter() != null));
		assertEquals("Metropolitan Police Range", name(police, 0));

		// several numbers go through CallNumberList
		row(police, 0).findViewById(R.id.imageButtonCallEmergencyNumbers).performClick();
		CallNumberList numbers = AppDriver.next(CallNumberList.class);
		assertEquals(View.VISIBLE, numbers.button3.getVisibility());
		numbers.button2.performClick();
		assertEquals("tel:014223011", AppDriver.nextStarted().getDataString());

		// the next typed place is geocoded anew; a contact without a first number shows no blank button
		ListView far = search(search, 0, "Pokhara");
		assertTrue(AppDriver.waitUntil(() -> far.getAdapter() != null));
		assertEquals("Western Regional Hospital", name(far, 0));
		row(far, 0).findViewById(R.id.imageButtonCallEmergencyNumbers).performClick();
		assertEquals(View.GONE, AppDriver.next(CallNumberList.class).button1.getVisibility());
	}

	@Test
	public void searchRefusesAnEmptyPlaceSaysWhenNoneIsFoundAndAsksForLocation() {
		gps(true);
		SearchEmergencyNumbers search = openSearch();
		search.spinnerCategory.setSelection(1);
		search.buttonSubmit.performClick();
		assertTrue(AppDriver.waitUntil(() -> "Sorry no ambulance found in this location".equals(ShadowToast.getTextOfLatestToast())));

		search.radioButtonSpecificLocation.setChecked(true);
		search.buttonSubmit.performClick();
		assertEquals("Please enter address", search.autoCompleteSpecificLocation.getError().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		search.autoCompleteSpecificLocation.setText("Xyzville");
		search.buttonSubmit.performClick();
		assertTrue(AppDriver.waitUntil(() -> "Address not found: Xyzville".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		gps(false);
		search = openSearch();
		search.buttonSubmit.performClick();
		AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("GPS is not enabled. Do you want to go to settings menu?", shadowOf(settings).getMessage().toString());
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppDriver.nextStarted().getAction());
	}

	@Test
	public void aContributedNumberIsThankedAndFoundLater() {
		gps(true);
		SearchEmergencyNumbers search = openSearch();
		search.buttonContribute.performClick();
		AddEmergencyNumbers add = AppDriver.next(AddEmergencyNumbers.class);

		add.buttonSubmit.performClick();
		assertEquals("Please enter name", add.editTextTitle.getError().toString());
		add.editTextTitle.setText("Bhaktapur Fire Station");
		add.buttonSubmit.performClick();
		assertEquals("Please enter address", add.autoCompleteAddress.getError().toString());
		add.autoCompleteAddress.setText("Xyzville");
		add.buttonSubmit.performClick();
		assertEquals("Please enter number", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		((Spinner) add.findViewById(R.id.spinnerAddEmergencyNumber)).setSelection(2);
		((EditText) add.findViewById(R.id.editTextAddEmergencyNumberNumberTwo)).setText("016610101");
		add.buttonSubmit.performClick();
		assertTrue(AppDriver.waitUntil(() -> "Address not found: Xyzville".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		add.autoCompleteAddress.setText("Bhaktapur");
		add.buttonSubmit.performClick();
		AppDriver.next(ThankYouNumberContribution.class);
		assertEquals("Number added successfully", ShadowToast.getTextOfLatestToast());

		ListView found = search(openSearch(), 2, "Bhaktapur");
		assertTrue(AppDriver.waitUntil(() -> found.getAdapter() != null));
		assertEquals("Bhaktapur Fire Station", name(found, 0));
	}
}
