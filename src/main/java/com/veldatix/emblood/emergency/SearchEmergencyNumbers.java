/*
 * Lets the user search emergency numbers by category and by either the current GPS position or a
 * typed address. Every button click first needs GPS to be available; otherwise a dialog offers the
 * location settings. A search checks the network and maps the spinner position to a category name.
 * Then either SendAddressForLatLong geocodes the address and chains into SendDataForSearch, or
 * SendDataForSearch posts the stored coordinates directly. The latitude/longitude strings,
 * category and the progress dialog are fields shared by these steps. On a "success" reply the raw
 * response goes to EmergencyNumbers_List.
 */
package com.veldatix.emblood.emergency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class SearchEmergencyNumbers extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	/**
	 * The coordinate strings sent to the server; null means no position yet. GPS reads and
	 * geocoding set them, and choosing the specific-location radio clears them.
	 */
	String latitude, longitude, category;
	double lat, lon;
	JSONParser jsonParser;
	GPS_Tracker gps_tracker;
	GetLocationFromAddress getLocation;
	InternetConnection internetConnection;
	Typeface tf;

	TextView textViewQuestion, textViewAddNumbers;
	Button buttonSubmit, buttonContribute;

	/**
	 * Shared by both tasks: each onPreExecute assigns it and each onPostExecute dismisses it. When
	 * geocoding chains into the search, the first dialog is dismissed before the second is shown.
	 */
	ProgressDialog progress;

	AutoCompleteTextView autoCompleteSpecificLocation;
	Spinner spinnerCategory;
	RadioButton radioButtonCurrentLocation, radioButtonSpecificLocation;
	RadioGroup radioGroupLocation;
	Context context = this;

	String address;
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.search_emergency_numbers);
		LayoutAdjuster.assistActivity(this);
		tf = Typeface.createFromAsset(getAssets(),"font/Dosis-Medium.ttf");

		initializeUIElements();
		jsonParser = new JSONParser();
		
		setFont();
		internetConnection = new InternetConnection();
		gps_tracker = new GPS_Tracker(this);
		getLocation = new GetLocationFromAddress();

		autoCompleteSpecificLocation.setAdapter(new AutoCompleteAdapter(this, R.layout.auto_list));
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.category, android.R.layout.simple_spinner_item); //Get the categories from resource and set that in the spinner
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCategory.setAdapter(adapter);

		buttonContribute.setOnClickListener(this);
		buttonSubmit.setOnClickListener(this);
		radioGroupLocation.setOnCheckedChangeListener(this);

		// Reads a first position if the layout starts with the current-location radio checked;
		// without a fix the strings stay null.
		if(radioButtonCurrentLocation.isChecked()){
			autoCompleteSpecificLocation.setVisibility(View.GONE);
			if(gps_tracker.canGetLocation()){
				lat = gps_tracker.getLatitude();
				lon = gps_tracker.getLongitude();
				latitude = Double.toString(lat);
				longitude = Double.toString(lon);
			}
		}
	}

	private void setFont(){
		textViewQuestion.setTypeface(tf);
		textViewAddNumbers.setTypeface(tf);
		buttonSubmit.setTypeface(tf);
		buttonContribute.setTypeface(tf);
		autoCompleteSpecificLocation.setTypeface(tf);
		radioButtonCurrentLocation.setTypeface(tf);
		radioButtonSpecificLocation.setTypeface(tf);
	}

	private void initializeUIElements(){
		textViewQuestion = (TextView)findViewById(R.id.textViewSearchEmergencyNumberQuestion);
		textViewAddNumbers = (TextView)findViewById(R.id.textViewSearchEmergencyNumbersAddNumbers);
		buttonSubmit = (Button)findViewById(R.id.buttonSearchEmergencyNumbersSearch);
		buttonContribute = (Button)findViewById(R.id.buttonSearchEmergencyNumbersContributeNumbers);
		autoCompleteSpecificLocation = (AutoCompleteTextView)findViewById(R.id.autoCompleteSearchEmergencyNumbersSpecificLocation);
		spinnerCategory = (Spinner)findViewById(R.id.spinnerSearchEmergencyNumbersCategories);
		radioButtonCurrentLocation = (RadioButton)findViewById(R.id.radioSearchEmergencyNumbersCurrentLocation);
		radioButtonSpecificLocation = (RadioButton)findViewById(R.id.radioSearchEmergencyNumbersSpecificLocation);
		radioGroupLocation = (RadioGroup)findViewById(R.id.radioGroupSearchEmergencyNumbersLocation);
	}

	@Override
	public void onClick(View v) {
		// This check wraps the contribute button too, so adding numbers also needs location to be
		// available.
		if(gps_tracker.canGetLocation()){
			switch (v.getId()) {
			case R.id.buttonSearchEmergencyNumbersContributeNumbers:
				Intent goToAdd = new Intent(this, AddEmergencyNumbers.class);
				startActivity(goToAdd);
				break;

			case R.id.buttonSearchEmergencyNumbersSearch:
				if(!InternetConnection.isNetworkAvailable(this)){
					Toast.makeText(this, "Sorry no internet connection!", Toast.LENGTH_LONG).show();
				}
				else{
					// The positions follow the order of R.array.category; a position above 3
					// leaves category as it was, which is null on the first search.
					position = spinnerCategory.getSelectedItemPosition();
					if(position==0){
						category = "hospital";
					}
					if(position==1){
						category = "ambulance";
					}
					if(position==2){
						category = "fire brigade";
					}
					if(position==3){
						category = "police";
					}

					// The specific-location radio geocodes the typed address on every search. If
					// GPS had no fix when current location was chosen, the coordinates stay null,
					// and the typed address is used too.
					if(radioButtonSpecificLocation.isChecked()||(latitude==null&&longitude==null)){
						address = autoCompleteSpecificLocation.getEditableText().toString();
						// An empty address only marks the field with an error; no task starts.
						if(address.equals("")){ // Check if address is empty
							autoCompleteSpecificLocation.setError("Please enter address");
						}
						else{
							new SendAddressForLatLong(this, address).execute();
						}
					}
					else{
						new SendDataForSearch(this).execute();
					}
				}
				default:
				break;
			}
		}
		else{
			showSettingsAlert();
		}
	}

	/**
	 * Sends the user to the system location settings; onResume builds a new tracker and reads the
	 * position again when the user comes back.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		// Setting Dialog Title
		alertDialog.setTitle("GPS is settings");

		// Setting Dialog Message
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		// Reads the group's checked id rather than the id argument.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.radioSearchEmergencyNumbersCurrentLocation:
			autoCompleteSpecificLocation.setVisibility(View.GONE);
			if(gps_tracker.canGetLocation()){
				lat = gps_tracker.getLatitude();
				lon = gps_tracker.getLongitude();
				latitude = Double.toString(lat);
				longitude = Double.toString(lon);
			}
			break;

		case R.id.radioSearchEmergencyNumbersSpecificLocation:
			autoCompleteSpecificLocation.setVisibility(View.VISIBLE);
			// Clearing both strings makes the search take the geocoding path, even if a GPS
			// reading was taken earlier.
			latitude = null;
			longitude = null;
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the category and the coordinates as JSON to the search URL. It reads the activity
	 * fields when it runs, so the geocoding task must store its coordinates before it starts this
	 * one.
	 */
	class SendDataForSearch extends AsyncTask<String, String, String>{
		Context searchContext;
		String url = URLs.searchEmergencyNumber_Url;
		String responseString, status;
		public SendDataForSearch(Context searchCon) {
			searchContext = searchCon;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(searchContext, "", "Please wait", true);
			Log.d("SEARCH URL", url);
		}

		@Override
		protected String doInBackground(String... arg0) {
			JSONObject jsonObject = new JSONObject();

			try {
				// For example latitude "12.97", longitude "77.59", category "police" give a body
				// with those three string values.
				jsonObject.put("latitude", latitude);
				jsonObject.put("longitude", longitude);
				jsonObject.put("category", category);
				String sendData = jsonObject.toString();
				Log.d("SEND DATA", sendData);
				responseString = jsonParser.makeHttpRequest(url, "POST", sendData);
				Log.d("FROM SERVER", responseString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The return value is unused; the reply is carried to onPostExecute in responseString.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();
			try {
				// responseString stays null if building the request failed. Non-JSON responses end
				// up in the catch, which says so.
				status = new JSONObject(responseString).getString("status");
				// The whole response string is passed on, and EmergencyNumbers_List checks
				// "status" again before parsing its "result".
				if(status.equals("success")){
					Intent goToNumberList = new Intent(SearchEmergencyNumbers.this, EmergencyNumbers_List.class);
					goToNumberList.putExtra("data", responseString);
					goToNumberList.putExtra("category", category);
					startActivity(goToNumberList);
				}
				else{
					Toast.makeText(searchContext, "Sorry no "+category+" found in this location", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(searchContext, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Turns the typed address into coordinates using the first entry of the geocoder's "results"
	 * array, under geometry.location. A null result means the coordinates were stored; any other
	 * result is the address that could not be resolved.
	 */
	class SendAddressForLatLong extends AsyncTask<String, String, String>{
		String specificPlace;
		Context contextSend;
		public SendAddressForLatLong(Context contSend, String address) {
			contextSend = contSend;
			specificPlace = address;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(contextSend, "", "Searching", true);
		}
		@Override
		protected String doInBackground(String... arg0) {
			JSONObject jsonObject = getLocation.getLocationFromAdd(specificPlace);
			try {
				// If there are no results or parsing fails, the place is reported as not found
				// and no search runs.
				lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location")
						.getDouble("lat"); 

				// Only the first match is used; other matches for the same address are ignored.
				lon = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location")
						.getDouble("lng");
			} catch (JSONException e) {
				e.printStackTrace();
				return specificPlace;
			}
			// The strings change only after both numbers are read; on failure they keep their old
			// values, which are null under the specific-location radio.
			latitude = Double.toString(lat);
			longitude = Double.toString(lon);
			Log.d("LAT", latitude);
			Log.d("LON", longitude);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();
			if (result != null) {
				Toast.makeText(contextSend, "Address not found: " + result, Toast.LENGTH_LONG).show();
			} else {
				// Runs the search with the coordinates that doInBackground has just stored.
				new SendDataForSearch(contextSend).execute();
			}
		}
	}


	@Override
	protected void onResume() {
		// Also runs right after onCreate, so the first launch reads GPS twice. Building a new
		// tracker here lets a fix become available after the user turns location on in settings.
		internetConnection = new InternetConnection();
		gps_tracker = new GPS_Tracker(this);
		getLocation = new GetLocationFromAddress();
		if(radioButtonCurrentLocation.isChecked()){
			autoCompleteSpecificLocation.setVisibility(View.GONE);
			if(gps_tracker.canGetLocation()){
				lat = gps_tracker.getLatitude();
				lon = gps_tracker.getLongitude();
				latitude = Double.toString(lat);
				longitude = Double.toString(lon);
			}
		}
		super.onResume();
	}
}
