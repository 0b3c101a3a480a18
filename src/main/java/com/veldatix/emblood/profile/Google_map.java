package com.veldatix.emblood.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.veldatix.emblood.util.GPS_Tracker;

/**
 * "Where am I": opens the map link of the current GPS position, the way the emergency list's
 * Locate button does, then closes.
 */
public class Google_map extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GPS_Tracker gps = new GPS_Tracker(this);
		// This is true whenever a provider is on, even without a fix; the link then points at
		// 0.0,0.0.
		if (gps.canGetLocation()) {
			String location = "http://maps.google.com/?q=" + gps.getLatitude() + ","
					+ gps.getLongitude();
			Log.d("LOCATION", location);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
		} else {
			Toast.makeText(this, "Sorry, your location is not available. Please turn on GPS.",
					Toast.LENGTH_LONG).show();
		}
		// It finishes in both branches, so this activity never stays on screen.
		finish();
	}
}
