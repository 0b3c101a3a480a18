/*
 * Collects the first four registration fields and, once none is empty, starts Register_continue
 * with them plus user_type and user_id as extras. Facebook_register and GooglePlus_register reuse
 * this screen by calling super.onCreate and then overwriting user_type, user_id and the prefilled
 * text; this works only because onCreate has already bound the views in init. The logo leads back
 * to MainActivity, and the analytics tracker is started and stopped with the activity.
 */
package com.veldatix.emblood.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.util.LayoutAdjuster;

/**
 * First step of registering as a donor: name, email, password and mobile number, handed on to
 * Register_continue.
 */
public class Register extends Activity implements OnClickListener {

	EditText editTextName, editTextEmail, editTextPassword, editTextMobile;
	Button buttonNext;
	ImageButton imageButtonLogoRegister;
	Typeface tf;
	// A normal registration has no user id yet; Facebook_register and GooglePlus_register set
	// both from their login.
	String user_type = "normal";
	String user_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.register);
		// Runs after setContentView because it looks up the first child of the content frame.
		LayoutAdjuster.assistActivity(this);

		tf = Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");
		// init binds the views that setFont and the listener calls use; reversing the order would
		// dereference null fields.
		init();
		setFont();

		buttonNext.setOnClickListener(this);
		imageButtonLogoRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goToHome = new Intent(Register.this, MainActivity.class);
				startActivity(goToHome);
				finish();
			}
		});
	}

	public void init() {
		editTextName = (EditText) findViewById(R.id.editTextNameRegister);
		editTextEmail = (EditText) findViewById(R.id.editTextEmailRegister);
		editTextPassword = (EditText) findViewById(R.id.editTextPasswordRegister);
		editTextMobile = (EditText) findViewById(R.id.editTextMobileRegister);
		buttonNext = (Button) findViewById(R.id.buttonNextRegister);
		imageButtonLogoRegister = (ImageButton) findViewById(R.id.imageViewLogoRegister);
	}

	private void setFont() {
		editTextName.setTypeface(tf);
		editTextEmail.setTypeface(tf);
		editTextPassword.setTypeface(tf);
		editTextMobile.setTypeface(tf);
		buttonNext.setTypeface(tf);
	}

	/**
	 * Only the first empty field gets an error per tap, checked in the order of the form.
	 */
	@Override
	public void onClick(View v) {
		String name = editTextName.getText().toString();
		String email = editTextEmail.getText().toString();
		String password = editTextPassword.getText().toString();
		String mobile = editTextMobile.getText().toString();

		// equals("") treats only the empty string as missing, so a field holding just spaces
		// passes.
		if (name.equals("")) {
			editTextName.setError("Enter name");
		} else if (email.equals("")) {
			editTextEmail.setError("Enter email address");
		} else if (password.equals("")) {
			editTextPassword.setError("Enter password");
		} else if (mobile.equals("")) {
			editTextMobile.setError("Enter mobile number");
		} else {
			// For a normal registration user_type is "normal" and user_id is the empty string.
			Intent registerContinue = new Intent(this, Register_continue.class);
			registerContinue.putExtra("user_type", user_type);
			registerContinue.putExtra("name", name);
			registerContinue.putExtra("user_id", user_id);
			registerContinue.putExtra("email", email);
			registerContinue.putExtra("password", password);
			registerContinue.putExtra("mobilenumber", mobile);
			// This activity is not finished, so Back from step two returns here with the typed
			// values still in place.
			startActivity(registerContinue);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}

	@Override
	protected void onStop() {
		// The tracker is stopped before super.onStop, mirroring the start that follows
		// super.onStart.
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
		super.onStop();
	}
}
