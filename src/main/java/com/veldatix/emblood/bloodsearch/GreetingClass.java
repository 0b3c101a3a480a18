package com.veldatix.emblood.bloodsearch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.register.Register;

// Greeting message page, with links back to the main page and to the Register page.
public class GreetingClass extends Activity {

    // UI elements
    Button registerSuccess;
    ImageButton imageButtonLogoSuccess;
    TextView textViewGreetingMessage;
    Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is added
        // throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.success);
        // Loaded once per creation and shared by the button and the greeting text in setFont.
        tf = Typeface.createFromAsset(getAssets(),
                "font/Dosis-Medium.ttf");

        // initialize UI elements
        registerSuccess = (Button) findViewById(R.id.buttonRegisterSuccess);
        imageButtonLogoSuccess = (ImageButton) findViewById(R.id.imageViewLogoSuccess);
        textViewGreetingMessage = (TextView) findViewById(R.id.textView1);

        // calls this function for the set new type face to the UI elements
        setFont();

        // go to the main activity when clicking on the logo
        imageButtonLogoSuccess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() after starting the next screen removes this page from the back stack,
                // so Back does not return to the greeting.
                Intent goToHome = new Intent(GreetingClass.this,
                        MainActivity.class);
                startActivity(goToHome);
                finish();
            }
        });

        // go to the Register page
        registerSuccess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Register is started the same way as the logo path and this page is finished too,
                // so it is never left under either destination.
                Intent sucReg = new Intent(getApplicationContext(),
                        Register.class);
                startActivity(sucReg);
                finish();
            }
        });
    }

    // set the font-Face to the UI elements in this class
    private void setFont() {
        registerSuccess.setTypeface(tf);
        textViewGreetingMessage.setTypeface(tf);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop; the tracker sees this screen only between the two
        // calls.
        EasyTracker.getInstance(getApplicationContext()).activityStart(this);
    }

    @Override
    protected void onStop() {
        // Stop is reported before super.onStop, mirroring onStart where super runs first.
        EasyTracker.getInstance(getApplicationContext()).activityStop(this);
        super.onStop();
    }
}
