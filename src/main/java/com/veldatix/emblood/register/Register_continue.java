/*
 * Collects the second page of a sign-up form, geocodes the two addresses it holds, and posts the
 * whole record to the register endpoint. A click passes a network check, then registerFinally
 * reads the widgets and the intent extras from the first page into activity fields.
 * SendAddressForLatLong then turns the permanent and the current address into coordinates in the
 * background. Only when both succeed does RegisterAsync build the JSON body from those same fields
 * and send it. The progressDia field is shared by both tasks, so each one dismisses the dialog the
 * other did not open.
 */
package com.veldatix.emblood.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldatix.emblood.GcmMainActivity;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.adapters.AutoCompleteAdapter;
import com.veldatix.emblood.database.SharedPreferencesHelper;
import com.veldatix.emblood.login.Login_app;
import com.veldatix.emblood.profile.Profile;
import com.veldatix.emblood.util.GetLocationFromAddress;
import com.veldatix.emblood.util.InternetConnection;
import com.veldatix.emblood.util.JSONParser;
import com.veldatix.emblood.util.LayoutAdjuster;
import com.veldatix.emblood.util.URLs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register_continue extends GcmMainActivity implements OnClickListener {

	private String name;
	private String email;
	private String password;
	private String mobile_number;
	private String blood_grp;
	private String checkbox_showmyemail;
	private String gender;
	private String current_address;
	private String permanent_address;
	private String user_id;
	String user_type;
	private String telephone_Number;
	private String emailResult;
	private String smtnResult;
	private String cCall;
	private String cSms;
	private AutoCompleteTextView autoCompleteTextViewCurrent;
	private AutoCompleteTextView autoCompleteTextViewPermanent;
	TextView tvCurrent, tvPermanent;
	Spinner spinnerGender, bloodgroup;
	CheckBox chkshowmyemail, showMyTelephoneNumber, canSms, canCall;
	EditText telephoneNumber, permanentAddress, currentAddress;
	Button btnSubmit;
	ImageButton imageButtonLogoRegister2;
	InternetConnection internetConnection;
	/**
	 * Endpoint taken once from URLs when the class loads; RegisterAsync posts every registration
	 * to it.
	 */
	private static String URL = URLs.register_URL;
	static JSONObject jsonObject;

	JSONParser jsonParser;
	/**
	 * Written on the geocoding worker thread, then turned into the string fields below before
	 * RegisterAsync reads them.
	 */
	static double per_lat, per_lon;
	static double cur_lat, cur_lon;
	String current_address_lat, current_address_lon, permanent_address_lat,
			permanent_address_lon;
	GetLocationFromAddress getLocation;
	ProgressDialog progressDia;

	Context regContext = this;

	static final String TAG = "GCMDemo";
	Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which the Android
		// framework enforces, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.register2);

		tf = Typeface
				.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");

		LayoutAdjuster.assistActivity(Register_continue.this);

		jsonParser = new JSONParser();
		// init must run before setFont and the adapter setup, because both use the views that init
		// looks up.
		init();
		setFont();
		internetConnection = new InternetConnection();
		getLocation = new GetLocationFromAddress();

		autoCompleteTextViewCurrent.setAdapter(new AutoCompleteAdapter(this,
				R.layout.auto_list));
		current_address = autoCompleteTextViewCurrent.toString();

		autoCompleteTextViewPermanent.setAdapter(new AutoCompleteAdapter(this,
				R.layout.auto_list));
		permanent_address = autoCompleteTextViewPermanent.toString();

		ArrayAdapter<CharSequence> bloodAdapter = ArrayAdapter
				.createFromResource(this,R.array.blood_group,android.R.layout.simple_spinner_item);
		bloodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bloodgroup.setAdapter(bloodAdapter);

		ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter
				.createFromResource(this,R.array.gender,android.R.layout.simple_spinner_item);
		genderAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerGender.setAdapter(genderAdapter);

		btnSubmit.setOnClickListener(this);

		// The logo leaves the form without registering; finish drops this screen from the back
		// stack.
		imageButtonLogoRegister2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goToHome = new Intent(Register_continue.this,
						MainActivity.class);
				startActivity(goToHome);
				Register_continue.this.finish();
			}
		});

	}

	private void setFont() {
		tvCurrent.setTypeface(tf);
		tvPermanent.setTypeface(tf);
		chkshowmyemail.setTypeface(tf);
		showMyTelephoneNumber.setTypeface(tf);
		canCall.setTypeface(tf);
		canSms.setTypeface(tf);
		btnSubmit.setTypeface(tf);
		autoCompleteTextViewCurrent.setTypeface(tf);
		autoCompleteTextViewPermanent.setTypeface(tf);
		
	}

	/**
	 * Binds the widget fields to the register2 layout; any field used before this runs is still
	 * null.
	 */
	public void init() {
		tvCurrent = (TextView) findViewById(R.id.tvCurrentAddressRegister2);
		tvPermanent = (TextView) findViewById(R.id.tvPermanentAddressRegister2);
		spinnerGender = (Spinner) findViewById(R.id.spinnerGenderRegister);
		bloodgroup = (Spinner) findViewById(R.id.spinnerBloodGrpRegister);
		chkshowmyemail = (CheckBox) findViewById(R.id.chkShowMyEmailRegister);
		showMyTelephoneNumber = (CheckBox) findViewById(R.id.chkShowMyTelephoneNumberRegister2);
		canCall = (CheckBox) findViewById(R.id.chkgetCallRegister2);
		canSms = (CheckBox) findViewById(R.id.chkgetSmsRegister2);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		autoCompleteTextViewCurrent = (AutoCompleteTextView) findViewById(R.id.autoCompleteSpecificLocationCurrent);
		autoCompleteTextViewPermanent = (AutoCompleteTextView) findViewById(R.id.autoCompleteSpecificLocationPermanent);
		imageButtonLogoRegister2 = (ImageButton) findViewById(R.id.imageViewLogoRegister2);
	}

	@Override
	public void onClick(View v) {
		// Nothing is read or sent offline; the user only gets a toast and can tap again.
		if (InternetConnection.isNetworkAvailable(this)) {
			registerFinally();
		} else {

			Toast.makeText(this, "Sorry no internet connection!",
					Toast.LENGTH_LONG).show();
		}
	}

	public void registerFinally() {
		current_address = autoCompleteTextViewCurrent.getText().toString();
		permanent_address = autoCompleteTextViewPermanent.getText().toString();

		// The spinner position is sent rather than the label, so the third entry in the
		// blood_group array goes out as "2".
		int blood_group = bloodgroup.getSelectedItemPosition();
		blood_grp = Integer.toString(blood_group);

		int gender_spinner = spinnerGender.getSelectedItemPosition();

		// Position 0 maps to "Male" and 1 to "Female", matching the order in the gender array
		// resource.
		if (gender_spinner == 0) {
			gender = "Male";
		} else if (gender_spinner == 1) {
			gender = "Female";
		}

		// Each of the four checkboxes becomes the string flag "1" when ticked and "0" otherwise,
		// which is the form the server body carries.
		if (chkshowmyemail.isChecked()) {
			emailResult = "1";
		} else {
			emailResult = "0";
		}

		if (showMyTelephoneNumber.isChecked()) {
			smtnResult = "1";
		} else {
			smtnResult = "0";
		}

		if (canCall.isChecked()) {
			cCall = "1";
		} else {
			cCall = "0";
		}

		if (canSms.isChecked()) {
			cSms = "1";
		} else {
			cSms = "0";
		}

		// Identity data comes from the extras the previous screen put in the intent; note the key
		// "mobilenumber" here against "mobile_number" in the JSON body.
		Bundle b = getIntent().getExtras();

		user_type = b.getString("user_type");
		name = b.getString("name");
		user_id = b.getString("user_id");
		email = b.getString("email");
		password = b.getString("password");
		mobile_number = b.getString("mobilenumber");

		// Only the first empty field is flagged: with both addresses blank, just the current
		// address shows an error, and no task starts.
		if (current_address.equals("")) {
			autoCompleteTextViewCurrent.setError("Enter your current address");
		} else if (permanent_address.equals("")) {
			autoCompleteTextViewPermanent
					.setError("Enter your permanenet address");
		} else {
			// Geocode both addresses first, then register
			new SendAddressForLatLong(regContext).execute();
		}
	}

	/**
	 * Returns null when both addresses geocode, or else the address text that failed, which
	 * onPostExecute shows to the user.
	 */
	class SendAddressForLatLong extends AsyncTask<String, String, String> {
		Context sendAddressContext;

		public SendAddressForLatLong(Context sendAddCon) {
			this.sendAddressContext = sendAddCon;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDia = ProgressDialog.show(sendAddressContext, "",
					"Please wait...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			// The GCM registration id is read here, off the main thread, into the inherited regid
			// field so that RegisterAsync can send it.
			regid = SharedPreferencesHelper.getSharedPreferences(
					getApplicationContext(), "reg_id", "");

			JSONObject jsonObject = getLocation
					.getLocationFromAdd(permanent_address);
			try {
				// Coordinates are read from the first entry of the results array, under
				// geometry.location; an empty array makes getJSONObject(0) throw JSONException.
				per_lon = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lng");
				per_lat = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lat");
			} catch (JSONException e1) {
				e1.printStackTrace();
				// The permanent address is geocoded first, so when it fails the current address is
				// never looked up.
				return permanent_address;
			}

			permanent_address_lat = Double.toString(per_lat);
			permanent_address_lon = Double.toString(per_lon);

			JSONObject jsonObj = getLocation
					.getLocationFromAdd(current_address);
			try {
				cur_lon = ((JSONArray) jsonObj.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location")
						.getDouble("lng");
				cur_lat = ((JSONArray) jsonObj.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location")
						.getDouble("lat");
			} catch (JSONException e) {
				e.printStackTrace();
				return current_address;
			}

			current_address_lat = Double.toString(cur_lat);
			current_address_lon = Double.toString(cur_lon);

			// Null is the signal that both lookups worked and all four coordinate strings are set.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDia.dismiss();
			// An address that was not found stops the registration, so no coordinates are made up.
			if (result != null) {
				Toast.makeText(sendAddressContext, "Address not found: " + result,
						Toast.LENGTH_LONG).show();
			} else {
				// Registration starts only from here, after the coordinates exist, so the body
				// never carries unset coordinate strings from a failed lookup.
				new RegisterAsync(sendAddressContext).execute();
			}
		}

	}

	/**
	 * Sends the collected fields as one JSON POST, then routes on the "status" value in the reply.
	 */
	class RegisterAsync extends AsyncTask<String, String, String> {

		Context registerContext;
		String responseStr;

		public RegisterAsync(Context regCon) {
			this.registerContext = regCon;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDia = ProgressDialog.show(registerContext, "Registering",
					"Please wait...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			String image = "";

			// A profile picture is attached only for the "fb" user type with a non-empty picture
			// URL; in every other case "image" is sent as an empty string.
			if (getIntent().getExtras().getString("user_type").equals("fb")) {
				if (!Login_app.pictureUrl.equals("")) {
					image = UrltoString(Login_app.pictureUrl);
				}
			}

			JSONObject json = new JSONObject();
			try {
				json.put("name", name);
				json.put("email", email);
				json.put("password", password);
				json.put("mobile_number", mobile_number);
				json.put("blood_group", blood_grp);
				json.put("checkbox_email", emailResult);
				json.put("gender", gender);
				json.put("current_address", current_address);
				json.put("permanent_address", permanent_address);
				json.put("user_id", user_id);
				json.put("user_type", user_type);
				json.put("current_address_lat", current_address_lat);
				json.put("permanent_address_lat", permanent_address_lat);
				json.put("current_address_long", current_address_lon);
				json.put("permanent_address_long", permanent_address_lon);
				json.put("telephone_Number", telephone_Number);
				json.put("chkboxTelephone", smtnResult);
				json.put("chkboxCanCall", cCall);
				json.put("chkcSms", cSms);
				json.put("gcm_reg_id", regid);
				json.put("last_donated", "");
				json.put("image", image);

				String jsonString = json.toString();

				// This blocking request runs on the worker thread; the raw reply is kept in
				// responseStr for onPostExecute to parse.
				responseStr = jsonParser.makeHttpRequest(URL, "POST",
						jsonString);

				// The raw server reply is also saved under the "json" key, whatever its status
				// turns out to be.
				SharedPreferencesHelper.setSharedPreferences(
						getApplicationContext(), "json", responseStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDia.dismiss();
			// res stays null when the reply cannot be parsed, and the null-safe equals calls below
			// then fall through to the generic error toast.
			String res = null;

			JSONObject responseObject = null;

			try {

				responseObject = new JSONObject(responseStr);

				res = responseObject.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if ("email_exists".equals(res)) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(registerContext,
								"Email already exists. Please try again!",
								Toast.LENGTH_LONG).show();
					}
				});

			} else if ("success".equals(res)) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(registerContext,
								"Successfully registered!", Toast.LENGTH_LONG)
								.show();
					}
				});

				// On success the email and password go into the private "login" preferences, and
				// commit writes them at once, before the screen changes.
				SharedPreferences sharedPref = Register_continue.this
						.getSharedPreferences("login", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("email", email);
				editor.putString("password", password);
				editor.commit();

				String responseString = responseObject.toString();
				// Profile receives the whole server reply plus a "Register" marker; finish stops
				// Back from returning to this form.
				Intent i = new Intent(Register_continue.this, Profile.class);
				i.putExtra("registerData", responseString);
				i.putExtra("check", "Register");
				startActivity(i);
				Register_continue.this.finish();

			} else {
				Toast.makeText(registerContext,
						"Something went wrong. Please try again.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Downloads the image at surl, re-encodes it as JPEG at quality 50, and returns it as Base64
	 * text; Base64.DEFAULT inserts line breaks into long output. An IO or URL failure leaves the
	 * result as an empty string.
	 */
	String UrltoString(String surl) {

		String image = "";
		try {

			URL url = new URL(surl);
			InputStream picture = url.openConnection().getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(picture);
			picture.close();
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bao);
			byte[] byteArray = bao.toByteArray();
			image = Base64.encodeToString(byteArray, Base64.DEFAULT);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts here and is paired with activityStop in onStop, so each
		// visible stretch of this screen is counted once.
		EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
		super.onStop();
	}

}
