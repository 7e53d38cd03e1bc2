/*
 * Robolectric tests of ContactsSync against a ContactsServer running on loopback. Before each test
 * the static ContactsSync.FEEDS_URL is pointed at that server and a service is made with a token.
 * After each test the server stops and the saved URL is put back. Each test writes through
 * ContactsSync and reads the result back with queryContact or the sync-table queries. Together
 * they cover a contact with a photo, phone types, feed paging, update and delete with the change
 * feed, and groups with membership.
 */
package com.google.api.services.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.api.services.model.PPContactEntry;
import com.google.api.services.model.SyncEntry;
import com.google.gdata.client.Service;
import com.google.gdata.client.contacts.ContactsServer;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactGroupEntry;
import com.google.gdata.data.extensions.ExtendedProperty;
import com.google.gdata.data.extensions.FullName;
import com.google.gdata.data.extensions.Name;
import com.google.gdata.util.ResourceNotFoundException;
import com.zenvetia.bcr.worldcard.managers.database.Mapping;
import com.zenvetia.bcr.worldcard.managers.database.Sync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

/** ContactsSync against the stand-in Google Contacts server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
	/**
	 * Fixed bytes uploaded as a contact photo and compared byte for byte when downloaded.
	 */
	private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Saved so stop can restore the static field, which all tests share.
	 */
	private final String googleFeeds = ContactsSync.FEEDS_URL;
	private ContactsServer server;
	private ContactsService service;

	@Before
	public void start() throws Exception {
		server = new ContactsServer();
		// Set before the service is made, so each ContactsSync call in the test goes to this
		// server.
		ContactsSync.FEEDS_URL = server.getFeedsUrl();
		service = new ContactsSync().setAuthToken("token", 10000);
	}

	@After
	public void stop() {
		server.stop();
		// Putting the static URL back keeps this class's server from leaking into other tests.
		ContactsSync.FEEDS_URL = googleFeeds;
	}

	/** A card's fields as a contact: Anna Smith of Acme. */
	private static ContactInfo card() {
		// A new object on each call, so a test can change its copy without touching the others.
		ContactInfo info = new ContactInfo();
		ContactNameInfo name = new ContactNameInfo();
		name.mFirst = "Anna";
		name.mLast = "Smith";
		name.mIsMain = true;
		info.addNameFields(name);
		ContactPhoneInfo mobile = new ContactPhoneInfo();
		mobile.mValue = "+1 555 0100";
		// The type codes are only checked for coming back unchanged after a round trip.
		mobile.mType = 603;
		mobile.mIsMain = true;
		info.addPhoneFields(mobile);
		ContactPhoneInfo fax = new ContactPhoneInfo();
		fax.mValue = "+1 555 0199";
		fax.mType = 607;
		info.addPhoneFields(fax);
		ContactEmailInfo email = new ContactEmailInfo();
		email.mValue = "anna@acme.example";
		email.mType = 701;
		info.addEmailFields(email);
		ContactAddressInfo address = new ContactAddressInfo();
		address.mStreet = "1 Main St";
		address.mCity = "Springfield";
		address.mPostCode = "12345";
		address.mCountryName = "United States";
		address.mType = 301;
		info.addAddressFields(address);
		ContactOrganizationInfo org = new ContactOrganizationInfo();
		org.mCompany = "Acme";
		org.mDepartment = "Sales";
		org.mJobTitle = "Manager";
		org.mIsMain = true;
		info.addOrganizationFields(org);
		// The image ID that queryContact should return through getImageID.
		info.parserImageInfo("card1-front");
		return info;
	}

	/**
	 * Downloads the contact's photo through the service: reads the response until read returns 0
	 * or less, then ends the request.
	 */
	private byte[] photoOf(ContactEntry entry) throws Exception {
		Service.GDataRequest request = service.createLinkQueryRequest(entry.getContactPhotoLink());
		request.execute();
		InputStream in = request.getResponseStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		request.end();
		return out.toByteArray();
	}

	@Test
	public void cardIsCreatedAsContactWithPhoto() throws Exception {
		// createContact fills this entry's mGoogleID, which the checks below compare with the
		// created contact's self link.
		SyncEntry syncEntry = Sync.querySyncContact("card1");
		ContactInfo info = card();
		info.mLogo = PHOTO;

		PPContactEntry created = ContactsSync.createContact(context, syncEntry, service, info);
		assertTrue(created.mIsSuccessContact);
		assertFalse(created.mIsEmpty);
		// 0 is the photo result that a successful upload gives here.
		assertEquals(0, created.mIsSuccessPhoto);
		assertEquals(created.mContactEntry.getSelfLink().getHref(), syncEntry.mGoogleID);
		assertTrue(Mapping.insertMappingTable("card1", "", syncEntry.mGoogleID, "me@example.com", context));
		// After the mapping row is written, a new query for card1 must return the same Google ID.
		assertEquals(syncEntry.mGoogleID, Sync.querySyncContact("card1").mGoogleID);

		ContactInfo back = ContactsSync.queryContact(service, syncEntry.mGoogleID);
		// First and last name come back joined as one full name.
		assertEquals("Anna Smith", back.getNameFields().get(0).getFullName(0));
		// Both phones come back in the order they were added, each with its type.
		assertEquals(2, back.getPhoneFields().size());
		assertEquals("+1 555 0100", back.getPhoneFields().get(0).mValue);
		assertEquals(603, back.getPhoneFields().get(0).mType);
		assertEquals(607, back.getPhoneFields().get(1).mType);
		assertEquals("anna@acme.example", back.getEmailFields().get(0).mValue);
		assertEquals(701, back.getEmailFields().get(0).mType);
		ContactAddressInfo address = back.getAddressFields().get(0);
		// The fields are joined with | so one assert checks them all.
		assertEquals("1 Main St|Springfield|12345|United States|301", address.mStreet + "|" + address.mCity
				+ "|" + address.mPostCode + "|" + address.mCountryName + "|" + address.mType);
		ContactOrganizationInfo org = back.getContactOrganizationInfo().get(0);
		assertEquals("Acme|Sales|Manager", org.mCompany + "|" + org.mDepartment + "|" + org.mJobTitle);
		assertEquals("card1-front", back.getImageID());
		assertTrue(back.getPhotoETag().length() > 0);
		assertArrayEquals(PHOTO, photoOf(created.mContactEntry));
	}

	@Test
	public void companyMainPhoneKeepsItsType() throws Exception {
		ContactInfo info = card();
		ContactPhoneInfo main = new ContactPhoneInfo();
		main.mValue = "+1 555 0150";
		main.mType = 604;
		info.addPhoneFields(main);

		PPContactEntry created = ContactsSync.createContact(context, new SyncEntry(), service, info);
		ContactInfo back = ContactsSync.queryContact(service, created.mContactEntry.getSelfLink().getHref());
		// card() already adds two phones, so the added main phone is at index 2.
		assertEquals("+1 555 0150", back.getPhoneFields().get(2).mValue);
		assertEquals(604, back.getPhoneFields().get(2).mType);
	}

	@Test
	public void contactsFeedIsReadPageByPage() throws Exception {
		// Five more than one page holds, so all results appear only if the feed is read past the
		// first page.
		int total = ContactsSync.MAX_RESULT + 5;
		for (int i = 0; i < total; i++) {
			ContactEntry entry = new ContactEntry();
			Name name = new Name();
			name.setFullName(new FullName("Person " + i, null));
			entry.setName(name);
			ExtendedProperty image = new ExtendedProperty();
			// The property name that queryAllContactsSyncTable reads into mImageInfo, checked
			// below for the first and last entries.
			image.setName("CardImageID[ciid]");
			image.setValue("image" + i);
			entry.addExtendedProperty(image);
			server.addContact(entry);
		}

		ArrayList<ContactSyncInfo> list = ContactsSync.queryAllContactsSyncTable(service);
		assertEquals(total, list.size());
		HashSet<String> ids = new HashSet<String>();
		for (ContactSyncInfo info : list) {
			ids.add(info.mContactID);
			assertFalse(info.mIsDelete);
			assertTrue(info.mContactETag.length() > 0);
		}
		// No contact is counted twice across the page boundary.
		assertEquals(total, ids.size());
		assertEquals("image0", list.get(0).mImageInfo);
		assertEquals("image" + (total - 1), list.get(total - 1).mImageInfo);
	}

	@Test
	public void contactIsUpdatedAndDeleted() throws Exception {
		PPContactEntry created = ContactsSync.createContact(context, new SyncEntry(), service, card());
		String id = created.mContactEntry.getSelfLink().getHref();
		// The time of creation, used below as the starting point of the change query so the update
		// and delete fall after it.
		DateTime before = created.mContactEntry.getEdited();

		ContactInfo changed = card();
		changed.setContactID(id);
		changed.getPhoneFields().get(0).mValue = "+1 555 0111";
		changed.setNote("Met at the fair");
		changed.mLogo = PHOTO;
		// The edited copy carries the contact's ID, a new phone number, a note and a photo.
		PPContactEntry updated = ContactsSync.updateContact(context, new SyncEntry(), service, id, changed);
		assertEquals(0, updated.mIsSuccessPhoto);
		ContactInfo back = ContactsSync.queryContact(service, id);
		assertEquals("+1 555 0111", back.getPhoneFields().get(0).mValue);
		assertEquals("Met at the fair", back.getNote());
		assertTrue(back.getPhotoETag().length() > 0);

		ContactsSync.deleteContact(service, new URL(id));
		try {
			// A deleted contact can no longer be fetched; the test expects
			// ResourceNotFoundException.
			ContactsSync.queryContact(service, id);
			fail("deleted contact still there");
		} catch (ResourceNotFoundException expected) {
		}
		// The full sync table no longer lists the contact, but the change feed since creation
		// lists it once, marked deleted.
		assertEquals(0, ContactsSync.queryAllContactsSyncTable(service).size());
		ArrayList<ContactSyncInfo> changes = ContactsSync.queryPartialContactsSyncTable(service, before);
		assertEquals(1, changes.size());
		assertEquals(id, changes.get(0).mContactID);
		assertTrue(changes.get(0).mIsDelete);
	}

	@Test
	public void groupsAreCreatedListedAndMembershipChanged() throws Exception {
		ContactGroupEntry customers = ContactsSync.createContactGroup("Customers", service);
		ContactsSync.createContactGroup("Friends", service);
		ArrayList<ContactGroupEntry> groups = ContactsSync.queryGroups(service);
		// Groups come back in the order they were created.
		assertEquals(2, groups.size());
		assertEquals("Customers", groups.get(0).getTitle().getPlainText());
		// A null start time lists every group.
		assertEquals(2, ContactsSync.queryPartialGroups(service, null).size());

		// Keeps what follows the last slash of the group ID. Example: an ID ending in
		// "/groups/abc" gives "abc", which retrieveContactGroup takes.
		String bareId = customers.getId().substring(customers.getId().lastIndexOf('/') + 1);
		assertEquals(customers.getId(), ContactsSync.retrieveContactGroup(bareId, service).getId());
		String groupUrl = customers.getSelfLink().getHref();
		assertEquals("Clients", ContactsSync.updateContactGroup(groupUrl, "Clients", service).getTitle().getPlainText());

		PPContactEntry created = ContactsSync.createContact(context, new SyncEntry(), service, card());
		URL contactUrl = new URL(created.mContactEntry.getSelfLink().getHref());
		// false adds the contact to the group and true, below, removes it, as the asserts show.
		ContactsSync.changeGroupMembership(service, contactUrl, customers.getId(), false);
		assertEquals(customers.getId(),
				ContactsSync.queryContact(service, contactUrl.toString()).getGroupMembership().get(0));
		ContactsSync.changeGroupMembership(service, contactUrl, customers.getId(), true);
		assertTrue(ContactsSync.queryContact(service, contactUrl.toString()).getGroupMembership().isEmpty());

		// After the deletion only the other group is left.
		ContactsSync.deleteContactGroup(groupUrl, service);
		groups = ContactsSync.queryGroups(service);
		assertEquals(1, groups.size());
		assertEquals("Friends", groups.get(0).getTitle().getPlainText());
	}
}
