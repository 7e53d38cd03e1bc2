/*
 * Robolectric test of uploading cards to Salesforce. Before the test runs, the OAuth screen is
 * signed in by typing an account and pressing button1. The test calls the resource and picklist
 * tasks' doInBackground directly, so their results are ready when asserted. It then uploads a
 * contact card and a lead card through HandleRecordUpdate, finds each record id in the card's
 * mReserved1, and reads the stored records from salesforce_server.json in the app's files folder.
 * Updating both cards must change those same records, not add new ones.
 */
package com.zenvetia.ppsalesforcesupport;

import static com.zenvetia.bcr.worldcard.TestCards.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.exchange.Salesforce_IO;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.ppsalesforcesupport.model.descriptionItem;
import com.zenvetia.ppsalesforcesupport.model.picklistItemClass;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Cards uploaded to Salesforce as a Contact and as a Lead, then updated (job 18), with the record
 * types and picklists read from the describe calls (job 19); answered by the REST server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesforceUploadTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Main-looper handler given to the two tasks.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Before
	public void signIn() {
		SalesForceOAuthActivity activity = Robolectric.buildActivity(SalesForceOAuthActivity.class).setup().get();
		((EditText) activity.findViewById(android.R.id.edit)).setText("jane@example.com");
		activity.findViewById(android.R.id.button1).performClick();
		// The typed account name is stored and read back through the static getter.
		assertEquals("jane@example.com", SalesForceOAuthActivity.getAccountName(context));
	}

	/** A card as the editor fills it: name with suffix, company, e-mail, record type. */
	private static CardModel card(String id, String recordType, String first, String last, String company) {
		CardModel card = TestCards.card(id, first, last, company, 100);
		// The first field of group 0 gets "Dr" in slot 4, the name suffix that the update later
		// matches to a Salutation picklist value.
		card.mNormalizedFields.get(0).get(0).mData[4] = "Dr";
		card.mNormalizedFields.get(2).add(field(7, 701, first.toLowerCase() + "@example.com"));
		// Group 20 holds the record type, "Contacts" or "Leads", which picks the Salesforce object
		// the card becomes.
		card.mNormalizedFields.get(20).add(field(19, 0, recordType));
		return card;
	}

	private JSONObject records(String type) throws Exception {
		// The records are kept in this file, keyed by sObject type and then by record id.
		File store = new File(context.getFilesDir(), "salesforce_server.json");
		return new JSONObject(new String(Files.readAllBytes(store.toPath()), "UTF-8"))
				.getJSONObject("sobjects").getJSONObject(type);
	}

	private static List<String> values(descriptionItem item) {
		List<String> values = new ArrayList<String>();
		for (picklistItemClass value : item.picklistValues) values.add(value.value);
		return values;
	}

	@Test
	public void cardsGoUpAsContactAndLeadAndAreUpdated() throws Exception {
		// Called directly rather than executed, so the resource list is filled before the next
		// line reads it.
		assertEquals("", new SalesForceOAuthActivity.GetResourcesAsyncTask(context, handler, 1, 2, 3).doInBackground());
		assertEquals(Arrays.asList("Account", "Contacts", "Leads"), SalesForceOAuthActivity.getAvailableResourcesList());
		assertEquals("", new SalesForceOAuthActivity.GetPickupListAsyncTask(context, handler, 1, 2, 3).doInBackground());
		// The picklist task must set all five list flags.
		assertTrue(SalesForceOAuthActivity.getSalutationListStatus() && SalesForceOAuthActivity.getLeadStatusListStatus()
				&& SalesForceOAuthActivity.getLeadSourceListStatus() && SalesForceOAuthActivity.getLeadIndustryListStatus()
				&& SalesForceOAuthActivity.getLeadRatingListStatus());
		assertEquals(Arrays.asList("Mr.", "Ms.", "Mrs.", "Dr.", "Prof."), values(SalesForceOAuthActivity.mContactPickList.get("Salutation")));
		assertEquals(Arrays.asList("Hot", "Warm", "Cold"), values(SalesForceOAuthActivity.mLeadPickList.get("Rating")));
		// The first Status value is the one marked default.
		picklistItemClass open = SalesForceOAuthActivity.mLeadPickList.get("Status").picklistValues.get(0);
		assertEquals("Open - Not Contacted", open.value);
		assertTrue(open.defaultValue);

		CardModel contact = card("card000001", "Contacts", "Alice", "Brown", "Beta Inc");
		// true for a card with no record yet; the update calls below pass false.
		Salesforce_IO.HandleRecordUpdate(context, contact, true, false, null);
		CardModel lead = card("card000002", "Leads", "Bob", "Green", "Gamma Ltd");
		// A lead also sets a status in group 16 and a rating in group 19, both taken from the
		// picklists read above.
		lead.mNormalizedFields.get(16).add(field(15, 0, "Working - Contacted"));
		lead.mNormalizedFields.get(19).add(field(18, 0, "Hot"));
		Salesforce_IO.HandleRecordUpdate(context, lead, true, false, null);

		// The new Salesforce record id is written back to the card's mReserved1.
		String contactId = DBManager.mCard.queryCompletedCard(context, "card000001").mReserved1;
		String leadId = DBManager.mCard.queryCompletedCard(context, "card000002").mReserved1;
		// 003 and 00Q are Salesforce's key prefixes for Contact and Lead; the id doubles as the
		// failure message.
		assertTrue(contactId, contactId.startsWith("003"));
		assertTrue(leadId, leadId.startsWith("00Q"));
		assertTrue(DBManager.mCard.queryCardExist("card000001", 200));

		JSONObject c = records("Contact").getJSONObject(contactId);
		assertEquals("Brown", c.getString("LastName"));
		assertEquals("alice@example.com", c.getString("Email"));
		// Uploading the contact also created an Account named after the company and linked it
		// through AccountId.
		assertEquals("Beta Inc", records("Account").getJSONObject(c.getString("AccountId")).getString("Name"));
		JSONObject l = records("Lead").getJSONObject(leadId);
		assertEquals("Gamma Ltd", l.getString("Company"));
		assertEquals("Working - Contacted", l.getString("Status"));
		assertEquals("Hot", l.getString("Rating"));

		// Reloaded from the store so the card carries the mReserved1 written by the upload.
		contact = DBManager.mCard.queryCompletedCard(context, "card000001");
		// Group 3, slot 6 holds the title.
		contact.mNormalizedFields.get(3).get(0).mData[6] = "Director";
		Salesforce_IO.HandleRecordUpdate(context, contact, false, false, null);
		lead = DBManager.mCard.queryCompletedCard(context, "card000002");
		lead.mNormalizedFields.get(19).get(0).mValue = "Cold";
		Salesforce_IO.HandleRecordUpdate(context, lead, false, false, null);

		assertEquals(contactId, DBManager.mCard.queryCompletedCard(context, "card000001").mReserved1);
		// Still one Contact: the update changed the record instead of adding one.
		assertEquals(1, records("Contact").length());
		assertEquals("Director", records("Contact").getJSONObject(contactId).getString("Title"));
		// the suffix "Dr" is matched to the Salutation picklist on update
		assertEquals("Dr.", records("Contact").getJSONObject(contactId).getString("Salutation"));
		assertEquals(1, records("Lead").length());
		assertEquals("Cold", records("Lead").getJSONObject(leadId).getString("Rating"));
		assertNotEquals(contactId, leadId);
	}
}
