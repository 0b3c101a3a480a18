/*
 * Lets the user search first-aid tips. On open it fetches a list of titles in the background and
 * attaches them to the search box as autocomplete suggestions. On a search tap it posts the typed
 * text to a second endpoint and opens FirstAidTips with the reply. Both background tasks are inner
 * classes that share the activity's fields: whatJustHappened carries the search text into the
 * request, and json and tipJson carry raw replies from doInBackground to onPostExecute. The logo
 * button returns to MainActivity and finishes this screen.
 */
package com.veldatix.emblood.firstaid;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.util.InternetConnection;
import com.veldatix.emblood.util.JSONParser;
import com.veldatix.emblood.util.LayoutAdjuster;
import com.veldatix.emblood.util.URLs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstAid extends Activity {
		
	AutoCompleteTextView autoViewSuggestion;
	Button btn_whatJustHappened;
	/**
	 * Search text, assigned only in the search click handler and read on each task's background
	 * thread; it is null until the first tap.
	 */
	String whatJustHappened;
	LinearLayout lLayout;
	JSONParser jsonParser;
	static JSONArray jObj = null;
	ProgressDialog progressDial;
	/**
	 * Raw suggestions reply, written by fillArrayList.doInBackground and parsed in its
	 * onPostExecute; while it is still "" the parse throws and no suggestions are collected.
	 */
	String json = "";
	/**
	 * Raw tips reply, written by sendData.doInBackground and read back in its onPostExecute.
	 */
	String tipJson = "";

	ImageButton imageButtonLogoFirstAid;
    TextView textViewFirstAid;
    TextView textViewComingFeature;
    TextView textViewDescribe;
    
    Context context = this;
    
    Typeface tf;
    String[] firstAid;
    InternetConnection internetConnection;
	
	String url = URLs.firstAid_Url;
	List<String> listdata = new ArrayList<String>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why window setup comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the keyboard closed on arrival even though the screen opens with a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.first_aid);
		
		LayoutAdjuster.assistActivity(this);

		// Views must be bound before setFont and the listeners below, which use them without null
		// checks.
		initializeUIElements();
		jsonParser = new JSONParser();
		
		tf = Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");
		setFont();
		
        internetConnection = new InternetConnection();

		// Suggestions load once per creation, independent of any search; until the task finishes
		// the box has no adapter and offers nothing.
		new fillArrayList(FirstAid.this).execute();

		imageButtonLogoFirstAid.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent goToHome = new Intent(FirstAid.this, MainActivity.class);
				FirstAid.this.startActivity(goToHome);
				FirstAid.this.finish();
			}
		});
		
		btn_whatJustHappened.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Captured at the tap, before the task starts, so sendData posts what was in the
				// box at that moment.
				whatJustHappened = autoViewSuggestion.getText().toString();
				
				// Network is checked before emptiness, so with no connection the toast shows even
				// for an empty box and no field error is set.
				if (InternetConnection.isNetworkAvailable(context) == false) {
					
					Toast.makeText(getApplicationContext(), "Sorry no internet connection!", Toast.LENGTH_LONG).show();
				}
				else {
					
					if (whatJustHappened.equals("")) {
						
						autoViewSuggestion.setError("Enter your search keyword");
					}
					else {
						
						// The activity context lets the task show its progress dialog and start
						// FirstAidTips.
						new sendData(context).execute();
					}
				}
			}
		});
	}
	
	private void setFont() {
		
		autoViewSuggestion.setTypeface(tf);
		btn_whatJustHappened.setTypeface(tf);
		textViewFirstAid.setTypeface(tf);
		textViewComingFeature.setTypeface(tf);
		textViewDescribe.setTypeface(tf);
	}

	public void initializeUIElements() {

		autoViewSuggestion = (AutoCompleteTextView) findViewById(R.id.autoCompleteSuggestionFirstAid);
		btn_whatJustHappened = (Button) findViewById(R.id.buttonSearchFirstAid);
		imageButtonLogoFirstAid = (ImageButton) findViewById(R.id.imageViewLogoFirstAid);
		textViewFirstAid = (TextView) findViewById(R.id.textViewFirstAidFirstAid);
		textViewComingFeature = (TextView) findViewById(R.id.textViewFirstAidFeature);
		textViewDescribe = (TextView) findViewById(R.id.textViewWhatJustHappened);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Clears the last search when the user comes back, for example from FirstAidTips; the
		// suggestion adapter stays attached.
		autoViewSuggestion.setText("");
	}
	
