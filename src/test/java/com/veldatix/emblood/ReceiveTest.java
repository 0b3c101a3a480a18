/*
 * Follows a blood request from the server to the screen. A donor is registered and a push is sent
 * at the stub server, and the returned message is broadcast as GCM would deliver it. The receiver
 * then starts GcmIntentService, which stores the message and posts a notification whose tap opens
 * NotificationDisplay. The second test covers the list and its adapter when there is no request to
 * show, including a recycled row whose message has gone.
 */
package com.veldatix.emblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatix.emblood.DTO.NotificationMessageDTO;
import com.veldatix.emblood.adapters.NotificationAdapter;
import com.veldatix.emblood.database.DataBaseHelper;
import com.veldatix.emblood.profile.NotificationDisplay;
import com.veldatix.emblood.share.ShareActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

	/**
	 * Application context for the database helper, broadcasts and system services.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		AppDriver.startServer();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aPushedRequestIsStoredNotifiedAndListedNewestFirst() throws Exception {
		// An email and GCM id built from nanoTime make each registration new, since the server
		// runs for the whole JVM; the id in the reply's user_data is the donor the push is sent
		// to.
		String donorId = new JSONObject(AppDriver.post("register", "name", "Donor", "email", System.nanoTime() + "@mail.example",
				"blood_group", "1", "gcm_reg_id", "gcm-donor" + System.nanoTime(), "user_id", ""))
				.getJSONObject("user_data").getString("id");
		// The server answers with the pushes it sent, and the first one's "gcm" string is the
		// message body as a device would receive it.
		String message = new JSONObject(AppDriver.post("push_gcm", "id", donorId, "name", "Donor",
				"searcher_name", "Ram", "searcher_mobile", "9811111111", "address", "House 5*B, Thamel", "searcher_amount", "2",
				"searcher_type", "A-", "second", "5", "minute", "4", "hour", "3", "day", "12", "month", "12", "year", "2026"))
				.getJSONArray("sent").getJSONObject(0).getString("gcm");
		// A copy with the searcher's name changed is stored first, so once the service stores the
		// pushed message the list holds two and their order can be checked.
		new DataBaseHelper(app).createNotification(message.replace("Name:Ram", "Name:Older"));

		// GCM delivers the message to the receiver, which hands it to the service
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm", message));
		// The receiver starts the service while the looper runs; peek leaves the intent queued so
		// the next line can take it.
		AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());
		// create() runs only onCreate, so the test calls onHandleIntent itself with the same
		// intent.
		Robolectric.buildService(GcmIntentService.class, work).create().get().onHandleIntent(work);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
		// The notification's PendingIntent keeps the intent it wraps, and opening that intent does
		// what a tap would.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		NotificationDisplay requests = AppDriver.open(NotificationDisplay.class, tap);

		ListView list = (ListView) requests.findViewById(R.id.listViewNotificationMessage);
		// Two rows: the pushed request and the older copy.
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Name:Ram", text(newest, R.id.textViewNotificationDisplaySearcherName));
		assertEquals("Mobile:9811111111", text(newest, R.id.ButtonNotificationDisplaySearcherMobile));
		assertEquals("Type:A-", text(newest, R.id.textViewNotificationDisplaySearcherBloodType));
		assertEquals("Amount:2", text(newest, R.id.textViewNotificationDisplaySearcherBloodAmount));
		// The hour, minute and second sent as 3, 4 and 5 show as "3:4:5", with the date on the
		// next line in year/month/day order.
		assertEquals("3:4:5\n2026/12/12", text(newest, R.id.textViewNotificationDisplaySearcherDate));
		// The address comes through whole, with its single asterisk and comma.
		assertEquals("Address:House 5*B, Thamel", text(newest, R.id.textViewNotificationDisplaySearcherAddress));
		assertEquals("Name:Older", text(list.getAdapter().getView(1, null, list), R.id.textViewNotificationDisplaySearcherName));

		newest.findViewById(R.id.ButtonNotificationDisplaySearcherMobile).performClick();
		// Tapping the mobile button places a call to that number straight away.
		Intent call = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9811111111", call.getDataString());

		newest.findViewById(R.id.buttonNotificationDisplayShare).performClick();
		ShareActivity share = AppDriver.next(ShareActivity.class);
		// ShareActivity is read through its decor view, since the helper takes a View.
		assertEquals("Blood Required", text(share.getWindow().getDecorView(), R.id.textViewShareTitle));
		assertEquals("Time : 3:4:5\n2026/12/12", text(share.getWindow().getDecorView(), R.id.textViewShareAmount));
	}

	@Test
	public void withNoRequestsTheListSaysSoEvenInARowThatShowedOne() {
		// With no stored request, the list's only row is a placeholder message.
		NotificationDisplay requests = AppDriver.open(NotificationDisplay.class, new Intent(app, NotificationDisplay.class));
		ListView list = (ListView) requests.findViewById(R.id.listViewNotificationMessage);
		assertEquals("Sorry no requests available",
				text(list.getAdapter().getView(0, null, list), R.id.textViewNotificationDisplayMessage));

		List<NotificationMessageDTO> messages = new ArrayList<NotificationMessageDTO>();
		messages.add(new NotificationMessageDTO());
		// The message is made of "Key:Value" fields joined by "**", here in an order of their own.
		messages.get(0).setNotificationMessage("Message:Urgent**Mobile:1**Name:A**Amount:1**Type:B-"
				+ "**Minute:1**Second:1**Month:1**Year:2026**Day:1**Hour:1**Address:Thamel");
		NotificationAdapter adapter = new NotificationAdapter(app, messages);
		// The row built here is passed back below as convertView, the way a ListView recycles
		// rows.
		View row = adapter.getView(0, null, list);
		// Emptying the list after the row was built leaves the adapter asked for a position it no
		// longer has.
		messages.clear();
		adapter.getView(0, row, list);
		// Binding the recycled row again with no message clears the name it showed before.
		assertEquals("", text(row, R.id.textViewNotificationDisplaySearcherName));
		row.findViewById(R.id.ButtonNotificationDisplaySearcherMobile).performClick();
		// The mobile button of that row then starts no call.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
