/*
 * Shows the emergency contacts found by a search, from a JSON string handed over by the screen
 * that launched it. onCreate reads the "data" and "category" extras and starts FillList.
 * FillList's background step checks the top-level "status" and, only on "success", calls fillList
 * to turn the "result" object into EmergencyNumberDTO items kept in numberList. Back on the UI
 * thread it shows or hides the "sorry" message and gives numberList to EmergencyListAdapter. The
 * logo opens MainActivity and closes this screen.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatix.emblood.DTO.EmergencyNumberDTO;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyNumbers_List extends Activity{
	String data;
	String category;
	/**
	 * Starts as an empty list, so when the status is not "success" the adapter is still set, with
	 * no rows.
	 */
	List<EmergencyNumberDTO> numberList = new ArrayList<EmergencyNumberDTO>();
	List<EmergencyNumberDTO> numberDetail;
	
	TextView textViewSorry;
	
	/**
	 * Working fields that fillList overwrites for each entry; after a parse they hold the last
	 * entry read.
	 */
	String id;
	String name;
	String address;
	String latitude;
	String longitude;
	String number1;
	String number2;
	String number3;
	
	ImageButton logo;
	ListView listEmergencyNumbers;
	
	Context context = this;
	Typeface tf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.emergency_numbers_list);
		tf = Typeface.createFromAsset(getAssets(),"font/Dosis-Medium.ttf");
		listEmergencyNumbers = (ListView)findViewById(R.id.listViewEmergencyNumbersList);
		logo = (ImageButton)findViewById(R.id.imageButtonLogoEmergencyNumbersList);
		textViewSorry = (TextView)findViewById(R.id.textViewEmergencyNumberListSorry);
		textViewSorry.setTypeface(tf);
		// Expects both extras to be present, as SearchEmergencyNumbers puts them; a missing "data"
		// leaves null for FillList to parse.
		data = getIntent().getExtras().getString("data");
		category = getIntent().getExtras().getString("category");
		new FillList(this, data).execute();
		logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent goToMain = new Intent(EmergencyNumbers_List.this, MainActivity.class);
				startActivity(goToMain);
				finish();
			}
		});
	}
	
	/**
	 * Expects {"result": {"0": ..., "1": ...}}, with entries keyed by decimal strings; each entry
	 * is read as text and parsed again, and all eight fields must be present. A fresh list is
	 * built on every call.
	 */
	public List<EmergencyNumberDTO> fillList(String dataString){
		numberDetail = new ArrayList<EmergencyNumberDTO>();
		JSONObject jObject;
		try{
			Log.d("result ---->", dataString);
			jObject = new JSONObject(dataString);
			Log.d("result ---->", jObject.toString());
			jObject = jObject.getJSONObject("result");
			Log.d("result ---->", jObject.toString());
			// Keys are looked up by index, so a "result" with keys "0","1","2" has length 3 and i
			// runs 0 to 2; a gap such as "0","2" throws at index 1.
			for (int i = 0; i <= jObject.length()-1; i++) {
				String entryJson = jObject.getString(Integer.toString(i));
				JSONObject entry = new JSONObject(entryJson);
				id = entry.getString("id");
				name = entry.getString("name");
				address = entry.getString("address");
				latitude = entry.getString("category_lat");
				longitude = entry.getString("category_lon");
				number1 = entry.getString("number1");
				number2 = entry.getString("number2");
				number3 = entry.getString("number3");
				Log.d("EM NAME", name);
				Log.d("EM ADDRESS", address);
				EmergencyNumberDTO numberDTO = new EmergencyNumberDTO();
				numberDTO.setId(id);
				numberDTO.setName(name);
				numberDTO.setAddress(address);
				numberDTO.setLatitude(latitude);
				numberDTO.setLongitude(longitude);
				numberDTO.setNumberOne(number1);
				numberDTO.setNumberTwo(number2);
				numberDTO.setNumberThree(number3);
				numberDetail.add(numberDTO);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return numberDetail;
	}
	
	/**
	 * Parses the string handed in, off the UI thread, behind a progress dialog; the string is
	 * always "data" from onCreate.
	 */
	class FillList extends AsyncTask<String, String, String>{
		Context fillContext;
		String jsonData;
		ProgressDialog progress;
		public FillList(Context fillCon, String data){
			fillContext = fillCon;
			jsonData = data;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(fillContext, "", "Loading list", true);
		}
		@Override
		protected String doInBackground(String... arg0) {
			// Stays "" when the text is not JSON or has no "status", so the equals check below
			// fails instead of throwing, and the sorry message shows.
			String status = "";
			try {
				status = new JSONObject(jsonData).getString("status");
				Log.d("Status===>", status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(status.equals("success")){
				Log.d("before -->", jsonData);
				// Runs on the background thread and assigns the activity's list; the adapter only
				// reads it afterwards in onPostExecute.
				numberList = fillList(jsonData);
			}
				return status;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();
			// The views change here, on the UI thread.
			if(result.equals("success")){
				textViewSorry.setVisibility(View.GONE);
			}else{
				textViewSorry.setVisibility(View.VISIBLE);
				// With category "police" this reads "Sorry no police found in this place".
				textViewSorry.setText("Sorry no "+category+" found in this place");
			}
			if(numberList != null){
				listEmergencyNumbers.setAdapter(new EmergencyListAdapter(fillContext, numberList));
			}
		}
	}
}
