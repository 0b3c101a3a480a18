/*
 * Lets a user edit their profile. onCreate fills the form from the JSON in the launching intent,
 * and the save button runs a chain of two background tasks. SaveInformation copies the form into
 * the activity's fields and checks the required ones. SendAddressForLatLonAsync then geocodes both
 * addresses into the lat/lon fields, and only when both resolve does it start SaveAsync, which
 * posts every field as one JSON object. Both tasks read the fields the form step wrote and share
 * one progress dialog field, and a "success" reply updates the stored login email and opens
 * Profile.
 */
package com.veldatix.emblood.profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.adapters.AutoCompleteAdapter;
import com.veldatix.emblood.database.SharedPreferencesHelper;
import com.veldatix.emblood.util.GetLocationFromAddress;
import com.veldatix.emblood.util.InternetConnection;
import com.veldatix.emblood.util.JSONParser;
import com.veldatix.emblood.util.URLs;

public class EditProfileActivity extends Activity {
	/**
	 * Working copy of the profile: loaded from the intent in onCreate, overwritten from the form
	 * in SaveInformation, then read by the background tasks to build the request.
	 */
	String name, email, mobile_number, blood_grp, current_address,
			permanent_address, gender;
	JSONParser jsonParser;
	ProgressDialog progressDialog;
	EditText editTextName, editTextEmail, editTextMobileNumber,
			editTextLastDonatedYear, editTextLastDonatedMonth,
			editTextLastDonatedDay;
	String lastDonatedYear, lastDonatedMonth, lastDonatedDay;
	TextView tvNameView, tvEmailView, tvBloodGrpView, tvMobileNumberView,
			tvCurrentAdView, tvPermanentAdView, tvGenderView, tvLastDonatedView;
	private AutoCompleteTextView currentadd, permanentadd;
	private Spinner bloodgroup,spinnerGender;
	Button btnSave;
	ImageButton imageButtonLogoEditProfile;
	String url = URLs.editProfile_Url;
	/**
	 * Request body built by SaveAsync; being static, it is shared by every instance of this
	 * activity.
	 */
	static JSONObject jsonObject;

	/**
	 * id comes from user_data in onCreate and is sent back unchanged in the save request.
	 */
	String id, i;
	/**
	 * String forms of the geocoded coordinates, set only in SendAddressForLatLonAsync and read by
	 * SaveAsync, which is started only after that task succeeds.
	 */
	String current_address_lat, current_address_lon, permanent_address_lat,
			permanent_address_lon;
	/**
	 * Raw coordinates from the geocoder, held in static fields before being turned into the
	 * strings above.
	 */
	static double cur_lat;
	static double cur_lon;
	static double per_lat;
	static double per_lon;
	GetLocationFromAddress getLocation;
	InternetConnection internetConnection;
	Context contextEdit = this;
	int bloodGroupPosition,genderPosition;
	String data;
	Typeface tf;
	String lastDonateDate = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title and fullscreen settings come before setContentView, because
		// requestWindowFeature must be called before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.edit_profile);

		jsonParser = new JSONParser();
		getLocation = new GetLocationFromAddress();
		// init must run before setFont and the adapter calls below, since they use the views it
		// looks up.
		init();
		tf = Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");
		setFont();
		internetConnection = new InternetConnection();
		// Data Adapter Autocomplete for into current address EditText
		currentadd.setAdapter(new AutoCompleteAdapter(this,
				R.layout.auto_list));
		current_address = currentadd.toString();

		// Data Adapter Autocomplete for into permanent address EditText
		permanentadd.setAdapter(new AutoCompleteAdapter(this,
				R.layout.auto_list));
		permanent_address = permanentadd.toString();

		// Dropdown menu of blood group
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.blood_group, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bloodgroup.setAdapter(adapter);
		ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(
				this, R.array.gender, android.R.layout.simple_spinner_item);
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerGender.setAdapter(genderAdapter);

