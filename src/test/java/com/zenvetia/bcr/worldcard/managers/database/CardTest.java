package com.zenvetia.bcr.worldcard.managers.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cards saved, listed, made favourite and deleted, as the editor, lists and viewer do. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void open() {
		DatabaseBase.openDatabase(context);
	}

	@After
	public void close() {
		DatabaseBase.closeDatabase();
	}

	/** A new unuploaded card as CardEditorActivity saves it: groups 100 and 201. */
	private CardModel saveCard(String id, String first, String last, String company) {
		CardModel card = new CardModel();
		card.mID = id;
		card.mGroups.add(group(100));
		card.mGroups.add(group(201));

		CardFieldModel name = new CardFieldModel();
		name.mType = 1;
		name.mValueType = 4;
		name.mData[1] = first;
		name.mData[3] = last;
		card.mNormalizedFields.get(0).add(name);

		CardFieldModel org = new CardFieldModel();
		org.mType = 100;
		org.mValueType = 4;
		org.mData[1] = company;
		org.mData[4] = "Sales";
		org.mData[6] = "Manager";
		card.mNormalizedFields.get(3).add(org);

		CardFieldModel phone = new CardFieldModel();
		phone.mType = 6;
		phone.mSubtype = 603;
		phone.mValueType = 1;
		phone.mValue = "+1 555 0100";
		card.mNormalizedFields.get(1).add(phone);

		CardFieldModel mail = new CardFieldModel();
		mail.mType = 7;
		mail.mSubtype = 701;
		mail.mValueType = 1;
		mail.mValue = first.toLowerCase() + "@example.com";
		card.mNormalizedFields.get(2).add(mail);

		assertTrue(DBManager.mCard.insertCompletedCard(context, card, false, true, false));
		return card;
	}

	private static GroupModel group(int id) {
		GroupModel group = new GroupModel();
		group.mID = id;
		return group;
	}

	private static List<String> ids(List<CardModel> cards) {
		List<String> ids = new ArrayList<String>();
		for (CardModel card : cards) ids.add(card.mID);
		return ids;
	}

	private static String valueOf(List<CardFieldModel> fields, int subtype) {
		String value = null;
		for (CardFieldModel field : fields)
			if (field.mSubtype == subtype) value = field.mValue;
		return value;
	}

	private static List<Integer> groupIDs(List<GroupModel> groups) {
		List<Integer> ids = new ArrayList<Integer>();
		for (GroupModel group : groups) ids.add(group.mID);
		return ids;
	}

	@Test
	public void savedCardIsReadBackWithItsFields() {
		saveCard("card000001", "Alice", "Brown", "Beta Inc");

		CardModel card = DBManager.mCard.queryCompletedCard(context, "card000001");
		assertEquals("card000001", card.mID);
		assertEquals("Alice", card.mFirstName);
		assertEquals("Brown", card.mLastName);
		assertEquals("Beta Inc", card.mDisplayCompany);
		assertEquals("Manager", card.mDisplayJobTitle);
		assertTrue(groupIDs(card.mGroups).contains(100));
		assertTrue(groupIDs(card.mGroups).contains(201));

		assertEquals("Alice", card.mNormalizedFields.get(0).get(0).mData[1]);
		assertEquals("Brown", card.mNormalizedFields.get(0).get(0).mData[3]);
		CardFieldModel org = card.mNormalizedFields.get(3).get(0);
		assertEquals("Beta Inc", org.mData[1]);
		assertEquals("Sales", org.mData[4]);
		assertEquals("Manager", org.mData[6]);
		// the lists are padded with empty fields of the other subtypes
		assertEquals("+1 555 0100", valueOf(card.mNormalizedFields.get(1), 603));
		assertEquals("alice@example.com", valueOf(card.mNormalizedFields.get(2), 701));
	}

	@Test
	public void notUploadedListIsSortedByNameOrByCompany() {
		saveCard("card000001", "Carol", "Adams", "Zeta Corp");
		saveCard("card000002", "bob", "Clark", "Alpha Ltd");
		saveCard("card000003", "Anna", "Doe", "beta Inc");
		saveCard("card000004", "alice", "Evans", "Gamma plc");

		AppPreferenceManager.setSortField(context, 0);
		assertEquals(List.of("card000004", "card000003", "card000002", "card000001"),
				ids(DBManager.mCard.querySimpleCardList(context, 201, true)));

		AppPreferenceManager.setSortField(context, 1);
		assertEquals(List.of("card000002", "card000003", "card000004", "card000001"),
				ids(DBManager.mCard.querySimpleCardList(context, 201, true)));
	}

	@Test
	public void favouriteCardKeepsItsOtherGroups() {
		saveCard("card000001", "Alice", "Brown", "Beta Inc");

		// as CardViewerFragment adds a favourite
		CardModel card = DBManager.mCard.queryCompletedCard(context, "card000001");
		card.mGroups.add(group(2));
		assertTrue(DBManager.mCard.updateGroupsOfCard(card, card.mGroups));
		DBManager.mCard.insertFavoritePrefIfNotExist(card.mID);

		List<Integer> groups = groupIDs(DBManager.mCard.queryGroupsOfCard("card000001"));
		assertEquals(3, groups.size());
		assertTrue(groups.containsAll(List.of(2, 100, 201)));
		assertEquals(List.of("card000001"), ids(DBManager.mCard.querySimpleCardList(context, 2, true)));
		assertEquals(List.of("card000001"), ids(DBManager.mCard.querySimpleCardList(context, 201, true)));
	}

	@Test
	public void deletedCardIsGone() {
		saveCard("card000001", "Alice", "Brown", "Beta Inc");
		saveCard("card000002", "Bob", "Clark", "Alpha Ltd");

		assertTrue(DBManager.mCard.deleteCompletedCard("card000001"));

		assertFalse(DBManager.mCard.queryCardExist("card000001", 1));
		assertNull(DBManager.mCard.queryCompletedCard(context, "card000001").mID);
		assertEquals(List.of("card000002"), ids(DBManager.mCard.querySimpleCardList(context, 201, true)));
	}

	@Test
	public void onlyReservedOrStoredGroupsExist() {
		for (int id : new int[] {2, 3, 100, 200, 201})
			assertTrue(String.valueOf(id), Group.queryGroupExist(id));
		assertFalse(Group.queryGroupExist(7));
	}
}
