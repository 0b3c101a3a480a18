package com.veldatix.emblood.bloodsearch;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.veldatix.emblood.util.GPS_Tracker;
import com.veldatix.emblood.util.GetLocationFromAddress;
import com.veldatix.emblood.util.InternetConnection;
import com.veldatix.emblood.util.JSONParser;
import com.veldatix.emblood.util.LayoutAdjuster;
import com.veldatix.emblood.util.URLs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Donor searching class
// When the "imageButton_search" button clicked Get the user name ,phone number ,blood amount needed, blood group
// and specific location of the required donor as inputs in this class.
public class Search extends Activity implements OnClickListener {

    // UI elements
    private EditText etName, etMobile;
    private ImageButton imageButton_search, imageButtonLogoSearch;
    private Spinner bloodAmount, bloodGroup;
    private AutoCompleteTextView autoCompleteTextView;

    // TextView
    TextView tvName, tvBloodGrp, tvWher, tvAmount, tvMobileNumber, tvAgree;

    private String specificPlace, bloodType, blood, name, mobile;

    // URL
    static final String url = URLs.getList_Url;

    static final String KEY_NO_RECORDS = "no_records";

    // context
    Context context = this;

    static JSONObject jsonObject;
    static JSONArray jObj = null;

    // Progress dialog
    ProgressDialog pd;

    // To get current latitude and longitude
    GPS_Tracker gps;

    // JSON parser class
    JSONParser jsonParser;

    // Check Internet connection
    InternetConnection internetConnection;

    // To get LatitudeLongitude from Address
    GetLocationFromAddress getLocation;

    // server response
    private String json = "";
    private String stringBloodAmount;
    int bloodGroupPosition, bAmount;

    // registration ID
    String regid;
    private static String latitude, longitude;

    // for default latitude and longitude
    static double lat, lon;

