/*
 * Robolectric tests that drive the app screen by screen, typing into views and clicking them by
 * id, then assert what the next screen shows or which toast appears. AppDriver.startServer runs
 * before each test, and the Facebook and Google+ sign-ins are cleared after it. One test stops and
 * restarts the server itself to exercise a failed login. newEmail gives each registration a fresh
 * email, so the tests can share one server in any order, and toasts that follow a request are
 * awaited with waitUntil.
 */
package com.veldatix.emblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.sromku.simple.fb.SimpleFacebook;
import com.veldatix.emblood.database.DataBaseHelper;
import com.veldatix.emblood.login.Login_app;
import com.veldatix.emblood.profile.EditProfileActivity;
import com.veldatix.emblood.profile.Google_map;
import com.veldatix.emblood.profile.NotificationDisplay;
import com.veldatix.emblood.profile.Profile;
import com.veldatix.emblood.register.Facebook_register;
import com.veldatix.emblood.register.GooglePlus_register;
import com.veldatix.emblood.register.Register;
import com.veldatix.emblood.register.Register_continue;
import com.veldatix.emblood.share.ShareActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Counts the emails newEmail has handed out across all tests of a run; it is static because
	 * JUnit builds a new instance for each test.
	 */
	static int users;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		AppDriver.startServer();
	}

	@After
	public void signOut() {
		// Signing both providers out with null keeps a sign-in made in one test from carrying into
		// the next.
		SimpleFacebook.signIn(null);
		GoogleApiClient.signIn(null, null);
	}

	static String newEmail() {
		// The counter together with System.nanoTime keeps emails distinct within a run and between
		// runs; the first call of a run uses counter 1.
		return "donor" + (++users) + "." + System.nanoTime() + "@mail.example";
	}

	static void type(int id, Activity activity, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(int id, Activity activity) {
		activity.findViewById(id).performClick();
	}

	MainActivity menu() {
		// Starts the app through Splash and takes the MainActivity it leads to as the menu.
		Robolectric.buildActivity(Splash.class).setup();
		return AppDriver.next(MainActivity.class);
	}

	/** Register_continue's second step, as a person fills it: addresses, blood group B- (3), Female. */
	static Profile finishRegistration(Register step1) {
		// Callers must already have filled the four first-step fields, since the Next click
		// validates them.
		click(R.id.buttonNextRegister, step1);
		Register_continue step2 = AppDriver.next(Register_continue.class);
		type(R.id.autoCompleteSpecificLocationCurrent, step2, "Thamel");
		type(R.id.autoCompleteSpecificLocationPermanent, step2, "Patan");
		((Spinner) step2.findViewById(R.id.spinnerBloodGrpRegister)).setSelection(3);
		((Spinner) step2.findViewById(R.id.spinnerGenderRegister)).setSelection(1);
		click(R.id.btnSubmit, step2);
		return AppDriver.next(Profile.class);
	}

	/**
	 * Full registration from the menu's Register button with a fixed name, password and mobile, so
	 * later assertions can compare against those constants.
	 */
	Profile registerFromMenu(String email) {
		click(R.id.buttonRegisterMainActivity, menu());
		Register register = AppDriver.next(Register.class);
		type(R.id.editTextNameRegister, register, "Sita Rai");
		type(R.id.editTextEmailRegister, register, email);
		type(R.id.editTextPasswordRegister, register, "secret");
		type(R.id.editTextMobileRegister, register, "9841000001");
		return finishRegistration(register);
	}

	static String text(int id, Activity activity) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each value typed in the two registration steps reappears on the profile; blood group and
	 * gender come back as the labels of the chosen spinner positions.
	 */
	@Test
	public void registeringShowsTheNewProfile() {
		String email = newEmail();
		Profile profile = registerFromMenu(email);

		assertEquals("Sita Rai", text(R.id.tvNameDisplay, profile));
		assertEquals(email, text(R.id.tvEmailDisplay, profile));
		assertEquals("9841000001", text(R.id.tvMobileDisplay, profile));
		assertEquals("Female", text(R.id.tvGenderDisplay, profile));
		assertEquals("B-", text(R.id.tvBloodGrpDisplay, profile));
		assertEquals("Thamel", text(R.id.tvCurrentAdDisplay, profile));
		assertEquals("Patan", text(R.id.tvPermanentAdDisplay, profile));
		// A fresh registration has no donation date set, and the profile shows the all-zero
		// placeholder for it.
		assertEquals("0000-00-00", text(R.id.tvLastDonatedDateDisplay, profile));
	}

	@Test
	public void registrationRefusesAnEmptyFieldAndAKnownEmail() {
		String email = newEmail();
		registerFromMenu(email);

		Register register = AppDriver.open(Register.class, new Intent(app, Register.class));
		type(R.id.editTextNameRegister, register, "Other");
		type(R.id.editTextEmailRegister, register, email);
		// Name and email are filled but password is not, so password is the first empty field in
		// the form's order and only it gets an error.
		click(R.id.buttonNextRegister, register);
		assertEquals("Enter password", ((EditText) register.findViewById(R.id.editTextPasswordRegister)).getError().toString());
		// No activity was started, so the empty field kept the user on step one.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		type(R.id.editTextPasswordRegister, register, "other");
		type(R.id.editTextMobileRegister, register, "9841000002");
		click(R.id.buttonNextRegister, register);
		Register_continue step2 = AppDriver.next(Register_continue.class);
		click(R.id.btnSubmit, step2);
		assertEquals("Enter your current address",
				((EditText) step2.findViewById(R.id.autoCompleteSpecificLocationCurrent)).getError().toString());
		// An address that cannot be geocoded is refused with a toast naming it, before the email
		// is ever reported as taken.
		type(R.id.autoCompleteSpecificLocationCurrent, step2, "Xyzville");
		type(R.id.autoCompleteSpecificLocationPermanent, step2, "Patan");
		click(R.id.btnSubmit, step2);
		assertTrue(AppDriver.waitUntil(() -> "Address not found: Xyzville".equals(ShadowToast.getTextOfLatestToast())));
		type(R.id.autoCompleteSpecificLocationCurrent, step2, "Thamel");
		click(R.id.btnSubmit, step2);
		// With both addresses valid, the only remaining refusal is the duplicate email, and step
		// two stays open.
		assertTrue(AppDriver.waitUntil(() -> "Email already exists. Please try again!".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Opens a fresh login screen, fills both fields and clicks Login, returning the screen so
	 * callers can inspect its errors.
	 */
	Activity login(String email, String password) {
		Login_app login = AppDriver.open(Login_app.class, new Intent(app, Login_app.class));
		type(R.id.editTextEmailLogin, login, email);
		type(R.id.editTextPasswordLogin, login, password);
		click(R.id.buttonLogin, login);
		return login;
	}

	@Test
	public void logInWithEmailAndAgainFromMyAccount() throws Exception {
		String email = newEmail();
		registerFromMenu(email);
		// Clears the saved login preferences so the login attempts that follow start without one.
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();

		Activity login = login("", "x");
		assertEquals("Enter email address", ((EditText) login.findViewById(R.id.editTextEmailLogin)).getError().toString());

		login(email, "wrong");
		assertTrue(AppDriver.waitUntil(() -> "Incorrect email or password. Please try again!".equals(ShadowToast.getTextOfLatestToast())));

		// With the server stopped the request fails, which must give the generic error toast and
		// leave the login screen unfinished.
		AppDriver.stopServer();
		login = login(email, "secret");
		assertTrue(AppDriver.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		// Restarted here because the later steps need the server; @Before starts it only at the
		// beginning of each test.
		AppDriver.startServer();

		login(email, "secret");
		assertEquals(email, text(R.id.tvEmailDisplay, AppDriver.next(Profile.class)));

		// My Account goes through Login_app, which this time needs no typing to reach the same
		// Profile.
		click(R.id.buttonMyAccountMainActivity, menu());
		AppDriver.next(Login_app.class);
		assertEquals(email, text(R.id.tvEmailDisplay, AppDriver.next(Profile.class)));

		// a saved login that the server now refuses is forgotten, and the form shown
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("password", "changed").commit();
		// The stored password was changed above, so this login is refused: the form becomes
		// visible and the refusal toast appears.
		AppDriver.open(Login_app.class, new Intent(app, Login_app.class));
		assertEquals(View.VISIBLE, AppDriver.next(Login_app.class).findViewById(R.id.buttonLogin).getVisibility());
		assertEquals("Incorrect email or password. Please try again!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Covers the Facebook path end to end: a click with no sign-in does nothing, a signed-in
	 * unknown user is sent to registration, and a registered one goes straight to the profile.
	 */
	@Test
	public void facebookLoginRegistersANewUserThenLogsInAndMyAccountUsesTheSavedId() {
		String email = newEmail();
		Login_app login = AppDriver.open(Login_app.class, new Intent(app, Login_app.class));
		click(R.id.buttonFaceBookLogin, login);
		// Idling the main looper lets any posted work run before the checks that nothing started
		// and the login screen is still open.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());

		SimpleFacebook.signIn(new com.sromku.simple.fb.entities.Profile("fb-" + email, "Fay", "Bee", email, ""));
		click(R.id.buttonFaceBookLogin, login);
		Facebook_register register = AppDriver.next(Facebook_register.class);
		assertEquals("Fay Bee", text(R.id.editTextNameRegister, register));
		assertEquals(email, text(R.id.editTextEmailRegister, register));
		type(R.id.editTextPasswordRegister, register, "secret");
		type(R.id.editTextMobileRegister, register, "9841000003");
		assertEquals(email, text(R.id.tvEmailDisplay, finishRegistration(register)));

		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
		login = AppDriver.open(Login_app.class, new Intent(app, Login_app.class));
		// With the saved login cleared, the same Facebook user clicking again goes to Profile
		// instead of to registration.
		click(R.id.buttonFaceBookLogin, login);
		assertEquals("Fay Bee", text(R.id.tvNameDisplay, AppDriver.next(Profile.class)));

		click(R.id.buttonMyAccountMainActivity, menu());
		AppDriver.next(Login_app.class);
		assertEquals(email, text(R.id.tvEmailDisplay, AppDriver.next(Profile.class)));
	}

	@Test
	public void googlePlusLoginRegistersANewUserThenLogsInAndMyAccountUsesTheSavedId() {
		String email = newEmail();
		Login_app login = AppDriver.open(Login_app.class, new Intent(app, Login_app.class));
		click(R.id.buttonSignInGooglePlus, login);
		// The intent the Google+ button started; it is handed back below as a successful result.
		Intent chooser = AppDriver.nextStarted();
		GoogleApiClient.signIn(new Person("g-" + email, "Gita", null), email);
		shadowOf(login).receiveResult(chooser, Activity.RESULT_OK, null);
		GooglePlus_register register = AppDriver.next(GooglePlus_register.class);
		assertEquals("Gita", text(R.id.editTextNameRegister, register));
		type(R.id.editTextPasswordRegister, register, "secret");
		type(R.id.editTextMobileRegister, register, "9841000004");
		assertEquals(email, text(R.id.tvEmailDisplay, finishRegistration(register)));

		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
		// Signing in again and simply opening the login screen is enough to reach the profile, and
		// the Google+ id is then saved under gid.
		GoogleApiClient.signIn(new Person("g-" + email, "Gita", null), email);
		AppDriver.open(Login_app.class, new Intent(app, Login_app.class));
		assertEquals(email, text(R.id.tvEmailDisplay, AppDriver.next(Profile.class)));
		assertEquals("g-" + email, app.getSharedPreferences("login", 0).getString("gid", "0"));

		// Signed out first, so My Account has only the saved id to go on.
		GoogleApiClient.signIn(null, null);
		click(R.id.buttonMyAccountMainActivity, menu());
		AppDriver.next(Login_app.class);
		assertEquals(email, text(R.id.tvEmailDisplay, AppDriver.next(Profile.class)));
	}

	/**
	 * Runs the profile's actions in sequence on one user: edit, choose image, share, locate, blood
	 * requests and logout.
	 */
	@Test
	public void profileEditsSharesLocatesShowsRequestsAndLogsOut() throws Exception {
		// A first user is registered only so that the second can try to take its email while
		// editing.
		String taken = newEmail();
		registerFromMenu(taken);
		String email = newEmail();
		Profile profile = registerFromMenu(email);

		// Edit, refused for another user's email, then saved
		click(R.id.btnEditMyProfile, profile);
		EditProfileActivity edit = AppDriver.next(EditProfileActivity.class);
		assertEquals("Sita Rai", text(R.id.tvNameEditDisplay, edit));
		type(R.id.tvEmailEditDisplay, edit, taken);
		click(R.id.btnSaveEdit, edit);
		assertTrue(AppDriver.waitUntil(() -> "Email already exists. Please try again!".equals(ShadowToast.getTextOfLatestToast())));
		type(R.id.tvNameEditDisplay, edit, "Sita Rai Shrestha");
		type(R.id.tvEmailEditDisplay, edit, email);
		// Editing checks the current address the same way registration does, with the same toast.
		type(R.id.tvCurrentAdDisplayEdit, edit, "Xyzville");
		click(R.id.btnSaveEdit, edit);
		assertTrue(AppDriver.waitUntil(() -> "Address not found: Xyzville".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		type(R.id.tvCurrentAdDisplayEdit, edit, "Bhaktapur");
		type(R.id.editTextLastDonatedEditYear, edit, "2026");
		type(R.id.editTextLastDonatedEditMonth, edit, "3");
		type(R.id.editTextLastDonatedEditDay, edit, "7");
		click(R.id.btnSaveEdit, edit);
		profile = AppDriver.next(Profile.class);
		assertEquals("Sita Rai Shrestha", text(R.id.tvNameDisplay, profile));
		assertEquals("Bhaktapur", text(R.id.tvCurrentAdDisplay, profile));
		// The profile shows the date zero-padded: the single-digit month and day typed above come
		// back with two digits each.
		assertEquals("2026-03-07", text(R.id.tvLastDonatedDateDisplay, profile));

		// Choose image: shown, and uploaded for the next login
		click(R.id.buttonChooseImage, profile);
		Intent picker = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a 4 by 4 bitmap as PNG and registers those bytes as the content behind the
		// picked Uri, so the profile can read a real image.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		// Returns the picker's result as if a picture was chosen; the new image is then expected
		// in the cached user data.
		shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
		// The upload runs before the login's request, on the same serial executor.
		AppDriver.open(Login_app.class, new Intent(app, Login_app.class));
		AppDriver.next(Profile.class);
		// After logging in again, the user JSON cached in the emblood preferences must hold a
		// non-empty image field.
		assertFalse(new org.json.JSONObject(app.getSharedPreferences("emblood", 0).getString("json", ""))
				.getJSONObject("user_data").getString("image").isEmpty());

		// Share the blood card
		click(R.id.buttonShare, profile);
		ShareActivity card = AppDriver.next(ShareActivity.class);
		assertEquals("Blood Group : B-", text(R.id.textViewShareType, card));
		assertEquals("Contact Number : 9841000001", text(R.id.textViewShareNumber, card));
		click(R.id.buttonShareCard, card);
		Intent chooser = AppDriver.nextStarted();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Blood Group : B-"));

		// Where am I, without and with a position
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, GPS_Tracker reports it cannot locate, so Google_map shows its
		// toast and closes.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		click(R.id.btnWhere, profile);
		AppDriver.next(Google_map.class);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, your location is not available"));
		// Only GPS is switched back on, so the position comes from the GPS provider's last known
		// fix, which simulateLocation supplies.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(27.7154);
		here.setLongitude(85.3123);
		shadowOf(locations).simulateLocation(here);
		click(R.id.btnWhere, profile);
		AppDriver.next(Google_map.class);
		// Google_map concatenates the two doubles as Java prints them, so the query shows the same
		// digits that were set above.
		assertEquals("http://maps.google.com/?q=27.7154,85.3123", AppDriver.nextStarted().getDataString());

		// Blood requests, cleared
		new DataBaseHelper(app).createNotification("Message:Urgent**Mobile:1**Name:A**Amount:1**Type:B-"
				+ "**Minute:1**Second:1**Month:1**Year:2026**Day:1**Hour:1**Address:Thamel");
		click(R.id.btnRequestsMyProfile, profile);
		NotificationDisplay requests = AppDriver.next(NotificationDisplay.class);
		assertEquals(1, ((ListView) requests.findViewById(R.id.listViewNotificationMessage)).getAdapter().getCount());
		click(R.id.btnClearRequestsMyProfile, profile);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog deletes every request; the database is then checked to be empty.
		assertTrue(AppDriver.waitUntil(() -> "All requests deleted.".equals(ShadowToast.getTextOfLatestToast())));
		requests = AppDriver.next(NotificationDisplay.class);
		assertTrue(new DataBaseHelper(app).getNotifications().isEmpty());

		// Log out
		click(R.id.buttonLogout, profile);
		AppDriver.next(Login_app.class);
		// After logout both the saved email and the saved name read 0.
		assertEquals("0", app.getSharedPreferences("login", 0).getString("email", ""));
		assertEquals("0", app.getSharedPreferences("detail", 0).getString("name", ""));
	}

	@Test
	public void editingADateThatLacksAPartLeavesThatBoxEmpty() {
		EditProfileActivity edit = AppDriver.open(EditProfileActivity.class, new Intent(app, EditProfileActivity.class)
				.putExtra("Data for Profile Edit", "{\"user_data\":{\"id\":\"1\",\"name\":\"Sita\",\"gender\":\"Female\","
						+ "\"email\":\"s@mail.example\",\"mobile\":\"1\",\"blood_group\":\"3\",\"current_address\":\"Thamel\","
						+ "\"permanent_address\":\"Patan\",\"last_donated_date\":\"2014--7\"}}"));
		assertEquals("2014", text(R.id.editTextLastDonatedEditYear, edit));
		// The stored date has an empty middle part between two dashes, so the month box stays
		// empty while the year and day boxes are filled.
		assertEquals("", text(R.id.editTextLastDonatedEditMonth, edit));
		assertEquals("7", text(R.id.editTextLastDonatedEditDay, edit));
		assertEquals("Thamel", text(R.id.tvCurrentAdDisplayEdit, edit));
	}

	@Test
	public void anAddressFieldSuggestsMatchingPlaces() {
		Register_continue step2 = AppDriver.open(Register_continue.class, new Intent(app, Register_continue.class));
		AutoCompleteTextView current = (AutoCompleteTextView) step2.findViewById(R.id.autoCompleteSpecificLocationCurrent);
		current.requestFocus();
		current.setText("Kathm");
		ListAdapter places = current.getAdapter();
		// Filtering runs off the main thread, so the count is polled until the two suggestions
		// arrive; they keep the order in which the predictions came.
		assertTrue(AppDriver.waitUntil(() -> places.getCount() == 2));
		assertEquals("Thamel, Kathmandu, Nepal", places.getItem(0));
		assertEquals("New Baneshwor, Kathmandu, Nepal", places.getItem(1));
	}
}
