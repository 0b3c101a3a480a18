/*
 * Stand-in for Simple Facebook (not served by any registry here). Nobody can log in until a test
 * or the launcher gives it an account with signIn; login and getProfile then answer on the main
 * thread as the real library does.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {
    private static SimpleFacebookConfiguration configuration;
    private static Profile account;

    /** Gives the device a Facebook account that can log in; null takes it away. */
    public static void signIn(Profile profile) {
        account = profile;
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook();
    }

    public void login(final OnLoginListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (configuration == null || account == null) {
                    listener.onFail("No Facebook account to log in with");
                } else {
                    Session.setActiveSession(new Session());
                    listener.onLogin();
                }
            }
        });
    }

    public void getProfile(Profile.Properties properties, final OnProfileListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Session session = Session.getActiveSession();
                if (session == null || !session.isOpened() || account == null) {
                    listener.onFail("Not logged in");
                } else {
                    listener.onComplete(account);
                }
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
