package com.veldatix.emblood.bloodsearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldatix.emblood.DTO.UserDTO;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.profile.NotificationDisplay;
import com.veldatix.emblood.util.InternetConnection;
import com.veldatix.emblood.util.JSONParser;
import com.veldatix.emblood.util.URLs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class User_list extends Activity {

	/** variable to used as current context */
	private Context context = this;

	/** list of UserDTO class */
	List<UserDTO> userDetail;

	/** list of ids of donors */
	List<String> idList = new ArrayList<String>();

	/** list of users in the form of UserDTO */
	List<UserDTO> userList = new ArrayList<UserDTO>();

	/** Object of Jsonparser to pass the json object to server */
	JSONParser jsonParser = new JSONParser();

	/** contains the server response to the posted json object */
	String jsonString = "";

	/** Contains searcher details when used in other methods */
	String searcher, searcherName, searcherMobile, searcherBloodType,
			searcherBloodAmount, searcherAddress;

	String responseStr = "";

	/** Contains current id when used in other methods */
	String id;

	/** set custom font in class */
	Typeface tf;

	/** internetconnection object */
	InternetConnection internetConnection;

	/** Contains blood amount and blood type in the required format */
	String bloodType = "";
	String bloodAmount = "";

	/** set views of this class */
	Button notifyAll, notifyAllDonors;
	ImageButton imageButtonLogoUserList;
	ProgressDialog progressDialog;
	ListView list;
	TextView textViewSorry;

	NotificationDisplay nd;

	String second, minute, hour, day, month, year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.user_list);

		tf = Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");
		internetConnection = new InternetConnection();
		list = (ListView) findViewById(R.id.listUser);
		textViewSorry = (TextView) findViewById(R.id.textViewUserListSorry);
		imageButtonLogoUserList = (ImageButton) findViewById(R.id.imageViewLogoUserList);
		notifyAllDonors = (Button) findViewById(R.id.buttonUserListNotifyNearByDonors);

		notifyAllDonors.setTypeface(tf);
		textViewSorry.setTypeface(tf);
		// Notify all waits until the list is filled, so every donor's id is sent.
		notifyAllDonors.setEnabled(false);
		// continue with asynctask
		new fillList(this).execute();

		// if User click on notifyAllDonors Button
		notifyAllDonors.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isInternetPresent = InternetConnection
						.isNetworkAvailable(getApplicationContext());
				// The request is sent only while a network is available; otherwise just a toast is
				// shown.
				if (!isInternetPresent) {

					Toast.makeText(User_list.this,
							"Sorry no internet connection!", Toast.LENGTH_LONG)
							.show();

				} else {
					new SendAllId(context).execute();
				}

			}
		});
		// On click on logo imageview get back to home segment
		imageButtonLogoUserList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Finishing here removes this list from the back stack, so Back from home does not
				// return to it.
				Intent goToHome = new Intent(User_list.this, MainActivity.class);
				startActivity(goToHome);
				finish();

			}
		});

	}

	// sends a notification request for all listed donors, then opens the greeting screen
	class SendAllId extends AsyncTask<String, String, String> {
		/** URL for nearby donor signal only */
		String urlNotifyAll = URLs.gcm_Url;

		/** saving current acitivty context */
		Context userContext;

		InputStream inputStream;

		public SendAllId(Context userCont) {
			/** context of the calling activity */
			userContext = userCont;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(userContext,
					"Sending notifcation to all", "Please wait...", true);
			Calendar calendar = Calendar.getInstance();
			// The time is taken before doInBackground and stored in fields, since that method
			// reads these strings to build the request.
			int seconds = calendar.get(Calendar.SECOND);
			int hours = calendar.get(Calendar.HOUR_OF_DAY);
			int minutes = calendar.get(Calendar.MINUTE);
			int days = calendar.get(Calendar.DAY_OF_MONTH);
			int months = calendar.get(Calendar.MONTH);
			// Calendar.MONTH counts from 0, so January becomes "1" after this step.
			months = months + 1;
			int years = calendar.get(Calendar.YEAR);
			second = Integer.toString(seconds);
			minute = Integer.toString(minutes);
			hour = Integer.toString(hours);
			day = Integer.toString(days);
			month = Integer.toString(months);
			year = Integer.toString(years);
			Log.d("seconds", Integer.toString(seconds));
			Log.d("hour", Integer.toString(hours));
			Log.d("minutes", Integer.toString(minutes));
			Log.d("day", Integer.toString(days));
			Log.d("month", Integer.toString(months));
			Log.d("year", Integer.toString(years));
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				// idList is filled while the list is parsed, before the button is enabled.
				jsonObject.put("id", idList);
				jsonObject.put("name", "");
				jsonObject.put("searcher_name", searcherName);
				jsonObject.put("searcher_mobile", searcherMobile);
				jsonObject.put("address", searcherAddress);
				jsonObject.put("searcher_amount", bloodAmount);
				jsonObject.put("searcher_type", bloodType);
				jsonObject.put("second", second);
				jsonObject.put("minute", minute);
				jsonObject.put("hour", hour);
				jsonObject.put("day", day);
				jsonObject.put("month", month);
				jsonObject.put("year", year);

				String stringObject = jsonObject.toString();
				Log.d("STRING OBJECT", stringObject);
				Log.d("url", urlNotifyAll);
				// The response is returned, so onPostExecute can tell an answer from none ("").
				jsonString = jsonParser.makeHttpRequest(urlNotifyAll, "POST",
						stringObject);
				Log.d("Output:", jsonString);
				return jsonString;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// progressDialog is a field of the activity, so a second tap replaces the reference to
			// the first dialog before it is dismissed.
			progressDialog.dismiss();

			if (result == null || result.equals("")) {
				Toast.makeText(userContext, "Something went wrong. Please try again.",
						Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(userContext, "Notification sent.",
					Toast.LENGTH_LONG).show();
			Intent notGreet = new Intent(userContext, GreetingClass.class);
			userContext.startActivity(notGreet);

		}

	}

	// convert the bundle object string got as parameter to view on the screen
	class fillList extends AsyncTask<String, String, String> {

		Context mContext;

		/** Constructor for the current context */
		public fillList(Context context) {

			mContext = context;

		}

		@Override
		protected String doInBackground(String... params) {

			/** gets the string returned form the previous class */
			String json = getIntent().getStringExtra("json");
			String status = "";

			try {
				// If the extra is missing or not valid JSON, status stays empty and fillJSONData
				// still runs, which then returns an empty list.
				JSONObject object = new JSONObject(json);
				status = object.getString("status");
			} catch (JSONException e) {

				e.printStackTrace();
			}
			// With "no_records" nothing is parsed, userList stays the empty list from its
			// initializer, and onPostExecute shows the sorry text.
			if (!status.equals("no_records")) {
				userList = fillJSONData(json);
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Runs on the UI thread, so the views can be changed here; an empty result hides the
			// notify button because there is no one to notify.
			if (userList == null || userList.isEmpty()) {
				notifyAllDonors.setVisibility(View.GONE);
				textViewSorry.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, "Sorry no user found",
						Toast.LENGTH_LONG).show();
			} else {
				UserListAdapter u = new UserListAdapter(mContext, userList);
				list.setAdapter(u);
				notifyAllDonors.setEnabled(true);
			}
		}

	}

	// parses the searcher and the donor entries of the json into UserDTO objects
	private List<UserDTO> fillJSONData(String json) {

		JSONObject userlist;
		try {

			// Set string to the json object and extract objects from it
			userlist = new JSONObject(json);
			// A fresh list is made on each call, so on a JSONException the entries parsed before
			// the failure are still returned.
			userDetail = new ArrayList<UserDTO>();
			// A JSONObject built by its constructor is never null, so the else branch below does
			// not run.
			if (userlist != null) {

				JSONObject searcherObject = userlist.getJSONObject("searcher");
				searcherName = searcherObject.getString("searcher_name");
				searcherMobile = searcherObject.getString("searcher_mobile");
				searcherBloodType = searcherObject.getString("searcher_blood_group");
				searcherBloodAmount = searcherObject.getString("searcher_amount");
				searcherAddress = searcherObject.getString("searcher_address");

				Log.d("searcherBloodType", searcherBloodType);
				Log.d("searcherBloodAMOUNT", searcherBloodAmount);
				Log.d("SEARCHER", searcherName);
				Log.d("SEARCHER MOB", searcherMobile);
				Log.d("SEARCHER ADD", searcherAddress);

				// Maps the searcher's blood group code to its label, so "2" becomes "B+"; any code
				// outside "0" to "7" leaves bloodType at its previous value, initially empty.
				if (searcherBloodType.equals("0")) {
					bloodType = "A+";
				} else if (searcherBloodType.equals("1")) {
					bloodType = "A-";
				} else if (searcherBloodType.equals("2")) {
					bloodType = "B+";
				} else if (searcherBloodType.equals("3")) {
					bloodType = "B-";
				} else if (searcherBloodType.equals("4")) {
					bloodType = "AB+";
				} else if (searcherBloodType.equals("5")) {
					bloodType = "AB-";
				} else if (searcherBloodType.equals("6")) {
					bloodType = "O+";
				} else if (searcherBloodType.equals("7")) {
					bloodType = "O-";
				}
				// Maps the amount code to a count one higher, so "0" becomes "1" and "4" becomes
				// "5"; other codes leave bloodAmount unchanged.
				if (searcherBloodAmount.equals("0")) {
					bloodAmount = "1";
				} else if (searcherBloodAmount.equals("1")) {
					bloodAmount = "2";
				} else if (searcherBloodAmount.equals("2")) {
					bloodAmount = "3";
				} else if (searcherBloodAmount.equals("3")) {
					bloodAmount = "4";
				} else if (searcherBloodAmount.equals("4")) {
					bloodAmount = "5";
				}
				Log.d("bT", bloodType);
				Log.d("bA", bloodAmount);
				Log.d("USER LIST", userlist.toString());
				// The object holds one "searcher" entry plus donors keyed "0", "1", …, so length()
				// - 1 is the donor count; with three keys in all, the loop reads "0" and "1".
				for (int i = 0; i < userlist.length() - 1; i++) {
					JSONObject userObject = userlist.getJSONObject(Integer.toString(i));
					String name = userObject.getString("name");
					Log.d("name", name);
					String mobile = userObject.getString("mobile");
					String address = userObject.getString("permanent_address");
					id = userObject.getString("id");
					// idList keeps every donor id in list order and is later sent whole by
					// SendAllId, so a second parse of the same data would add each id again.
					idList.add(id);
					Log.d("ID LIST", idList.toString());
					Log.d("id", id);
					String call = userObject.getString("get_call");
					String sms = userObject.getString("get_sms");
					UserDTO userDTO = new UserDTO();
					userDTO.setName(name);
					userDTO.setpAddress(address);
					userDTO.setMobile(mobile);
					userDTO.setUserID(id);
					userDTO.setCanCall(call);
					userDTO.setCanSMS(sms);
					userDTO.setSearcherName(searcherName);
					userDTO.setSearcherMobile(searcherMobile);
					userDTO.setSearcherBloodAmount(bloodAmount);
					userDTO.setSearcherBloodType(bloodType);
					userDTO.setSearcherAddress(searcherAddress);
					userDetail.add(userDTO);

				}
			} else {// if no data came back
				runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(getApplicationContext(),
								"No Data to parse ", Toast.LENGTH_LONG).show();
					}
				});
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return userDetail;

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker
				.getInstance(getApplicationContext())
				.activityStart(this);
	}

	@Override
	protected void onStop() {
		// Tracking stops before super.onStop(), the reverse of the order used in onStart.
		EasyTracker.getInstance(getApplicationContext())
				.activityStop(this);
		super.onStop();
	}
}
