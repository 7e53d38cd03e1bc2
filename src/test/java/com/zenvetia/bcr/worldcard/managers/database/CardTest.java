/*
 * Exercises the card store behind DBManager.mCard on Robolectric's application context. Four cards
 * are saved through the shared TestCards helpers, then one is read back whole, the group-201 list
 * is checked under two sort settings, and that card is given group 2 and finally deleted. The
 * single test depends on its own earlier steps, so the order of saves, sort changes, regrouping
 * and deletion matters. The private helpers turn query results into ID lists or sets, so they can
 * be compared with List.of and Set.of.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import static com.zenvetia.bcr.worldcard.TestCards.card;
import static com.zenvetia.bcr.worldcard.TestCards.field;
import static com.zenvetia.bcr.worldcard.TestCards.group;
import static com.zenvetia.bcr.worldcard.TestCards.save;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cards saved, listed, made favourite and deleted, as the editor, lists and viewer do. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Returns the IDs of groupID's cards in the order querySimpleCardList gives them, so the
	 * assertions check the sort order as well as membership; every call here passes true as the
	 * third argument.
	 */
	private List<String> list(int groupID) {
		List<String> ids = new ArrayList<String>();
		for (CardModel card : DBManager.mCard.querySimpleCardList(context, groupID, true)) ids.add(card.mID);
		return ids;
	}

	/** The value of a subtype (the lists are padded with empty fields of the other subtypes). */
	private static String valueOf(List<CardFieldModel> fields, int subtype) {
		// Stays null when no field has the subtype; if several do, the last one wins, because the
		// loop does not stop at the first match.
		String value = null;
		for (CardFieldModel field : fields)
			if (field.mSubtype == subtype) value = field.mValue;
		return value;
	}

	/**
	 * A set, so the comparison ignores the order of a card's groups and any duplicates among them.
	 */
	private static Set<Integer> groupIDs(List<GroupModel> groups) {
		Set<Integer> ids = new HashSet<Integer>();
		for (GroupModel group : groups) ids.add(group.mID);
		return ids;
	}

	@Test
	public void cardsAreSavedReadBackSortedMadeFavouriteAndDeleted() {
		// The last two arguments are the groups the card is saved into; all four cards share 100
		// and 201, so list(201) returns each of them.
		CardModel carol = card("card000001", "Carol", "Adams", "Zeta Corp", 100, 201);
		// The extra fields go into slots 1 and 2 of mNormalizedFields; the read-back below looks
		// for the same subtypes in the same slots.
		carol.mNormalizedFields.get(1).add(field(6, 603, "+1 555 0100"));
		carol.mNormalizedFields.get(2).add(field(7, 701, "carol@example.com"));
		save(carol);
		save(card("card000002", "bob", "Clark", "Alpha Ltd", 100, 201));
		save(card("card000003", "Anna", "Doe", "beta Inc", 100, 201));
		save(card("card000004", "alice", "Evans", "Gamma plc", 100, 201));

		CardModel card = DBManager.mCard.queryCompletedCard(context, "card000001");
		// 'Manager' and the 'Sales' department checked below are not passed to card(), so they
		// come from the helper's own values.
		assertEquals("Carol Adams, Zeta Corp, Manager",
				card.mFirstName + " " + card.mLastName + ", " + card.mDisplayCompany + ", " + card.mDisplayJobTitle);
		CardFieldModel org = card.mNormalizedFields.get(3).get(0);
		assertEquals("Zeta Corp, Sales, Manager", org.mData[1] + ", " + org.mData[4] + ", " + org.mData[6]);
		assertEquals("+1 555 0100", valueOf(card.mNormalizedFields.get(1), 603));
		assertEquals("carol@example.com", valueOf(card.mNormalizedFields.get(2), 701));
		assertEquals(Set.of(100, 201), groupIDs(card.mGroups));

		// the not-uploaded list by name, then by company, either case
		AppPreferenceManager.setSortField(context, 0);
		// Sort field 0 orders by first name, ignoring case: alice, Anna, bob, Carol gives 4, 3, 2,
		// 1.
		assertEquals(List.of("card000004", "card000003", "card000002", "card000001"), list(201));
		AppPreferenceManager.setSortField(context, 1);
		// Sort field 1 orders by company, ignoring case: Alpha, beta, Gamma, Zeta gives 2, 3, 4,
		// 1.
		assertEquals(List.of("card000002", "card000003", "card000004", "card000001"), list(201));

		// made favourite as CardViewerFragment does: the card keeps its other groups
		card.mGroups.add(group(2));
		// The whole group set is passed, including 100 and 201, so the update keeps the old
		// memberships as the assertion below checks.
		assertTrue(DBManager.mCard.updateGroupsOfCard(card, card.mGroups));
		DBManager.mCard.insertFavoritePrefIfNotExist(card.mID);
		assertEquals(Set.of(2, 100, 201), groupIDs(DBManager.mCard.queryGroupsOfCard("card000001")));
		assertEquals(List.of("card000001"), list(2));
		// Joining group 2 leaves the card in group 201, still last in the company order set above.
		assertEquals(List.of("card000002", "card000003", "card000004", "card000001"), list(201));

		assertTrue(DBManager.mCard.deleteCompletedCard("card000001"));
		assertFalse(DBManager.mCard.queryCardExist("card000001", 1));
		// After deletion the query still returns an object but with a null mID, so absence is
		// checked on mID rather than on the result itself.
		assertNull(DBManager.mCard.queryCompletedCard(context, "card000001").mID);
		assertEquals(List.of("card000002", "card000003", "card000004"), list(201));
	}
}