		// Receiving profile data from the launching intent
		String datafromviewprofile = getIntent().getExtras().getString(
				"Data for Profile Edit");
		Log.d("DATA AYO JASTO CHA ", datafromviewprofile);
		// The extra holds a JSON string whose user_data object carries the profile; a
		// JSONException stops filling the form at the first missing key, so later fields stay
		// blank.
		try {
			JSONObject json = new JSONObject(datafromviewprofile);
			JSONObject inJson = json.getJSONObject("user_data");
			Log.d("AYO AYO JSON MA DATA AYO ", json.toString());
			id = inJson.getString("id");
			name = inJson.getString("name");
			gender = inJson.getString("gender");
			email = inJson.getString("email");
			mobile_number = inJson.getString("mobile");
			blood_grp = inJson.getString("blood_group");
			current_address = inJson.getString("current_address");
			permanent_address = inJson.getString("permanent_address");
			// A JSON null date becomes an empty string rather than the text null.
			lastDonateDate = inJson.isNull("last_donated_date") ? "" : inJson.getString("last_donated_date");
			// The stored date is split on "-" into year, month and day; the two "-" added make a
			// part that the date lacks or left blank, such as the month of "2014--7", empty.
			String[] token = (lastDonateDate + "--").split("-", -1);
			
			// For "2014-07-15" the padded string splits into 2014, 07, 15 and two empty trailing
			// parts, so indexes 0 to 2 always exist; an empty date gives three empty parts.
			lastDonatedYear = token[0];
			lastDonatedMonth = token[1];
			lastDonatedDay = token[2];
			// blood_group holds the spinner index as decimal text, the same form SaveInformation
			// writes, so "3" selects the fourth entry of R.array.blood_group.
			bloodGroupPosition = Integer.parseInt(blood_grp);
			// Gender text maps to the spinner position used in R.array.gender; any other value
			// leaves genderPosition at its default of 0.
			if (gender.equals("Male")){
				genderPosition = 0;
			}else if (gender.equals("Female")){
				genderPosition = 1;
			}
			
			editTextName.setText(name);
			editTextEmail.setText(email);
			editTextMobileNumber.setText(mobile_number);
			bloodgroup.setSelection(bloodGroupPosition);
			spinnerGender.setSelection(genderPosition);
			currentadd.setText(current_address);
			permanentadd.setText(permanent_address);
			// A stored zero date such as 0000-00-00 shows as empty boxes; each part is checked on
			// its own.
			if(lastDonatedYear.equals("0000")){
				editTextLastDonatedYear.setText("");
			}else {
				editTextLastDonatedYear.setText(lastDonatedYear);
			}if (lastDonatedMonth.equals("00")){
				editTextLastDonatedMonth.setText("");
			}else {
				editTextLastDonatedMonth.setText(lastDonatedMonth);
			}if (lastDonatedDay.equals("00")){
				editTextLastDonatedDay.setText("");
			}else {
				editTextLastDonatedDay.setText(lastDonatedDay);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Going home finishes this screen without saving any edits.
		imageButtonLogoEditProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goToHome = new Intent(EditProfileActivity.this, MainActivity.class);
				startActivity(goToHome);
				EditProfileActivity.this.finish();
			}
		});	
		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The network is checked before validation, so with no connection nothing is read
				// from the form.
				if (!InternetConnection.isNetworkAvailable(contextEdit)) {
					Toast.makeText(contextEdit, "Sorry no internet connection!",
							Toast.LENGTH_LONG).show();
				} else {
					SaveInformation();
				}
			}
		});

	}
	/**
	 * Uses tf, so it runs only after the typeface is loaded in onCreate.
	 */
	private void setFont() {
		tvNameView.setTypeface(tf);
		tvEmailView.setTypeface(tf);
		tvMobileNumberView.setTypeface(tf);
		tvBloodGrpView.setTypeface(tf);
		tvGenderView.setTypeface(tf);
		tvCurrentAdView.setTypeface(tf);
		tvPermanentAdView.setTypeface(tf);
		
		editTextName.setTypeface(tf);
		editTextEmail.setTypeface(tf);
		editTextMobileNumber.setTypeface(tf);
		editTextLastDonatedYear.setTypeface(tf);
		editTextLastDonatedDay.setTypeface(tf);
		editTextLastDonatedMonth.setTypeface(tf);
		tvLastDonatedView.setTypeface(tf);
		currentadd.setTypeface(tf);
		permanentadd.setTypeface(tf);
		btnSave.setTypeface(tf);
	
	}
	
	/**
	 * Binds each field to its view in R.layout.edit_profile; it is called after setContentView,
	 * since before that findViewById finds no views.
	 */
	public void init() {
		tvNameView = (TextView) findViewById(R.id.tvNameEdit);
		tvEmailView = (TextView) findViewById(R.id.tvEmailEdit);
		tvMobileNumberView = (TextView) findViewById(R.id.tvMobileEditNum);
		tvBloodGrpView = (TextView) findViewById(R.id.tbBloodGrpEdit);
		tvGenderView = (TextView) findViewById(R.id.textViewGenderEditProfile);
		tvCurrentAdView = (TextView) findViewById(R.id.tvCurrentAddressEdit);
		tvPermanentAdView = (TextView) findViewById(R.id.tvPermanentAddressEdit);
		tvLastDonatedView = (TextView) findViewById(R.id.tvLastDonatedEdit);

		editTextName = (EditText) findViewById(R.id.tvNameEditDisplay);
		editTextEmail = (EditText) findViewById(R.id.tvEmailEditDisplay);
		editTextMobileNumber = (EditText) findViewById(R.id.tvMobileEditDisplay);
		editTextLastDonatedYear = (EditText) findViewById(R.id.editTextLastDonatedEditYear);
		editTextLastDonatedMonth = (EditText) findViewById(R.id.editTextLastDonatedEditMonth);
		editTextLastDonatedDay = (EditText) findViewById(R.id.editTextLastDonatedEditDay);
		currentadd = (AutoCompleteTextView) findViewById(R.id.tvCurrentAdDisplayEdit);
		permanentadd = (AutoCompleteTextView) findViewById(R.id.tvPermanentAdDisplayEdit);
		btnSave = (Button) findViewById(R.id.btnSaveEdit);
		bloodgroup = (Spinner) findViewById(R.id.spinnerEdit);
		spinnerGender = (Spinner) findViewById(R.id.spinnerGenderEditProfile);
		imageButtonLogoEditProfile = (ImageButton) findViewById(R.id.imageViewLogoEditProfile);
	}

	/**
	 * Checks required fields in the order name, email, mobile, current address, permanent address;
	 * only the first empty one gets an error and nothing is sent. The date needs no value: blank
	 * boxes give "--", and year 2014 with empty month and day gives "2014--".
	 */
	public void SaveInformation() {
		name = editTextName.getText().toString();
		email = editTextEmail.getText().toString();
		mobile_number = editTextMobileNumber.getText().toString();
		current_address = currentadd.getText().toString();
		permanent_address = permanentadd.getText().toString();

		lastDonatedYear = editTextLastDonatedYear.getText().toString();
		lastDonatedMonth = editTextLastDonatedMonth.getText().toString();
		lastDonatedDay = editTextLastDonatedDay.getText().toString();
		lastDonateDate = lastDonatedYear +"-"+ lastDonatedMonth+"-"+lastDonatedDay;
		
		int gender_spinner = spinnerGender.getSelectedItemPosition();
		// Positions other than 0 and 1 keep the gender loaded in onCreate.
		if (gender_spinner == 0){
			gender = "Male";
		}else if (gender_spinner == 1){
			gender = "Female";
		}
		int blood_group = bloodgroup.getSelectedItemPosition();
		// Sent as the index text, e.g. position 2 becomes "2", matching how onCreate reads it
		// back.
		blood_grp = Integer.toString(blood_group);

		if (name.equals("")) {
			editTextName.setError("Enter name");
		} else if (email.equals("")) {
			editTextEmail.setError("Enter email address");
		} else if (mobile_number.equals("")) {
			editTextMobileNumber.setError("Enter mobile number");
		} else if (current_address.equals("")) {
			currentadd.setError("Enter your current address");
		} else if (permanent_address.equals("")) {
			permanentadd.setError("Enter your permanent address");
		}
		else 
		{
			// Geocoding runs first; SaveAsync is started from its onPostExecute.
			new SendAddressForLatLonAsync(contextEdit).execute(); }
	}

	/**
	 * Turns both addresses into coordinates off the UI thread. doInBackground returns null when
	 * both succeed, otherwise the address that failed, and onPostExecute uses that to choose
	 * between an error toast and SaveAsync.
	 */
	class SendAddressForLatLonAsync extends AsyncTask<String, String, String> {
		String responseStr;
		Context sendAsyncContext;

		public SendAddressForLatLonAsync(Context sendAsyncCon) {
			sendAsyncContext = sendAsyncCon;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the shared progressDialog field so onPostExecute can dismiss it, which
			// happens before SaveAsync shows its own dialog.
			progressDialog = ProgressDialog.show(sendAsyncContext, "",
					"Please wait...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			// The permanent address is resolved first, so if it fails the current address is not
			// looked up. Only the first entry of results is used; an empty array or missing key
			// throws JSONException and ends the task with that address.
			JSONObject jsonObject = getLocation
					.getLocationFromAdd(permanent_address);
			try {
				per_lon = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lng");
				per_lat = ((JSONArray) jsonObject.get("results"))
						.getJSONObject(0).getJSONObject("geometry")
						.getJSONObject("location").getDouble("lat");
				
			} catch (JSONException e1) {
				
				e1.printStackTrace();
				return permanent_address;
			}
			
			// The strings are updated only after both lat and lng parse, so a failure leaves them
			// as they were.
			permanent_address_lat = Double.toString(per_lat);
			permanent_address_lon = Double.toString(per_lon);
			// For Current Address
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
			
			// null signals that both addresses resolved.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// An address that was not found stops the save, so no coordinates are made up.
			if (result != null) {
				Toast.makeText(sendAsyncContext, "Address not found: " + result,
						Toast.LENGTH_LONG).show();
			} else {
				// Started here, on the UI thread after doInBackground, so the save never begins
				// before the coordinate fields are filled.
				new SaveAsync(sendAsyncContext).execute();
			}
		}

	}

	/**
	 * Posts the edited profile and acts on the status field of the reply.
	 */
	class SaveAsync extends AsyncTask<String, String, String> {
		String responseStr;
		Context editContext;

		public SaveAsync(Context editCon) {
			editContext = editCon;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(editContext, "Saving",
					"Please wait...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			// The address coordinates go out under keys ending in _lat and _long.
			jsonObject = new JSONObject();

			try {
				jsonObject.put("id", id);
				jsonObject.put("name", name);
				jsonObject.put("email", email);
				jsonObject.put("mobile", mobile_number);
				jsonObject.put("blood_group", blood_grp);
				jsonObject.put("gender", gender);
				jsonObject.put("last_donated_date", lastDonateDate);
				jsonObject.put("current_address", current_address);
				jsonObject.put("permanent_address", permanent_address);
				jsonObject.put("current_address_lat", current_address_lat);
				jsonObject.put("permanent_address_lat", permanent_address_lat);
				jsonObject.put("current_address_long", current_address_lon);
				jsonObject.put("permanent_address_long", permanent_address_lon);
				String jsonString = jsonObject.toString();
				Log.d("date===>",lastDonateDate);

				responseStr = jsonParser.makeHttpRequest(url, "POST", jsonString);
				Log.d("edited profile", responseStr);
				// The raw reply is stored under "json" whatever its status turns out to be.
				SharedPreferencesHelper.setSharedPreferences(getApplicationContext(), "json", responseStr);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			String responseEdit = null;
			JSONObject editObject = null;			
			try {
				// Parses the field responseStr, which holds the same value as result.
				editObject = new JSONObject(responseStr);
				responseEdit = editObject.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Besides "email_exists" and "success", any other status, or a response that fails to
			// parse, leaves the screen open with a retry message.
			if ("email_exists".equals(responseEdit)) {
				EditProfileActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(editContext,
								"Email already exists. Please try again!",
								Toast.LENGTH_LONG).show();
					}
				});

			} else if ("success".equals(responseEdit)) {

				// The login preferences get the new email, so later reads of "email" see the
				// edited address.
				SharedPreferences sharedPreferences = getSharedPreferences(
						"login", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("email", email);
				editor.commit();

				String responseString = editObject.toString();
				// Profile receives the server reply as registerData, with check set to Edit.
				Intent i = new Intent(EditProfileActivity.this, Profile.class);
				i.putExtra("registerData", responseString);
				i.putExtra("check", "Edit");
				startActivity(i);
				finish();
			} else {
				Toast.makeText(editContext, "Something went wrong. Please try again.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Left empty so the back key does nothing; in this class the screen is finished only by the
	 * logo button or a successful save.
	 */
	@Override
	public void onBackPressed() {

	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Starts EasyTracker's activity tracking; onStop ends it before calling super.onStop.
	    EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	  }

	@Override
	protected void onStop() {
		EasyTracker.getInstance(getApplicationContext()).activityStop(this); 
	    super.onStop();
	}
}
