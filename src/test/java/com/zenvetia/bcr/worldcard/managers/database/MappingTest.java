/*
 * Runs one sequence of Mapping's static calls against the database through Robolectric's context.
 * Two rows are inserted for one card and account, then looked up, updated and deleted, and each
 * step relies on the rows left by the steps before it.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card-to-contact mapping kept in the database. */
@RunWith(RobolectricTestRunner.class)
public class MappingTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void mappingRowsAreWrittenFoundAndDeleted() {
		assertTrue(Mapping.insertMappingTable("card1", "raw1", "google1", "me@example.com", context));
		assertTrue(Mapping.insertMappingTable("card1", "raw2", "", "me@example.com", context));

		assertArrayEquals(new String[] {"raw1", "raw2"}, Mapping.queryRawId("card1", "me@example.com", context));
		// An account with no rows yields a one-element array holding an empty string, not an empty
		// array.
		assertArrayEquals(new String[] {""}, Mapping.queryRawId("card1", "other@example.com", context));
		assertEquals("card1", Mapping.queryCardId("raw1", "google1", context));
		// an unknown Google id falls back to the raw id alone
		assertEquals("card1", Mapping.queryCardId("raw2", "google9", context));
		assertEquals("google1", Mapping.queryTargetGoogleId("card1", "raw1", context));

		assertTrue(Mapping.updateTargetGoogleId("card1", "raw2", "google2", context));
		assertEquals("google2", Mapping.queryTargetGoogleId("card1", "raw2", context));

		assertTrue(Mapping.deleteRawId("raw1", context));
		// A removed raw ID yields an empty string rather than null.
		assertEquals("", Mapping.queryCardId("raw1", "", context));
	}
}