    // set font Face
    Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Has to precede setContentView, same as any window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.search);

        // assist the view when the soft keyboard pop-up
        LayoutAdjuster.assistActivity(Search.this);

        tf = Typeface.createFromAsset(getAssets(),
                "font/Dosis-Medium.ttf");

        // An empty string is stored when no registration ID was saved, and that value is still
        // sent as gcm_id.
        regid = SharedPreferencesHelper.getSharedPreferences(
                getApplicationContext(), "reg_id", "");

        // json parser class
        jsonParser = new JSONParser();

        // initialize ui elements
        initializeUIElements();

        // set new Font to the UI elements
        setFont();

        // instantiate a internet connection checker
        internetConnection = new InternetConnection();

        // get location from given address
        getLocation = new GetLocationFromAddress();

        SharedPreferences pref = getSharedPreferences("detail", Context.MODE_PRIVATE);

        // "0" is the default meaning "not saved"; the prefill below is skipped only when all four
        // keys still hold it.
        name = pref.getString("name", "0");
        mobile = pref.getString("mobile", "0");
        specificPlace = pref.getString("address", "0");
        bloodType = pref.getString("bloodType", "0");

        // Parsed before the blank check, so bloodType must be digits; a saved non-numeric value
        // throws here even when the other fields are blank.
        int bloodGroupIndex = Integer.parseInt(bloodType);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(Search.this, R.array.blood_group,
                        android.R.layout.simple_spinner_dropdown_item);

        // The blood group adapter has to be set before setSelection below, or the index has no
        // items to select.
        bloodGroup.setAdapter(adapter);

        ArrayAdapter<CharSequence> bloodAdapter = ArrayAdapter
                .createFromResource(Search.this, R.array.blood_amount,
                        android.R.layout.simple_spinner_dropdown_item);

        bloodAmount.setAdapter(bloodAdapter);

        autoCompleteTextView.setAdapter(new AutoCompleteAdapter(Search.this,
                R.layout.auto_list));

        // If only some keys were saved, the else branch runs and fills the others with the literal
        // "0".
        if (name.equals("0") && mobile.equals("0")
                && specificPlace.equals("0") && bloodType.equals("0")) {

            etName.setText("");
            etMobile.setText("");
            autoCompleteTextView.setText("");
            bloodGroup.setSelection(0);

        } else {
            // set these details to EditText fields
            etName.setText(name);
            etMobile.setText(mobile);
            autoCompleteTextView.setText(specificPlace);
            // The saved index must lie inside the blood_group array; it is the same position that
            // getDetails later sends as bloodType.
            bloodGroup.setSelection(bloodGroupIndex);
        }

        imageButton_search.setOnClickListener(this);
        imageButtonLogoSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToHome = new Intent(Search.this, MainActivity.class);
                startActivity(goToHome);
                finish();
            }
        });
    }

    // set font type face
    private void setFont() {
        tvName.setTypeface(tf);
        tvMobileNumber.setTypeface(tf);
        tvBloodGrp.setTypeface(tf);
        tvWher.setTypeface(tf);
        tvAmount.setTypeface(tf);
        tvAgree.setTypeface(tf);
        etName.setTypeface(tf);
        autoCompleteTextView.setTypeface(tf);
        etMobile.setTypeface(tf);
    }

    // Actions when clicking on the "imageButton_search" button
    @Override
    public void onClick(View v) {

        // check whether device is connected to the internet or not
        if (!InternetConnection.isNetworkAvailable(this)) {
            Toast.makeText(this, "Sorry no internet connection!",
                    Toast.LENGTH_LONG).show();
        } else {
            getDetails();
        }
    }

    /**
     * Validation stops at the first empty field in the order name, mobile, address; only that
     * field gets an error.
     */
    protected void getDetails() {

        // get blood group which is selected by user
        bloodGroupPosition = bloodGroup.getSelectedItemPosition();

        // change it into index into string
        blood = Integer.toString(bloodGroupPosition);

        // get the location given by user
        specificPlace = autoCompleteTextView.getText().toString();

        // get blood amount selected by the user
        // the spinner index starts from 0, the amount is sent starting from 1
        bAmount = bloodAmount.getSelectedItemPosition() + 1;

        // change it into index into string
        stringBloodAmount = Integer.toString(bAmount);

        Log.d("blood", blood);
        Log.d("stringBloodAmount", stringBloodAmount);

        // get name entered by user
        name = etName.getText().toString();

        // get mobile number entered by user
        mobile = etMobile.getText().toString();

        // check whether "name" field is empty or not
        if (name.equals("")) {

            etName.setError("Enter name");
        }
        // check whether "mobile" field is empty or not
        else if (mobile.equals("")) {

            etMobile.setError("Enter mobile");
        }
        // check whether "specific location" field is empty or not
        else if (specificPlace.equals("")) {
            autoCompleteTextView.setError("Enter address");
        } else {

            // if everything is ok this is called and get the latitude and
            // longitude then send the details to the next activity
            new SendAddressForLatLong(context).execute();
        }
    }

    // this class is to send the address which is given by donor to get the
    // latitude and longitude
    class SendAddressForLatLong extends AsyncTask<String, String, String> {

        private Context sendAddContext;

        public SendAddressForLatLong(Context sendAddCont) {

            this.sendAddContext = sendAddCont;
        }

        // Before starting background thread , initializing the progress dialog
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pd = ProgressDialog.show(sendAddContext, "",
                    "Please wait...", true);
        }

        // after dismissing pd starts sending the search details
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            // The search starts only after geocoding finishes, so latitude and longitude are set
            // before SendDataForSearch reads them; a place that was not found stops it.
            if (result != null) {
                Toast.makeText(sendAddContext, "Address not found: " + result,
                        Toast.LENGTH_LONG).show();
            } else {
                new SendDataForSearch(sendAddContext).execute();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {

            // If this returns null, the get call below throws a NullPointerException, which the
            // JSONException handler does not catch.
            JSONObject jsonObject = getLocation.getLocationFromAdd(specificPlace);

            try {

                // An empty results array makes getJSONObject(0) throw JSONException, and the
                // place is reported as not found.
                JSONArray results = (JSONArray) jsonObject.get("results");

                lat = results.getJSONObject(0).getJSONObject("geometry")
                        .getJSONObject("location").getDouble("lat");
                lon = results.getJSONObject(0).getJSONObject("geometry")
                        .getJSONObject("location").getDouble("lng");
            } catch (JSONException e) {
                e.printStackTrace();
                return specificPlace;
            }

            latitude = Double.toString(lat);
            longitude = Double.toString(lon);

            Log.d("LAT", latitude);
            Log.d("LON", longitude);
            return null;
        }
    }

    // This class send all the details input by user and
    // find all registered donors near the given location
    class SendDataForSearch extends AsyncTask<String, String, String> {

        private Context sendContext;

        public SendDataForSearch(Context sendCon) {

            this.sendContext = sendCon;
        }

        // Before starting background thread , initializing the progress dialog
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Reuses the pd field, which the geocoding task has already dismissed.
            pd = ProgressDialog.show(sendContext,
                    "Loading donors list", "Please wait...", true);
        }

        // making JSON object containing the search details
        @Override
        protected String doInBackground(String... arg0) {

            JSONObject jObject;

            try {
                // create a JSON object to store the data to send to the server
                jObject = new JSONObject();
                // Coordinates go out as strings built with Double.toString, e.g. "12.5".
                jObject.put("latitude", latitude);
                jObject.put("longitude", longitude);
                jObject.put("name", name);
                jObject.put("mobile", mobile);
                jObject.put("amount", stringBloodAmount);
                jObject.put("bloodType", blood);
                jObject.put("address", specificPlace);
                jObject.put("gcm_id", regid);

                String sJObject = jObject.toString();

                Log.d("Given data", sJObject);

                // making HTTP request
                json = jsonParser.makeHttpRequest(url, "POST", sJObject);

                Log.d("Output:", json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        // after dismissing pdialog calls to the next activity
        // which is list of required donors
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            pd.dismiss();

            // call to the next activity, which is list of required donors
            Intent userListIntent = new Intent(sendContext, User_list.class);

            // The raw server response goes to User_list unparsed; the list screen has to read it.
            userListIntent.putExtra("json", json);

            Log.d("userName", name);
            sendContext.startActivity(userListIntent);
            // Finishes this search page so Back from the donor list does not return here.
            finish();
        }

    }

    private void initializeUIElements() {

        tvName = (TextView) findViewById(R.id.tvNameSearch);
        tvMobileNumber = (TextView) findViewById(R.id.tvMobileSearch);
        tvBloodGrp = (TextView) findViewById(R.id.textViewBloodGroup);
        tvWher = (TextView) findViewById(R.id.tvWhereSearch);
        tvAmount = (TextView) findViewById(R.id.textViewBloodAmountSearch);
        tvAgree = (TextView) findViewById(R.id.textViewTermsAndCondition);
        imageButton_search = (ImageButton) findViewById(R.id.imageButtonSendSearchForDonor);
        etName = (EditText) findViewById(R.id.editTextNameSearch);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteSpecificLocation);
        etMobile = (EditText) findViewById(R.id.editTextPhone);
        bloodAmount = (Spinner) findViewById(R.id.spinnerBloodAmountSearch);
        bloodGroup = (Spinner) findViewById(R.id.spinnerBloodSearch);
        imageButtonLogoSearch = (ImageButton) findViewById(R.id.imageButtonLogoSearch);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(getApplicationContext())
                .activityStart(this);
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance(getApplicationContext()).activityStop(this);
        super.onStop();
    }
}
