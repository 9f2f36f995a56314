/*
 * Calls UserFunctions against the StandIn rule's server. The two form submissions must land in the
 * received file exactly as posted, the directory calls must return the rows the server serves, and
 * a call with no server must return null.
 */
package com.app.apollo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.app.apollo.StandIn;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserFunctionsTest {
	@Rule
	public StandIn standIn = new StandIn();

	private final UserFunctions userFunctions = new UserFunctions();

	@Test
	public void appointmentAndQuestionReachTheServer() throws Exception {
		// Patients' details go over TLS alone: with no plain-HTTP route left, they still arrive.
		System.clearProperty("http.proxyHost");
		// Success 1 comes only from the server's MakeApp or AskExpert branch, which also appends
		// the decoded form to the received file.
		assertEquals(1, userFunctions.makeApp(null, "Ravi K", "Male", "34", "98400 12345",
				"ravi@mail.example", "2026-12-20", "10:30", "Chennai", "Adyar", "Tooth ache & swelling")
				.getInt("success"));
		assertEquals(1, userFunctions.askAnExpert(null, "Meena", "98400 54321",
				"meena@mail.example", "Is whitening safe?", "yes").getInt("success"));

		// The server writes each form as a LinkedHashMap's toString, one line per request, so this
		// text pins both the field names and their order; the & and the spaces survive the URL
		// encoding round trip.
		assertEquals(
				"{tag=MakeApp, name=Ravi K, gender=Male, age=34, phone=98400 12345, email=ravi@mail.example,"
						+ " appdate=2026-12-20, apptime=10:30, city=Chennai, branch=Adyar,"
						+ " complaint=Tooth ache & swelling}\n"
						+ "{tag=AskExpert, name=Meena, phone=98400 54321, email=meena@mail.example,"
						+ " query=Is whitening safe?, dontshare=yes}\n",
				new String(Files.readAllBytes(standIn.received), "UTF-8"));
	}

	@Test
	public void clinicDirectoryComesFromTheServer() throws Exception {
		JSONObject cities = userFunctions.getCityArray();
		assertEquals(2, cities.getJSONArray("cityarray").length());
		assertEquals("Hyderabad", cities.getJSONArray("cityarray").getJSONObject(1).getString("city"));

		JSONObject clinics = userFunctions.getClinicList("Chennai");
		assertEquals(2, clinics.getJSONArray("clinicarray").length());
		JSONObject adyar = clinics.getJSONArray("clinicarray").getJSONObject(1);
		assertEquals("Adyar", adyar.getString("area"));
		assertEquals("044-24401234", adyar.getString("phone"));
		assertEquals("80.2565", adyar.getString("longitude"));

		// Index 2 is the third branch; the server builds branches from every clinic row in file
		// order, as city then area.
		JSONObject branches = userFunctions.getBranches().getJSONArray("brancharray").getJSONObject(2);
		assertEquals("Hyderabad", branches.getString("city"));
		assertEquals("Banjara Hills", branches.getString("area"));
	}

	@Test
	public void aCallWithNoServerReturnsNull() {
		// With the servers stopped the connection fails, JSONParser returns null, and getCityArray
		// is expected to pass that null back.
		standIn.after();
		assertNull(userFunctions.getCityArray());
	}
}
