package com.veldatix.emblood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Screen reached from the main menu; the logo returns to MainActivity, the email text opens a mail
 * chooser and the partner image opens a browser.
 */
public class AboutUs extends Activity {
	// tf: Custom font
	Typeface tf;
	// Defining text views
	TextView textViewCredit, textViewLink, textViewCredit1, textViewCredit2,
			textViewCredit3, textViewCredit4, textViewCredit5, textViewCredit6,
			textViewCredit7, textViewCredit8, buttonEmail;
	// imageButton: image button
	ImageButton logo;
	// textAboutUs: text view About Us
	TextView textAbout1, textAbout2, textAboutUs;
	ImageView cellapp;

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
		// setContentView(R.layout.layout_about_us): Set this layout into this
		// activity
		setContentView(R.layout.layout_about_us);
		// initializeUIElements(): To initialize UI elements
		initializeUIElements();
		// tf: custom font
		tf = Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");
		// setFont(): set custom font to text views
		setFont();
		// textViewCredit8: To enable scrolling for about us text
		textViewCredit8.setMovementMethod(new ScrollingMovementMethod());
		// textViewLink: Set this text view as link
		if (textViewLink != null) {
			// The view is never looked up in initializeUIElements, so this stays null and the
			// guard skips it; the other views here are used without a check.
			textViewLink.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// On click event listener for the logo
		logo.setOnClickListener(new View.OnClickListener() {

			// finish() closes this screen, so Back from the new MainActivity does not return to
			// About Us.
			@Override
			public void onClick(View v) {
				// Intent goToMain: to go back to the main activity
				Intent goToMain = new Intent(AboutUs.this, MainActivity.class);
				// startActivity(goToMain): call the activity
				startActivity(goToMain);
				finish();
			}
		});

		// On click event listener for the email button
		buttonEmail.setOnClickListener(new View.OnClickListener() {

			// ACTION_SENDTO with a mailto Uri offers only apps that handle mailto links; the
			// chooser shows them every time rather than using a saved default.
			@Override
			public void onClick(View view) {
				/* Create the Intent */
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SENDTO, Uri.fromParts(
								"mailto", "info@mail.example", null));

				/* Send it off to the Activity-Chooser */
				AboutUs.this.startActivity(Intent.createChooser(emailIntent,
						"Choose to perform action:"));
			}
		});

		// On click event listener for the partner image
		cellapp.setOnClickListener(new View.OnClickListener() {

			// If no app can handle ACTION_VIEW for the link, startActivity throws
			// ActivityNotFoundException, which is not caught here.
			@Override
			public void onClick(View view) {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://partner.example/"));
				AboutUs.this.startActivity(browserIntent);

			}
		});

	}

	/* setFont(): to set custom font for all text views */
	private void setFont() {
		// emblood_android
		textViewCredit.setTypeface(tf);
		// Project coordinator
		textViewCredit1.setTypeface(tf);
		// Credits 2, 4 and 7 never get the custom font, because those views are not looked up.
		textViewCredit3.setTypeface(tf);
		textViewCredit5.setTypeface(tf);
		textViewCredit6.setTypeface(tf);
		// About Us
		textViewCredit8.setTypeface(tf);
		// Email
		buttonEmail.setTypeface(tf);
	}

	/* initializeUIElements(): To initialize UI elements */
	private void initializeUIElements() {
		// logo
		logo = (ImageButton) findViewById(R.id.imageViewLogoAboutUs);
		// textViewCredit
		textViewCredit = (TextView) findViewById(R.id.textViewCredit);
		// textViewCredit1
		textViewCredit1 = (TextView) findViewById(R.id.textViewCredits1);
		// textViewCredit3
		textViewCredit3 = (TextView) findViewById(R.id.textViewCredits3);
		// textViewCredit5
		textViewCredit5 = (TextView) findViewById(R.id.textViewCredits5);
		// textViewCredit6
		textViewCredit6 = (TextView) findViewById(R.id.textViewCredits6);
		// textViewCredit8
		textViewCredit8 = (TextView) findViewById(R.id.textViewCredits8);
		// buttonEmail
		buttonEmail = (TextView) findViewById(R.id.buttonEmail);
		// cellapp
		cellapp = (ImageView) findViewById(R.id.cellappid);
		// textViewCredit1
		textViewCredit1.setMovementMethod(LinkMovementMethod.getInstance());
		// textViewCredit3
		textViewCredit3.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
/* End of Class */
