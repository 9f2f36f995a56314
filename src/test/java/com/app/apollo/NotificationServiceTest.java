/*
 * Drives a push through the receiver-to-service path and checks the notification that
 * NotificationService posts. It covers the title and text of plain news, a picture when the image
 * URL loads, plain text when it does not, and the stored newscount. Each push reads back
 * notification id 0, the one the service posted last.
 */
package com.app.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	@Rule
	public StandIn standIn = new StandIn();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Google's push broadcast, handed by the receiver to the service that the host then runs. */
	private Notification push(String message, String imgUrl) throws InterruptedException {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
		if (imgUrl != null) {
			push.putExtra("img_Url", imgUrl);
		}
		app.sendBroadcast(push);
		// The broadcast is delivered on the main looper, so idling it runs the receiver and
		// records the startService call that is read next.
		shadowOf(app.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		// The service is built from the recorded intent and handleIntent is called directly;
		// settle then lets any AsyncTasks it queued finish.
		Robolectric.buildIntentService(NotificationService.class, started).create().handleIntent();
		StandIn.settle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(0);
	}

	@Test
	public void pushPostsTheNewsNotification() throws Exception {
		Notification notification = push("Clinic open on Sunday", null);
		assertEquals("Clinic open on Sunday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Latest News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void pictureNotificationShowsTheImageOrNone() throws Exception {
		Notification notification = push("New branch", "http://www.clinicapp.example/images/news1.png");
		assertEquals("New branch", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));

		// A picture URL that fails to load still yields a notification, with the message as plain
		// text and no picture extra.
		notification = push("No picture", "http://www.clinicapp.example/images/missing.png");
		assertEquals("No picture", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
	}

	@Test
	public void newsCountFollowsTheServer() throws Exception {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		push("One", null);
		assertEquals(2, settings.getInt("newscount", 0));

		// The server reports success only when its news total exceeds the posted count; with 5
		// stored that fails, and the stored 5 is expected to remain.
		settings.edit().putInt("newscount", 5).commit();
		push("Two", null);
		assertEquals(5, settings.getInt("newscount", 0));
	}
}
