/*
 * Collects a new emergency contact (name, address, up to three phone numbers and a category) and
 * submits it to a server. On submit the form is checked, then SendAddressForLatLon geocodes the
 * typed address on a background thread. Only if coordinates come back does it start
 * SendDataForAdd, which posts every field as JSON and opens the thank-you screen on a "success"
 * status. The steps pass data through the activity's fields: the click handler fills title,
 * address, numbers and category, the geocoding task fills category_lat and category_lon, and the
 * post task reads them all, along with the GPS position read once in onCreate. Both tasks also
 * share one progressDialog field.
 */
package com.veldatix.emblood.emergency;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.adapters.AutoCompleteAdapter;
import com.veldatix.emblood.util.GPS_Tracker;
import com.veldatix.emblood.util.GetLocationFromAddress;
import com.veldatix.emblood.util.InternetConnection;
import com.veldatix.emblood.util.JSONParser;
import com.veldatix.emblood.util.LayoutAdjuster;
import com.veldatix.emblood.util.URLs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEmergencyNumbers extends Activity{
	
	Context context = this;
	
	TextView textViewTitle, textViewNumber, textViewSelect;
	EditText editTextTitle, editTextNumberOne, editTextNumberTwo, editTextNumberThree;
	Button buttonSubmit;
	AutoCompleteTextView autoCompleteAddress;
	ImageButton logo;
	
	/**
	 * person_lat and person_lon hold the device position as text and stay null when GPS is
	 * unavailable; category_lat and category_lon hold the geocoded position of the entered
	 * address.
	 */
	String title, address, number1, number2, number3, category, person_lat, person_lon, category_lat, category_lon;
	double per_lat, per_lon, cat_lat, cat_lon;
	
	Spinner spinnerCategory;
	/**
	 * Index of the selected spinner entry, read on each submit and turned into a category string.
	 */
	int position;
	
	Typeface tf;
	JSONParser jsonParser;
	ProgressDialog progressDialog;
	
	InternetConnection internetConnection;
	GetLocationFromAddress getLocation;
	GPS_Tracker gpsTracker;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the soft keyboard closed when the form first opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		setContentView(R.layout.add_emergency_numbers);
		
		LayoutAdjuster.assistActivity(AddEmergencyNumbers.this);
	
		// The font is loaded once here; initializeUIElements must run before setFont, which
		// applies it to the views that initializeUIElements finds.
		tf = Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");
		jsonParser = new JSONParser();
		initializeUIElements();
		setFont();
		
		internetConnection = new InternetConnection();
		getLocation = new GetLocationFromAddress();
		
		// Suggests addresses as the user types into the address field.
		autoCompleteAddress.setAdapter(new AutoCompleteAdapter(AddEmergencyNumbers.this, R.layout.auto_list));
		
		// Added spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				AddEmergencyNumbers.this, R.array.category,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCategory.setAdapter(adapter);
		
		// Fetching person's latitude and longitude from gps
		gpsTracker = new GPS_Tracker(this);
		// Without a GPS fix the person coordinates stay null, and the log lines below print
		// "null".
		if(gpsTracker.canGetLocation()){
			per_lat = gpsTracker.getLatitude();
			per_lon = gpsTracker.getLongitude();
			
			person_lat = Double.toString(per_lat);
			person_lon = Double.toString(per_lon);
		}
		
		Log.d("LAT", String.valueOf(person_lat));
		Log.d("LON", String.valueOf(person_lon));
		
		logo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent goToMain = new Intent(AddEmergencyNumbers.this, MainActivity.class);
				startActivity(goToMain);
				finish();
			}
		});
		
		buttonSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!internetConnection.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							"Sorry no internet connection!", Toast.LENGTH_LONG)
							.show();
				}
				else {
					// Positions 0 to 3 map to the category strings the server receives; any other
					// position leaves category at its previous value, which is null on the first
					// submit.
					position = spinnerCategory.getSelectedItemPosition();
					if (position == 0) {
						category = "hospital";
					}
					if (position == 1) {
						category = "ambulance";
					}
					if (position == 2) {
						category = "fire brigade";
					}
					if (position == 3) {
						category = "police";
					}
					title = editTextTitle.getEditableText().toString();
					address = autoCompleteAddress.getEditableText().toString();
					number1 = editTextNumberOne.getEditableText().toString();
					number2 = editTextNumberTwo.getEditableText().toString();
					number3 = editTextNumberThree.getEditableText().toString();
					
					// Checks run in order and only the first failing field is flagged; one filled
					// number is enough, so a form with only the second number "101" passes.
					if (title.equals("")) {
						editTextTitle.setError("Please enter name");
					} else if (address.equals("")) {
						autoCompleteAddress.setError("Please enter address");
					}  else if (number1.equals("") && number2.equals("") && number3.equals("")) {
	        			Toast.makeText(context, "Please enter number", Toast.LENGTH_SHORT).show();
	        		} else {
						// The activity itself is passed because the progress dialog needs a window
						// context.
						new SendAddressForLatLon(context, address).execute();
					}
				}
			}
		});
	}
	
	private void setFont() {
		textViewTitle.setTypeface(tf);
		textViewNumber.setTypeface(tf);
		textViewSelect.setTypeface(tf);
		editTextNumberOne.setTypeface(tf);
		editTextNumberTwo.setTypeface(tf);
		editTextNumberThree.setTypeface(tf);
		buttonSubmit.setTypeface(tf);
		editTextTitle.setTypeface(tf);
		autoCompleteAddress.setTypeface(tf);
	}
	
	private void initializeUIElements() {
		spinnerCategory = (Spinner) findViewById(R.id.spinnerAddEmergencyNumber);
		textViewTitle = (TextView) findViewById(R.id.textViewAddEmergencyNumberTitle); 
		textViewNumber = (TextView) findViewById(R.id.textViewAddEmergencyNumberNumber);
		textViewSelect = (TextView) findViewById(R.id.textViewAddEmergencyNumberCategory);
		editTextTitle = (EditText) findViewById(R.id.editTextAddEmergencyNumberTitle);
		editTextNumberOne = (EditText) findViewById(R.id.editTextAddEmergencyNumberNumberOne);
		editTextNumberTwo = (EditText) findViewById(R.id.editTextAddEmergencyNumberNumberTwo);
		editTextNumberThree = (EditText) findViewById(R.id.editTextAddEmergencyNumberNumberThree);
		buttonSubmit = (Button) findViewById(R.id.buttonSubmitAddEmergencyNumbers);
		autoCompleteAddress = (AutoCompleteTextView) findViewById(R.id.autoCompleteAddEmergencyNumbersAddress);
		logo = (ImageButton) findViewById(R.id.imageButtonLogoAddEmergencyNumber);
	}
	
	/**
	 * Geocodes the entered address and, on success, hands off to SendDataForAdd.
	 */
	class SendAddressForLatLon extends AsyncTask<String, String, String> {
		String placeName;
		Context sendAddressContext;
		
		public SendAddressForLatLon(Context sendAddressCon, String address) {
			sendAddressContext = sendAddressCon;
			placeName = address;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate spinner dialog, shown until onPostExecute.
			progressDialog = ProgressDialog.show(sendAddressContext, "", "Please wait", true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Fetching latitude and longitude from address
			JSONObject jsonObject = getLocation.getLocationFromAdd(placeName);
			try{
				// Reads the first result's geometry.location; if any key is missing the place is
				// reported as not found and nothing is posted.
				cat_lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
				cat_lon = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
			}catch (JSONException e) {
				e.printStackTrace();
				// A non-null result (the place name) signals failure to onPostExecute; null
				// signals success.
				return placeName;
			}
			// Stored as text for the JSON body, e.g. 12.9716 becomes "12.9716".
			category_lat = Double.toString(cat_lat);
			category_lon = Double.toString(cat_lon);
			
			Log.d("LAT", category_lat);
			Log.d("LON", category_lon);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before SendDataForAdd starts, because that task overwrites the same
			// progressDialog field with its own dialog.
			progressDialog.dismiss();
			if (result != null) {
				Toast.makeText(sendAddressContext, "Address not found: " + result, Toast.LENGTH_LONG).show();
			} else {
				new SendDataForAdd(sendAddressContext).execute();
			}
		}
	}
	
	/**
	 * Posts the collected fields as one JSON object and reacts to the server's status reply.
	 */
	class SendDataForAdd extends AsyncTask<String, String, String> {

		String responseStr;
		String URL = URLs.addEmergencyNumber_Url;
		Context addContext;
		
		public SendDataForAdd(Context addCon) {
			addContext = addCon;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(addContext, "", "Adding number", true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			
			try {
				// Keys sent to the server; the values come from the activity fields set by the
				// submit handler and the geocoding task.
				json.put("name", title);
				json.put("category", category);
				json.put("number1", number1);
				json.put("number2", number2);
				json.put("number3", number3);
				// org.json drops a key when its value is null, so without a GPS fix these two keys
				// are left out of the body.
				json.put("person_lat", person_lat);
				json.put("person_lon", person_lon);
				json.put("address", address);
				json.put("category_lat", category_lat);
				json.put("category_lon", category_lon);
				
				String sendString = json.toString();
				// responseStr stays null if building the JSON fails, so the parse in onPostExecute
				// throws and the retry toast is shown.
				responseStr = jsonParser.makeHttpRequest(URL, "POST", sendString);
				Log.d("Sending data", sendString);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// The return value is unused; the outcome travels to onPostExecute through
			// responseStr.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(responseStr);
				
				// Only the exact string "success" counts as success and closes the form; any other
				// status shows a retry toast and keeps what was entered.
				if (obj.getString("status").equals("success")) {
					Toast.makeText(addContext, "Number added successfully", Toast.LENGTH_SHORT).show();
					Intent goToThankYou = new Intent(addContext, ThankYouNumberContribution.class);
					startActivity(goToThankYou);
					// Finishing removes the form from the back stack, so Back from the thank-you
					// screen does not return to it.
					finish();
				} else {
					Toast.makeText(addContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(addContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
