/*
 * Fills five text views from string extras of the starting intent and keeps a sixth, share, for
 * the outgoing text only. The share button sends a plain-text ACTION_SEND through a chooser, with
 * the title as the subject and all six values joined by newlines as the body.
 */
package com.veldatix.emblood.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.veldatix.emblood.R;

/**
 * Shows a card (the blood card of a profile, or a blood request) from the intent's extras and
 * shares its text through the system share sheet.
 */
public class ShareActivity extends Activity {

	TextView textViewTitle, textViewName, textViewType, textViewAmount, textViewNumber;
	Button buttonShare;
	Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.share);
		tf = Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");

		textViewTitle = (TextView) findViewById(R.id.textViewShareTitle);
		textViewName = (TextView) findViewById(R.id.textViewShareName);
		textViewType = (TextView) findViewById(R.id.textViewShareType);
		textViewAmount = (TextView) findViewById(R.id.textViewShareAmount);
		textViewNumber = (TextView) findViewById(R.id.textViewShareNumber);
		buttonShare = (Button) findViewById(R.id.buttonShareCard);
		buttonShare.setTypeface(tf);

		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with them; a single missing key only makes getString return null.
		Bundle b = getIntent().getExtras();
		// Declared final so the click listener below can capture them.
		final String title = b.getString("title");
		final String name = b.getString("name");
		final String type = b.getString("type");
		final String amount = b.getString("amount");
		final String number = b.getString("number");
		final String share = b.getString("share");
		textViewTitle.setText(title);
		textViewName.setText(name);
		textViewType.setText(type);
		textViewAmount.setText(amount);
		textViewNumber.setText(number);

		buttonShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				// The lines follow the card's order, title first and the share line last; a
				// missing amount extra, for example, would appear as the word null on its line.
				sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + name + "\n" + type
						+ "\n" + amount + "\n" + number + "\n" + share);
				startActivity(Intent.createChooser(sendIntent, "Share via"));
			}
		});
	}
}
