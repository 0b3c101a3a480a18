package com.veldatix.emblood.register;

import android.os.Bundle;

/**
 * Registration step one for a new Google+ user, prefilled from the Google+ account; the user id
 * the login gave is passed on.
 */
public class GooglePlus_register extends Register {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// Set after super.onCreate. Register.onClick reads user_type and user_id only when Next is
		// tapped.
		user_type = "gplus";
		user_id = b.getString("user_id");
		editTextName.setText(b.getString("userName"));
		editTextEmail.setText(b.getString("userEmail"));
	}
}
