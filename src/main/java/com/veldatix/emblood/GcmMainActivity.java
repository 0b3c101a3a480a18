package com.veldatix.emblood;

import android.app.Activity;

/**
 * Base activity of the screens that register with GCM; regid holds the registration id they read
 * and write.
 */
public class GcmMainActivity extends Activity {
	// Stays empty until GCM gives an id.
	protected String regid = "";
}
