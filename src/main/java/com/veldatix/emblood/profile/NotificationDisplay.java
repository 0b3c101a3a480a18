/*
 * Shows the stored notification messages in a list, last stored at the top, with a logo button
 * that returns to MainActivity. onCreate reads the strings from DataBaseHelper, wraps each in a
 * NotificationMessageDTO and hands the list to NotificationAdapter.
 */
package com.veldatix.emblood.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.veldatix.emblood.DTO.NotificationMessageDTO;
import com.veldatix.emblood.MainActivity;
import com.veldatix.emblood.R;
import com.veldatix.emblood.adapters.NotificationAdapter;
import com.veldatix.emblood.database.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationDisplay extends Activity{
	ListView list;
	/**
	 * Replaced by the database result in onCreate; the reversed DTO copy in messagesList is what
	 * the adapter shows.
	 */
	List<String> msgsList = new ArrayList<String>();
	List<NotificationMessageDTO> messagesList = new ArrayList<NotificationMessageDTO>();
	DataBaseHelper db;
	ImageButton imageButtonLogoNotificationDisplay;
	private Context context = this;
	Typeface tf;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.msgs_list);
		list=(ListView)findViewById(R.id.listViewNotificationMessage);
		imageButtonLogoNotificationDisplay = (ImageButton) findViewById(R.id.imageViewLogoMsgList);
		
		 db = new DataBaseHelper(this);
		
	     // Reading all notifications
		 	msgsList = db.getNotifications();
	        //Reverse message list for getting latest notification first
	        for(int i=msgsList.size()-1;i>=0;i--){
	        	String msg = msgsList.get(i);
	        	Log.d("MESSAGE NOTIFICATION DISPLAY", msg);
	        	NotificationMessageDTO mesDTO = new NotificationMessageDTO();
	        	mesDTO.setNotificationMessage(msg);
	        	messagesList.add(mesDTO);
	        }
	     Log.d("MESSAGELIST DTO", messagesList.toString());
	        // The adapter is set once, in onCreate, so messages stored later show only when the
	        // screen is opened again.
	        list.setAdapter(new NotificationAdapter(this, messagesList));
	        
	        
	        
	        // Going home finishes this screen so it is not left beneath MainActivity.
	        imageButtonLogoNotificationDisplay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent goToHome = new Intent(NotificationDisplay.this, MainActivity.class);
					startActivity(goToHome);
					NotificationDisplay.this.finish();
				}
			});
	        
	}
	@Override
	protected void onStart() {
	    super.onStart();
	    // Tracking starts here and is stopped in onStop before super.onStop.
	    EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	  }

	  @Override
	  protected void onStop() {
	    EasyTracker.getInstance(getApplicationContext()).activityStop(this);
	    super.onStop();
	  }
	
}
