/*
 * Confirmation screen shown full-screen without a title bar. Its one action is the logo button,
 * which opens MainActivity and finishes this activity so Back does not return to it.
 */
package com.veldatix.emblood.emergency;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;

/**
 * Thanks the user for a contributed number; the logo goes back to MainActivity.
 */
public class ThankYouNumberContribution extends Activity {

	ImageButton logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.thank_you_number);
		// The layout must contain this id, or the setOnClickListener call below throws
		// NullPointerException.
		logo = (ImageButton) findViewById(R.id.imageButtonLogoThankYou);
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goToMain = new Intent(ThankYouNumberContribution.this, MainActivity.class);
				startActivity(goToMain);
				finish();
			}
		});
	}
}
