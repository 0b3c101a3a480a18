/*
 * Stand-in for Google Play services' ConnectionResult. SIGN_IN_REQUIRED is resolved as the real
 * service does, by starting the account chooser for a result.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        activity.startActivityForResult(
                new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT"), requestCode);
    }
}
