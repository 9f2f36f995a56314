/*
 * Opens ServiceDetailActivity with a servicename extra and checks the text the server's detail
 * answer puts on screen. It also checks the browser intent that Read More starts, the reverse
 * slide when the screen is left by Back or by Up, and the error toast for a name the server does
 * not know.
 */
package com.app.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceDetailActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	private ServiceDetailActivity open(String servicename) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class)
				.putExtra("servicename", servicename);
		ServiceDetailActivity activity = Robolectric.buildActivity(ServiceDetailActivity.class, intent)
				.setup().get();
		// Waits for ServiceDetailTask to fetch the detail and for onPostExecute to fill the view
		// or raise the error.
		StandIn.settle();
		return activity;
	}

	@Test
	public void showsTheServiceAndReadMoreOpensItsPage() throws Exception {
		ServiceDetailActivity activity = open("Root Canal");
		assertEquals("Root Canal", activity.getTitle().toString());
		assertEquals("Root Canal", ((TextView) activity.findViewById(R.id.service_name)).getText().toString());
		assertEquals("Root canal treatment removes the infected pulp and seals the tooth, in one or two sittings.",
				((TextView) activity.findViewById(R.id.service_detail)).getText().toString());

		activity.findViewById(R.id.btnReadMore).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.brightsmile.example/medicalService_rootCanal.html", web.getDataString());
	}

	@Test
	public void backAndUpFinishWithTheReverseSlide() throws Exception {
		ServiceDetailActivity activity = open("Root Canal");
		activity.onBackPressed();
		assertReverseSlide(activity);

		activity = open("Dentures");
		// clickMenuItem reports whether the activity's menu handling consumed android.R.id.home,
		// so this also checks that Up is handled.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertReverseSlide(activity);
	}

	private static void assertReverseSlide(ServiceDetailActivity activity) {
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		// The enter and exit ids are those of the last overridePendingTransition call made while
		// finishing.
		assertEquals(R.anim.slide_in_left, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.slide_out_right, shadow.getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void unknownServiceShowsTheLoadingError() throws Exception {
		// The server answers success 0 for a name absent from its services, so ServiceDetailTask
		// returns null and calls showFetchingError.
		open("Tooth Painting");
		assertEquals("Loading Error", ShadowToast.getTextOfLatestToast());
	}
}
