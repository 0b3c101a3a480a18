/*
 * Keeps one static Context field that any code can set or read.
 */
package com.veldatix.emblood.login;

import android.content.Context;

public class SharedObjects {
	
	public static Context context;

}
