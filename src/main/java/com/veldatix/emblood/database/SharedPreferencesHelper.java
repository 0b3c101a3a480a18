package com.veldatix.emblood.database;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

	/**
	 * Every key in this helper is kept in the one private preferences file with this name.
	 */
	private static String PREFS_NAME = "emblood";

	/**
	 * To read the values which are stored in the shared references of the
	 * application.
	 * 
	 * @param context
	 *            context object
	 * @param prefsName
	 *            flag name
	 * @param defaultValue
	 *            default value
	 * @return value it returns the value for the perticular 'prefsName'.
	 */

	public static String getSharedPreferences(Context context, String prefsName,
			String defaultValue) {
		// When the key is missing, defaultValue is returned as given.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(prefsName, defaultValue);
	}

	/**
	 * To write the values which are stored in the shared references of the
	 * application.
	 * 
	 * @param context
	 *            context object
	 * @param prefsName
	 *            flag name
	 * @param value
	 *            flag value.
	 * @return flag it returns true or false.
	 */

	public static boolean setSharedPreferences(Context context,
			String prefsName, String value) {
		boolean flag = false;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(prefsName, value);
			// commit() writes synchronously and returns whether it succeeded.
			flag = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
}
