package com.veldatix.emblood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldatix.emblood.bloodsearch.Search;
import com.veldatix.emblood.emergency.SearchEmergencyNumbers;
import com.veldatix.emblood.firstaid.FirstAid;
import com.veldatix.emblood.healthtips.HealthTips;
import com.veldatix.emblood.login.Login_app;
import com.veldatix.emblood.register.Register;
import com.veldatix.emblood.util.InternetConnection;

/**
 * Main menu activity
 */

public class MainActivity extends Activity implements View.OnClickListener {

	// tf: custom font
	Typeface tf;
	// define button
	Button btn_about_us, btn_terms_conditions, btn_register,
			btn_login, btn_MyAccount, btn_emergency;
	// Shared Preferences for saving login details
	SharedPreferences sharedPreferences;
	// Strings for login details
	String email, password;
	// Ad View
	AdView adView;
	// Main layout
	RelativeLayout relativeLayoutMain;
	// Buttons for menu options
	ImageButton imageButton_searchForDonor, imageButton_healthTips,
			imageButton_firstAid;
	/**
	 * InternetConnection is only used through static calls, so this instance is not needed for
	 * those checks.
	 */
	InternetConnection internetConnection;
	String version;

	/*
	 * onCreate(Bundle savedInstanceState): Perform things you want when this
	 * activity is called
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Disable title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// To enable full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// setContentView(R.layout.activity_main): Set this layout into this
		// activity
		setContentView(R.layout.activity_main);
		// initializeUIElements(): To initialize UI elements
		initializeUIElements();
		// tf: custom font
		tf = Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");
		// setFont(): set custom font to buttons
		setFont();
		
			internetConnection = new InternetConnection();

			   // sharedPreferences: Shared preferences for reading login details
				sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
				// email: Email id of the user if already logged in
				email = sharedPreferences.getString("email", "0");
				// password: Password of the user if already logged in
				password = sharedPreferences.getString("password", "0");
				   // The default "1" means no version has been saved yet. The branch below resets
				   // the login keys and saves "0", so it runs only once.
				   version = sharedPreferences.getString("version", "1");
				   if(version.equals("1"))
				   {
			   // no version stored yet: reset the saved login details
					SharedPreferences.Editor editor = sharedPreferences.edit();   
					// "0" is the marker for not logged in; email, password and the visibility
					// checks all compare against it.
					editor.putString("email", "0");
					editor.putString("password", "0");	
					editor.putString("fid", "0");
					editor.putString("gid", "0");
					editor.putString("version", "0");

					// commit() writes synchronously on the UI thread.
					editor.commit(); 
						   
				   }
				else
					
				{
				// If user email id & password != 0 then make following buttons visible
				// My Account
				// If user email id & password = 0 then make following buttons visible
				// Login and register
				if (email.equals("0") && password.equals("0")) {
					// On the first launch the reset branch runs instead, so no visibility change
					// is made here; the layout defaults apply until onRestart.
					btn_login.setVisibility(View.VISIBLE);
					btn_register.setVisibility(View.VISIBLE);
					}
				else
				{
					btn_MyAccount.setVisibility(View.VISIBLE);
					btn_register.setVisibility(View.GONE);
					btn_login.setVisibility(View.GONE);
				}
				}
			   // Getting an instance of window manager
				WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
				// Getting display details
				Display display = window.getDefaultDisplay();
				// Getting the display rotation to get the display orientation
				int rotation = display.getRotation();
				// If portrait mode
				if (rotation == Surface.ROTATION_0) {
					// A rotation of 0 or 2 loads an ad; 1 or 3, the landscape rotations, hide the
					// ad view and never load one.
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
				// If landscape
				else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
					// hide Ad view 
					adView.setVisibility(View.GONE);
				} 
				else {
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
		
		// Add on click event listener to buttons
		btn_about_us.setOnClickListener(this);
		// Every button uses this activity as its listener; onClick tells them apart by view id.
		btn_terms_conditions.setOnClickListener(this);
		imageButton_searchForDonor.setOnClickListener(this);
		imageButton_healthTips.setOnClickListener(this);
		imageButton_firstAid.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_MyAccount.setOnClickListener(this);
		btn_emergency.setOnClickListener(this);
	}

	/*
	 * setFont(): To set custom font for all buttons
	 */
	private void setFont() {
		// Runs after initializeUIElements, because tf is applied to the views it looks up.
		btn_login.setTypeface(tf);
		btn_register.setTypeface(tf);
		btn_MyAccount.setTypeface(tf);
		btn_about_us.setTypeface(tf);
		btn_terms_conditions.setTypeface(tf);
		btn_emergency.setTypeface(tf);
	}

