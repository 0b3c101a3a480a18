package com.veldatix.emblood;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.veldatix.emblood.database.DataBaseHelper;
import com.veldatix.emblood.profile.NotificationDisplay;

/**
 * Handles GCM intents handed over by GcmBroadcastReceiver, saves each posted message in the
 * database and shows it as one notification.
 */
public class GcmIntentService extends IntentService {
	/**
	 * Every notification uses this id, so a new message replaces the one still showing.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	DataBaseHelper db;
	static final String TAG = "GCMDemo";

	public GcmIntentService() {
		super("GcmIntentService");
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		// Created for each intent before the type checks, because sendNotification writes through
		// db on every branch.
		db = new DataBaseHelper(this);
		// If the Bundle is empty, no notification is sent, but the wake lock is still released
		// below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// This loop represents the service doing some work.
				for (int i = 0; i < 2; i++) {
					// The loop runs twice, about four seconds in all, even though the log says
					// "/5".
					Log.i(TAG, "Working... " + (i + 1) + "/5 @ "
							+ SystemClock.elapsedRealtime());
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				Log.i(TAG, "Received: " + extras.toString());
				// Reads the "gcm" extra; if it is missing, message is null and Log.d throws, so no
				// notification is shown and the wake lock is not released.
				String message = extras.getString("gcm");
				Log.d("YO HO HAI MESSAGE", message);

				sendNotification(message);

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	// This is just one simple example of what you might choose to do with
	// a GCM message.
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void sendNotification(String msg) {
		Log.d("NOTIFICATION ESTO AYO ", msg);
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Saves the message before the notification is built, so it is stored even if posting
		// fails.
		db.createNotification(msg);
		Log.d("Message", msg);
		Intent gcmDisplayIntent = new Intent(this, NotificationDisplay.class);
		gcmDisplayIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(gcmDisplayIntent);

		// Request code 0 and flags 0 reuse any matching PendingIntent, which is fine here because
		// the intent carries no extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				gcmDisplayIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_email)
				.setContentTitle("EmBlood")
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg).setAutoCancel(true)
				.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
				.setWhen(System.currentTimeMillis()).setTicker("Urgent");
		Uri notificationsound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(notificationsound);
		mBuilder.setPriority(Notification.PRIORITY_MAX);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
