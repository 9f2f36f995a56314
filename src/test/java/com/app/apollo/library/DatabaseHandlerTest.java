/*
 * Checks DatabaseHandler's clinic and branch tables through its public calls alone, on the
 * application context that Robolectric supplies.
 */
package com.app.apollo.library;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	@Test
	public void storesClinicsAndBranchesByCity() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.addClinicList("1", "Chennai", "Tambaram", "a", "1", "12.9", "80.1");
		db.addClinicList("2", "Chennai", "Adyar", "b", "2", "13.0", "80.2");
		db.addClinicList("3", "Hyderabad", "Ameerpet", "c", "3", "17.4", "78.4");
		db.addBranchList("Chennai", "Tambaram");
		db.addBranchList("Chennai", "Adyar");
		db.addBranchList("Hyderabad", "Ameerpet");

		// Adyar was added second yet comes first, so city clinics are expected to be ordered by
		// area.
		assertEquals("Adyar", db.getCityClinics("Chennai").get(0).get("area"));
		assertEquals("b", db.getCityClinics("Chennai").get(0).get("address"));
		assertEquals(2, db.getCityClinics("Chennai").size());
		// A branch list is expected to start with a fixed prompt entry, followed by the city's
		// areas in sorted order.
		assertEquals(Arrays.asList("Select a Branch", "Adyar", "Tambaram"), db.getBranchList("Chennai"));

		// Emptying the clinic list should leave the branch table alone, so Chennai still gives the
		// prompt plus two areas.
		db.emptyClinicList();
		assertEquals(0, db.getCityClinics("Chennai").size());
		assertEquals(3, db.getBranchList("Chennai").size());
		db.addClinicList("4", "Chennai", "Adyar", "d", "4", "13.0", "80.2");
		// resetTables is expected to clear both tables, leaving only the prompt entry.
		db.resetTables();
		assertEquals(0, db.getCityClinics("Chennai").size());
		assertEquals(Arrays.asList("Select a Branch"), db.getBranchList("Chennai"));
	}
}
