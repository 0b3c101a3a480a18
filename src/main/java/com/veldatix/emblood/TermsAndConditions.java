package com.veldatix.emblood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows the terms screen; the logo goes back to MainActivity.
 */
public class TermsAndConditions extends Activity {
	TextView textViewTerms;
	TextView textViewTerms1, textViewTerms2, textViewTerms3;
	Typeface tf;
	ImageButton logo;

	/*
	 * onCreate(Bundle savedInstanceState): Perform things you want when this
	 * activity is called
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature below must run before setContentView, or Android throws an
		// exception.
		super.onCreate(savedInstanceState);
		// Disable title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// To enable full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// setContentView(R.layout.layout_terms_conditions): Set this layout
		// into this activity
		setContentView(R.layout.layout_terms_conditions);
		// initializeUIElements(): To initialize UI elements
		initializeUIElements();
		// tf: custom font
		tf = Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");
		// setFont(): To set custom font
		setFont();
		// On click event listener for the logo
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Intent goToMain: to go back to the main activity
				Intent goToMain = new Intent(TermsAndConditions.this, MainActivity.class);
				// startActivity(goToMain): call the activity
				startActivity(goToMain);
				// finish() removes this screen, so Back does not return to the terms.
				finish();
			}
		});
	}

	/* setFont(): To set custom font for all text views */
	private void setFont() {
		// All four views must exist in layout_terms_conditions, or these calls throw
		// NullPointerException.
		textViewTerms.setTypeface(tf);
		textViewTerms1.setTypeface(tf);
		textViewTerms2.setTypeface(tf);
		textViewTerms3.setTypeface(tf);
	}

	/* initializeUIElements(): To initialize all UI elements */
	private void initializeUIElements() {
		// logo
		logo = (ImageButton) findViewById(R.id.imageViewLogoTerms);
		textViewTerms = (TextView) findViewById(R.id.textViewTerms);
		textViewTerms1 = (TextView) findViewById(R.id.textViewTerms1);
		textViewTerms2 = (TextView) findViewById(R.id.textViewTerms2);
		textViewTerms3 = (TextView) findViewById(R.id.textViewTerms3);
	}

	@Override

	protected void onStart() {
	    // Starts analytics tracking when the activity becomes visible.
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
/* End of class */
