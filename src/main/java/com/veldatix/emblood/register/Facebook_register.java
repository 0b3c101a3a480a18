package com.veldatix.emblood.register;

import android.os.Bundle;

/**
 * Registration step one for a new Facebook user, prefilled from the Facebook profile; the user id
 * the login gave is passed on.
 */
public class Facebook_register extends Register {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the user_id, firstName and userEmail extras that the Facebook login passes.
		Bundle b = getIntent().getExtras();
		// Register_continue tests for "fb" to fetch the Facebook picture.
		user_type = "fb";
		user_id = b.getString("user_id");
		editTextName.setText(b.getString("firstName"));
		editTextEmail.setText(b.getString("userEmail"));
	}
}
