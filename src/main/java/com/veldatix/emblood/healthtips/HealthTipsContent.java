/*
 * Shows the content of one health tip. It reads the raw reply HealthTips passes under the data
 * extra, parses title and description from it, and shows them in two scrollable text views in the
 * app font. The logo button returns to MainActivity and finishes this screen.
 */
package com.veldatix.emblood.healthtips;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthTipsContent extends Activity {

	TextView contentTitle;
	TextView contentContent;
	LinearLayout linearLayoutHealthTipsContent;
    ImageButton imageButtonLogoHealthTipsContent;
	
    Typeface tf;
	String getHealthContent;
	String getHealthTitle;
	String health_title;
	String health_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.healthtips_content);
		
	    tf = Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");
	    
	    contentTitle = (TextView)findViewById(R.id.textViewHealtTipsContentTitle);
	    contentContent = (TextView)findViewById(R.id.textViewHealtTipsContentContent);
	    contentTitle.setTypeface(tf);
	    contentContent.setTypeface(tf);
	    
	    imageButtonLogoHealthTipsContent = (ImageButton)findViewById(R.id.imageViewLogoHealthTipsContent);
		linearLayoutHealthTipsContent = (LinearLayout)findViewById(R.id.linearLayoutHealthTipsContent);	
		
	    // Title and body each scroll inside their own view, so long text needs no outer scroll
	    // container.
	    contentTitle.setMovementMethod(new ScrollingMovementMethod());
	    contentContent.setMovementMethod(new ScrollingMovementMethod());
	    
	    contentTitle = (TextView)findViewById(R.id.textViewHealtTipsContentTitle);
	    contentContent = (TextView)findViewById(R.id.textViewHealtTipsContentContent);
	    
	    // Expects the data extra that SendHealthTitle sets to its raw reply.
	    String data = getIntent().getExtras().getString("data");
	    
	    // If parsing stops partway, values read before the failure are kept: a reply with a title
	    // but no description sets only getHealthTitle.
	    try {
	    	JSONObject jsonObject = new JSONObject(data);
	    	getHealthTitle = jsonObject.getString("title");
	    	getHealthContent = jsonObject.getString("description");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	    // setText runs outside the try, so a value that was never read arrives as null, which
	    // TextView shows as empty text.
	    contentTitle.setText(getHealthTitle);
		contentContent.setText(getHealthContent);
	
	    imageButtonLogoHealthTipsContent.setOnClickListener(new OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View v) {
	 				
	 				Intent goToHome = new Intent(HealthTipsContent.this, MainActivity.class);
	 				HealthTipsContent.this.startActivity(goToHome);
	 				HealthTipsContent.this.finish();
	 			}
	 		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	    // Paired with activityStop in onStop for analytics.
	    EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}

	@Override
	protected void onStop() {
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
	    super.onStop();
	}
}
