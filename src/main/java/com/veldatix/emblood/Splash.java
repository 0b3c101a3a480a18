/*
 * Shows the splash layout and, on a background thread, registers with cloud messaging, stores the
 * returned id under "reg_id" and then opens the main menu. The id is posted to the server once,
 * through SendResuest and postRequest. Success is marked by a saved "first" flag, so later
 * launches skip the post. Every path that ends in the main menu goes through startActivity, and
 * onPause then finishes this activity.
 */
package com.veldatix.emblood;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.veldatix.emblood.database.SharedPreferencesHelper;
import com.veldatix.emblood.util.InternetConnection;
import com.veldatix.emblood.util.JSONParser;
import com.veldatix.emblood.util.URLs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends GcmMainActivity{
static final String GCM_TAG = "GCMDemo";
	 GoogleCloudMessaging gcm;
	 /**
	  * Passed to register on every launch.
	  */
	 String SENDER_ID = "YOUR_GCM_SENDER_ID";
	 /**
	  * postRequest posts to url and keeps the server reply in json, which onPostExecute reads.
	  */
	 String json,jsonStr,url = URLs.gcm_splash;
	 InternetConnection internetConnection;
	 JSONParser jsonParser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	internetConnection = new InternetConnection();
    	
        setContentView(R.layout.splash);

        // Registers with GCM in the background, then moves on
        Thread timer = new Thread() {
        	// Runs off the main thread because register and the HTTP post both block.
        	public void run () {
        		try {
        			if (gcm == null) {
        		gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        			}
        			try {
					regid = gcm.register(SENDER_ID);
					Log.d("Registaration ID", regid);
        			} catch (IOException ioe) {
					ioe.printStackTrace();
					// Without a new id, the saved one stays and nothing is sent; the next launch
					// registers again.
					startActivity(new Intent(Splash.this, MainActivity.class));
					return;
        			}
        			// Saved before the post, so the stored id matches the one sent.
        			SharedPreferencesHelper.setSharedPreferences(getApplicationContext(), "reg_id", regid);
        			// If this sleep is interrupted, sendFirstTimeGcm is skipped and no screen is
        			// started.
        			sleep(1000);
        			sendFirstTimeGcm();
        		}catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        	}
        	
        };
        timer.start();
    }

    public void sendFirstTimeGcm(){
        // An empty "first" value means no post has succeeded yet. Any other value goes straight to
        // the main menu.
        if(SharedPreferencesHelper.getSharedPreferences(getApplicationContext(),"first","").equals(""))
        {

        // With no network the post is skipped and "first" stays empty, so the next launch tries
        // again.
        if (!InternetConnection.isNetworkAvailable(this)) {
            // If not internet connection
            Intent home = new Intent(Splash.this, MainActivity.class);
            startActivity(home);
        }else{

            SendResuest sendRequest = new SendResuest(getApplicationContext());
            sendRequest.execute();
        }

    }else{
            Intent home = new Intent(Splash.this, MainActivity.class);
            startActivity(home);
        }


    }

    public class SendResuest extends AsyncTask<Void, Void, Void> {
        private Context context;


        public SendResuest(Context applicationContext) {
            this.context=applicationContext;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fills json on the background thread. onPostExecute reads it later on the main
            // thread.
            postRequest();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Set only when the server answered, so a failed request is retried on the next launch.
            if (!TextUtils.isEmpty(json)) {
                SharedPreferencesHelper.setSharedPreferences(getApplicationContext(), "first", "first");
            }

            Intent home = new Intent(Splash.this, MainActivity.class);
            startActivity(home);
        }
    }
    private void postRequest() {
        jsonParser = new JSONParser();
        try {
            JSONObject jObject = new JSONObject();
            // The body is a JSON object holding only gcm_id, set to the id that register returned.
            jObject.put("gcm_id", regid);
            String sJObject = jObject.toString();
            Log.d("Given data", sJObject);
            json=jsonParser.makeHttpRequest(url, "POST", sJObject);
            Log.d("Output:", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause removes the splash from the back stack, so Back from the main menu
		// does not return here.
		finish();
	}
}
