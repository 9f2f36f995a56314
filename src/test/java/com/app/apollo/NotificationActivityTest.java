/*
 * Robolectric tests of the news screen against the StandIn rule's server. With the server running,
 * the list shows the served news, a picture appears only where one loads, and the loading dialog
 * ends dismissed. With the server stopped, the dialog is still dismissed and no adapter is set.
 */
package com.app.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void listsTheNewsWithTheirPictures() throws Exception {
		NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		// Setup only queues the AsyncTasks; settle runs them and delivers their results, and
		// without it the list would still be empty.
		StandIn.settle();
		ListView list = (ListView) activity.findViewById(R.id.news_list);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals("New branch open at Anna Nagar from Monday",
				((TextView) first.findViewById(R.id.news_content)).getText().toString());
		assertNotNull(((ImageView) first.findViewById(R.id.news_img)).getDrawable());
		View second = list.getChildAt(1);
		assertEquals("Free dental check-up camp this Sunday",
				((TextView) second.findViewById(R.id.news_content)).getText().toString());
		// A null drawable means the row had no URL or its download gave no bitmap; setViewImage
		// clears the view first in both cases.
		assertNull(((ImageView) second.findViewById(R.id.news_img)).getDrawable());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noServerLeavesTheListEmpty() throws Exception {
		// Stopping the servers before the activity is built makes its request fail.
		standIn.after();
		NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		StandIn.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(((ListView) activity.findViewById(R.id.news_list)).getAdapter());
	}
}