//start google analytics......................................................
	@Override
	protected void onStart() {
		super.onStart();
	    // Paired with activityStop in onStop; both calls receive this activity.
	    EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
	    super.onStop();
	}
//end google analytics........................................................
	
	class fillArrayList extends AsyncTask<String, String, String>
	{
		String jsonString;
		Context mcont;
		
		public fillArrayList(Context cont) {
			mcont = cont;
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			try {
			JSONObject job = new JSONObject();
			// This task runs from onCreate, before any tap, so whatJustHappened is still null here
			// and the request carries no search text.
			job.put("tips", whatJustHappened);
			
			String jsonString = job.toString();
			// The reply is kept in the activity field json instead of the return value, and
			// onPostExecute reads it from there.
			json =  jsonParser.makeHttpRequest(url, "POST", jsonString);
			Log.d("Output:", json);
			} catch (JSONException e1) {

				e1.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A fresh list per run, so a repeated load replaces the suggestions rather than
			// appending to them.
			listdata = new ArrayList<String>();
			JSONArray jArray;
		    
			try
		    {
		        jArray = new JSONArray(json);
		        
		        if (jArray != null)
				{
		        	// Each element must be an object with a title string: for a reply like
		        	// [{"title":"Burn"},{"title":"Cut"}] the list becomes Burn, Cut. A malformed
		        	// element throws and ends the loop, keeping the titles collected before it.
		        	for (int i = 0; i < jArray.length(); i++)
					{
		        		JSONObject jobj = jArray.getJSONObject(i);	
		        		String title = jobj.getString("title");
				
		        		listdata.add(title);
		        		Log.d("Title:", title);
					}
				}
		    } catch (JSONException e) {

			e.printStackTrace();
			}
			
			// toArray fills the sized array in place, one suggestion per collected title; an empty
			// list yields an empty adapter rather than an error.
			firstAid = new String[listdata.size()];
			firstAid = listdata.toArray(firstAid);
			Log.d("fsfd", firstAid.toString());
			
			// Creating adapter for the search suggestions
			ArrayAdapter<String> suggestionAdapter = new ArrayAdapter<String>(mcont,
						android.R.layout.simple_list_item_1, firstAid);
			
			autoViewSuggestion.setAdapter(suggestionAdapter);
		}
	}
	
	
	class sendData extends AsyncTask<String, String, String>
	{
		String jsonString;
		Context mcontext;
		String urlFirstAid = URLs.getFirstAidTips_Url;
		
		public sendData(Context conte) {
			mcontext = conte;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Indeterminate dialog kept in the activity field so this task's onPostExecute can
			// dismiss it.
			progressDial = ProgressDialog.show(mcontext, "Loading", "Please wait...", true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("tips", whatJustHappened);
				String sJobj = jobj.toString();

				tipJson = jsonParser.makeHttpRequest(urlFirstAid, "POST", sJobj);
				Log.d("Output:", tipJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Returns the shared tipJson field; if building the request body fails, it still holds
			// the previous reply (first time, "").
			return tipJson;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Dismissed before any parsing so it closes on every outcome, including a failed
			// parse.
			progressDial.dismiss();
			
			String status = null;
			JSONObject tipObject = null;
			try {
				// On a parse failure or missing "status" key, status stays null, matches neither
				// branch, and the catch says so.
				tipObject = new JSONObject(tipJson);
				status = tipObject.getString("status");
			} catch (JSONException e1) {
				e1.printStackTrace();
				Toast.makeText(mcontext, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
			}
			
			// Constant-first equals keeps a null status from throwing.
			if ("no_records".equals(status)) {
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						Toast.makeText(mcontext, "No data found. Please try again!", Toast.LENGTH_LONG).show();
					}
				});
			}
			else if ("success".equals(status)){
				
				Log.d("status", "success");
				
				String returnedJson = tipObject.toString();
				Intent firstaidtips = new Intent(mcontext, FirstAidTips.class);
				// The whole reply object is passed on, not a single field; FirstAidTips reads
				// title and description from it.
				firstaidtips.putExtra("jsono", returnedJson);
				mcontext.startActivity(firstaidtips);
			}
		}
	}
}