	/*
	 * initializeUIElements():To initialize UI elements
	 */
	private void initializeUIElements() {
		// About Us
		btn_about_us = (Button) findViewById(R.id.buttonAboutUsMainActivity);
		// Terms and Conditions
		btn_terms_conditions = (Button) findViewById(R.id.buttonTermsMainActivity);
		// Emergency Numbers
		btn_emergency = (Button) findViewById(R.id.buttonMainActivityEmergencyNumbers);
		// Search For Donors
		imageButton_searchForDonor = (ImageButton) findViewById(R.id.imageButtonSearchForDonor);
		// Health Tips
		imageButton_healthTips = (ImageButton) findViewById(R.id.imageButtonHealthTips);
		// First Aid button.
		imageButton_firstAid = (ImageButton) findViewById(R.id.imageButtonFirstAid);
		//Register Button
		btn_register = (Button) findViewById(R.id.buttonRegisterMainActivity);
		// Login Button
		btn_login = (Button) findViewById(R.id.buttonLoginMainActivity);
		// My Acount Button
		btn_MyAccount = (Button) findViewById(R.id.buttonMyAccountMainActivity);
		// Ad View
		adView = (AdView) findViewById(R.id.adView);
	//RELATIVE LAYOUT
		relativeLayoutMain = (RelativeLayout) findViewById(R.id.relativeLayoutDetailsMainActivity);
	}

	/**
	 * Search for donors, First Aid, emergency numbers and login open their screens without
	 * checking the network. Health Tips and My Account first check for a connection and show a
	 * toast if there is none.
	 */
	@Override
	public void onClick(View view) {
		// Selector for finding which object was clicked
		switch (view.getId()) {
		// Search for donors
		case R.id.imageButtonSearchForDonor:
			// Intent searchForDonorIntent: calling activity to search donors 
			Intent searchForDonorIntent = new Intent(this, Search.class);
			// startActivity(searchForDonorIntent): To start activity
			startActivity(searchForDonorIntent);
			// Leaves the switch for this case.
			break;
		// Health Tips
		case R.id.imageButtonHealthTips:
			// Checks the network before Health Tips, because that screen needs a connection.
			if (!InternetConnection.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(this, "Sorry no internet connection!",
						Toast.LENGTH_LONG).show();
				// Breaking here skips starting the activity when there is no network.
				break;
			}
			// Intent healthTipsIntent: Calling activity to show health tips
			Intent healthTipsIntent = new Intent(this, HealthTips.class);
			// startActivity(healthTipsIntent): To start activity
			startActivity(healthTipsIntent);
			// Leaves the switch for this case.
			break;
		// First Aid
		case R.id.imageButtonFirstAid:
			// FirstAidIntent: Calling activity to call first aid activity
			Intent firstAidIntent = new Intent(this, FirstAid.class);
			// startActivity(FirstAidIntent): To start activity
			startActivity(firstAidIntent);
			// Leaves the switch for this case.
			break;
		// Emergency numbers open without a network check.
		case R.id.buttonMainActivityEmergencyNumbers:
			Intent goToNumbers = new Intent(this, SearchEmergencyNumbers.class);
			startActivity(goToNumbers);
			break;
		// Login opens without a network check, unlike My Account.
		case R.id.buttonLoginMainActivity:
			Intent loginIntent = new Intent(this, Login_app.class);
			startActivity(loginIntent);
			break;
		// My Account
		case R.id.buttonMyAccountMainActivity:
			// My Account opens the same Login_app screen as Login, but only after the network
			// check.
			if (!InternetConnection.isNetworkAvailable(this)) {
				Toast.makeText(this, "Sorry no internet connection!",
						Toast.LENGTH_LONG).show();
				break;
			}
			// Intent myAccountLoginIntent: Call login activity
				Intent myAccountLoginIntent = new Intent(this, Login_app.class);
				// startActivity(myAccountLoginIntent): Start activity
				startActivity(myAccountLoginIntent);
			// Leaves the switch for this case.
			break;
		// Register
		case R.id.buttonRegisterMainActivity:
			// Register opens without a network check.
			Intent registerIntent = new Intent(this, Register.class);
			startActivity(registerIntent);
			break;
		/* About Us */
		case R.id.buttonAboutUsMainActivity:
			// Intent goToAbout: Calling about us activity
			Intent goToAbout = new Intent(this, AboutUs.class);
			// Start activity
			startActivity(goToAbout);
			// Leaves the switch for this case.
			break;
		/* Terms and Conditions */
		case R.id.buttonTermsMainActivity:
			// Intent goToTerms: Calling terms and condition activity
			Intent goToTerms = new Intent(this, TermsAndConditions.class);
			// Start activity
			startActivity(goToTerms);
			// Leaves the switch for this case.
			break;
		}
	}

	/*
	 * onRestart(): If state of this activity goes from stopped state to running
	 * state
	 */
	@Override
	protected void onRestart() {
		// Reads the login keys again, because another screen may have logged in or out while this
		// one was stopped.
		super.onRestart();
		sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
		email = sharedPreferences.getString("email", "0");
		password = sharedPreferences.getString("password", "0");
		
		// Unlike onCreate, this also hides My Account when logged out.
		if (email.equals("0") && password.equals("0")) {
			btn_MyAccount.setVisibility(View.GONE);
			btn_login.setVisibility(View.VISIBLE);
			btn_register.setVisibility(View.VISIBLE);
			}
		else
		{
			btn_login.setVisibility(View.GONE);
			btn_MyAccount.setVisibility(View.VISIBLE);
			btn_register.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts analytics tracking when the activity becomes visible.
	 */
	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}

	@Override
	protected void onStop() {
	 // Stops tracking before super.onStop(), the reverse of the order in onStart.
	 EasyTracker.getInstance(getApplicationContext()).activityStop(this);
	    super.onStop();
	}
}
/* End of Class */
