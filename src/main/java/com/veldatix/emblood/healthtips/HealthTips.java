/*
 * Lists health tip titles and opens the chosen tip. On create, getHealthTips shows a progress
 * dialog, runs fillHealthList on a background thread to fetch and parse the titles, and binds the
 * result to the ListView through HealthTipsAdapter. A tap on a row stores its id, checks the
 * network, and runs SendHealthTitle, which posts the id to a URL built from it and starts
 * HealthTipsContent with the raw reply. Both tasks hand results back through activity fields
 * rather than return values.
 */
package com.veldatix.emblood.healthtips;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldatix.emblood.DTO.HealthTipsDTO;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.util.InternetConnection;
import com.veldatix.emblood.util.JSONParser;
import com.veldatix.emblood.util.URLs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthTips extends Activity implements OnItemClickListener {

	ListView list;
    ImageButton imageButtonLogoHealthTips;
	
	/**
	 * Dialog of the list load; onDestroy dismisses it together with cancelling that load.
	 */
	ProgressDialog progressD;
	/**
	 * Dialog of the single-tip request, kept apart so each task holds its own.
	 */
	ProgressDialog tipProgress;
	
	Context context = this;

	JSONParser jsonParser;
	String json = "";
	String healthJson = "";
	String health_url = URLs.healthTips_Url;
	/**
	 * Id of the last tapped row, set in onItemClick before SendHealthTitle is built, because that
	 * task reads it in a field initializer.
	 */
	String health_title_id;
	String healthTips_url;
	String healthTips;
	String responseString;
	
	InternetConnection internetConnection;

	LinearLayout linearLayoutHealthTips;

	/**
	 * Filled on getHealthTips' background thread and read on the main thread in its onPostExecute.
	 */
	List<HealthTipsDTO> listHealthTips = null;
	List<HealthTipsDTO> healthTipsList;
	/**
	 * Kept so onDestroy can cancel the list load.
	 */
	AsyncTask<String, String, String> loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.health_tips);

		jsonParser = new JSONParser();

		healthTips_url = URLs.getHealthTips_Url;

		list = (ListView) findViewById(R.id.listViewHealthTips);
		imageButtonLogoHealthTips = (ImageButton) findViewById(R.id.imageViewLogoHealthTips);

		
			loading = new getHealthTips(this).execute();
			
			list.setOnItemClickListener(this);

		imageButtonLogoHealthTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent goToHome = new Intent(HealthTips.this, MainActivity.class);
				HealthTips.this.startActivity(goToHome);
				HealthTips.this.finish();
			}
		});
	}

	class getHealthTips extends AsyncTask<String, String, String>
	{
		String jsonString;
		Context aContext;
		
		public getHealthTips(Context aCont) {
			aContext = aCont;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressD = ProgressDialog.show(aContext, "Loading", "Please wait...", true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// The result goes into the activity field, not the return value, and onPostExecute
			// hands that field to the adapter.
			listHealthTips = fillHealthList();
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			progressD.dismiss();
			// The adapter receives the list as built, so an empty list shows its single
			// placeholder row.
			list.setAdapter(new HealthTipsAdapter(aContext, listHealthTips));
			
		}
	}
	
	private List<HealthTipsDTO> fillHealthList() {
		
		try {
			JSONObject job = new JSONObject();
			job.put("healthtips", healthTips);
			
			String sJob = job.toString();
			// A JSONException here only skips the request; json then keeps its previous content,
			// "" on the first call, and the parse below fails.
			json = jsonParser.makeHttpRequest(health_url, "POST", sJob);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONArray jArray;
		
		try {
			// If the reply does not parse as an array, healthTipsList is not recreated and the
			// method returns its earlier value, null on the first call.
			jArray = new JSONArray(json);
			healthTipsList = new ArrayList<HealthTipsDTO>();
			
			if (jArray != null) 
			 {
				// Each element needs title and id keys: for [{"id":"3","title":"Sleep"}] one DTO
				// with title Sleep and id 3 is added. A bad element ends the loop, keeping the
				// earlier items.
				for (int i = 0; i < jArray.length(); i++) {
								
				 JSONObject jobj = jArray.getJSONObject(i);
			     String title = jobj.getString("title");
		         String titleId = jobj.getString("id");
		         
		         HealthTipsDTO healthDTO = new HealthTipsDTO();
		         healthDTO.setTitle(title);
		         healthDTO.setTitleId(titleId);
		         
		         healthTipsList.add(healthDTO);
				}
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return healthTipsList;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The adapter's getItem returns the DTO at that position, so the cast holds for rows
		// backed by data.
		HealthTipsDTO healthTip = (HealthTipsDTO)parent.getItemAtPosition(position);
		health_title_id = healthTip.getTitleId();
		
		Log.d("TitleId", health_title_id);
		
		if (InternetConnection.isNetworkAvailable(getApplicationContext()) == false) {
			
			Toast.makeText(this, "Sorry no internet connection!", Toast.LENGTH_LONG).show();
		}
		else {
			
			// Built only after health_title_id is set above, because the task fixes its URL when
			// constructed.
			SendHealthTitle send = new SendHealthTitle(this);
			send.execute();
			
		}
	}
	
	class SendHealthTitle extends AsyncTask<String, String, String> {

		Context sendHealthContext;
		
		/**
		 * Evaluated once at construction: with id 3, finalUrl is healthTips_url followed directly
		 * by 3, with no separator added.
		 */
		String finalUrl = healthTips_url + health_title_id;
		
		public SendHealthTitle(Context sendCont) {
			sendHealthContext = sendCont;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			tipProgress = ProgressDialog.show(sendHealthContext, "Loading",
					"Please wait...", true);
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				Log.d("finalUrl", finalUrl);
				JSONObject jsonObject = new JSONObject();
				// The id is also sent in the body, under the key tips.
				jsonObject.put("tips", health_title_id);

                String sJsonObject = jsonObject.toString();
				// The reply goes to the activity field responseString, read back in onPostExecute.
				responseString = jsonParser.makeHttpRequest(finalUrl, "POST",
						sJsonObject);

			} catch (JSONException e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			tipProgress.dismiss();

			Intent gotoHealthCont = new Intent(HealthTips.this,
					HealthTipsContent.class);

			// The raw reply is passed unparsed; HealthTipsContent reads title and description from
			// it.
			gotoHealthCont.putExtra("data", responseString);
			HealthTips.this.startActivity(gotoHealthCont);

		}
	}

	/**
	 * A list still loading belongs to this screen: its dialog closes with it, and no update
	 * reaches it later. A screen recreated, for example on rotation, loads its own list.
	 */
	@Override
	protected void onDestroy() {
		loading.cancel(true);
		progressD.dismiss();
		super.onDestroy();
	}

//start google analytics......................................................
	@Override
	protected void onStart() {
		super.onStart();
	    // Paired with activityStop in onStop for analytics.
	    EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
	    super.onStop();
	}
//end google analytics........................................................
	
	}
