/*
 * Shows up to three phone numbers, passed in as intent extras, as call buttons, and dials the one
 * that is tapped. Buttons for empty numbers are hidden. A single onClick dispatches on the view id
 * for the call buttons and for the logo, which returns to MainActivity.
 */
package com.veldatix.emblood.emergency;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;

public class CallNumberList extends Activity implements OnClickListener{

	Button button1, button2, button3;
	ImageButton logo;
	
	String number1, number2, number3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.number_list);
		
		// Extras are put under these keys by EmergencyListAdapter when a contact has more than one
		// number.
		number1 = getIntent().getStringExtra("number1");
		number2 = getIntent().getStringExtra("number2");
		number3 = getIntent().getStringExtra("number3");
		
		initializeUIElements();
		// Each number must be present as an extra or equals throws, and "" hides its button.
		if (number1.equals("")) {
			button1.setVisibility(View.GONE);
		} else {
			// The label shows the number followed by "Call", e.g. "100" becomes "100 Call".
			button1.setText(number1 + " Call");
		}
		if (number2.equals("")) {
			button2.setVisibility(View.GONE);
		} else {
			button2.setText(number2 + " Call");
		}
		if (number3.equals("")) {
			button3.setVisibility(View.GONE);
		} else {
			button3.setText(number3 + " Call");
		}
		
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		
		logo.setOnClickListener(this);
	}
	
	private void initializeUIElements() {
		button1 = (Button) findViewById(R.id.buttonNumber1);
		button2 = (Button) findViewById(R.id.buttonNumber2);
		button3 = (Button) findViewById(R.id.buttonNumber3);
		
		logo = (ImageButton) findViewById(R.id.imageButtonLogoNumberList);
	}
	
	/**
	 * Builds a tel: URI, e.g. "112" becomes "tel:112". ACTION_CALL places the call directly rather
	 * than opening the dialer, which needs the CALL_PHONE permission.
	 */
	private void call(String callNumber) {
		String number = "tel:" + callNumber;
		Intent phoneIntent = new Intent(Intent.ACTION_CALL);
		phoneIntent.setData(Uri.parse(number));
		startActivity(phoneIntent);
	}

	@Override
	public void onClick(View v) {
		// Hidden buttons cannot be tapped, so only visible buttons reach the dial cases.
		switch (v.getId()) {
		case R.id.buttonNumber1:
			call(number1);
			break;

		case R.id.buttonNumber2:
			call(number2);
			break;
			
		case R.id.buttonNumber3:
			call(number3);
			break;
			
		case R.id.imageButtonLogoNumberList:
			Intent goToMain = new Intent(this, MainActivity.class);
			startActivity(goToMain);
			// Finishing drops this screen so Back from the main screen does not return here.
			finish();
			break;
		}
	}
}
