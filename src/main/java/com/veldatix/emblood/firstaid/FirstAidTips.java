/*
 * Shows one first-aid tip. It takes the JSON object FirstAid passes under the jsono extra, reads
 * its title and description, and puts them into two text views in the app font. The logo button
 * returns to MainActivity and finishes this screen.
 */
package com.veldatix.emblood.firstaid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstAidTips extends Activity {
	
	ScrollView scroll;
	TextView textViewFirstAidTitle;
	TextView textViewFirstAidContent;
	LinearLayout linearLayout;
    ImageButton imageButtonLogoFirstAidTips;
	
	Typeface tf;
	
	String title;
	String content;
	String getData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.tips_firstaid);
		
		tf = Typeface.createFromAsset(getAssets(), "font/Dosis-Medium.ttf");
		
		textViewFirstAidContent = (TextView)findViewById(R.id.textViewTipsFirstAidContent);
		textViewFirstAidTitle = (TextView)findViewById(R.id.textViewTipsFirstAidTitle);
		
		textViewFirstAidContent.setTypeface(tf);
		textViewFirstAidTitle.setTypeface(tf);
		
		linearLayout = (LinearLayout)findViewById(R.id.linearLayoutBottomTipsFirstAid);
		imageButtonLogoFirstAidTips = (ImageButton)findViewById(R.id.imageViewLogoTipsFirstAid);
		
		// Lets long tip text scroll inside the view itself.
		textViewFirstAidContent.setMovementMethod(new ScrollingMovementMethod());
		
		 // Expects the extras to carry jsono, which FirstAid sets from a success reply before
		 // starting this screen.
		 Bundle b = getIntent().getExtras();  
		 getData = b.getString("jsono");  
		
		 // Both setText calls come after both lookups, so if title or description is missing
		 // neither view changes and the layout text stays.
		 try {
			JSONObject jobjFirstAid = new JSONObject(getData);
			title = jobjFirstAid.getString("title");
			content = jobjFirstAid.getString("description");
			
			Log.d("Content", content);
			
			textViewFirstAidTitle.setText(title);
			textViewFirstAidContent.setText(content);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		imageButtonLogoFirstAidTips.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent goToHome = new Intent(FirstAidTips.this, MainActivity.class);
				FirstAidTips.this.startActivity(goToHome);
				FirstAidTips.this.finish();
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
