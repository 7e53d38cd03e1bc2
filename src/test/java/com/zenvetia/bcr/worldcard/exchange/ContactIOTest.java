/*
 * Builds business cards with TestCards, exports them through Contact_IO.exportContactAPI into the
 * contacts database that TestCards.contacts() provides, and reads that database's raw_contacts and
 * data tables back with plain SQL. The first test checks that a card with no account becomes one
 * raw contact, that DBManager.mMapping records its id, and that its data rows carry the name,
 * phones, e-mail, organization and address with the expected type codes. The second checks that a
 * card exported to a Google account gets a group-membership row for that account's starred group.
 */
package com.zenvetia.bcr.worldcard.exchange;

import static com.zenvetia.bcr.worldcard.TestCards.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A card saved to the phone's contacts, as "Save to contacts" does. */
@RunWith(RobolectricTestRunner.class)
public class ContactIOTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cardBecomesAPhoneContact() {
        // Obtained before the card is saved and exported, so that the export writes into the
        // database read below through contacts.db.
        TestCards.ContactsProvider contacts = TestCards.contacts();
        CardModel card = TestCards.card("CARD00000C", "John", "Smith", "Acme Corp", 201);
        // The field list at index 1 holds phones; the assertions expect subtype 601 to arrive as
        // Phone.TYPE_WORK and 602 as Phone.TYPE_MOBILE.
        card.mNormalizedFields.get(1).add(field(6, 601, "+1 555 0100"));
        card.mNormalizedFields.get(1).add(field(6, 602, "+1 555 0199"));
        // Subtype 701 is expected to come out as Email.TYPE_WORK.
        card.mNormalizedFields.get(2).add(field(7, 701, "john@acme.example"));
        // The address has both a whole value and its parts; StructuredPostal's street (data4) and
        // city (data7) columns are expected to hold mData[0] and mData[1].
        CardFieldModel address = field(3, 301, "100 Main St, Springfield");
        address.mData[0] = "100 Main St";
        address.mData[1] = "Springfield";
        card.mNormalizedFields.get(4).add(address);
        // The export takes card IDs rather than models, so the card must be in the database first.
        TestCards.save(card);

        // Empty account name and type make a local contact; 0 is the result the test expects on
        // success.
        assertEquals(0, Contact_IO.exportContactAPI(context, new ArrayList<>(Arrays.asList(card.mID)), "", "",
                GroupDefs.LOCAL_CATEGORY_INDEX, null, true, false));

        // one local contact (no account), remembered by the card
        Cursor raw = contacts.db.rawQuery("SELECT _id FROM raw_contacts WHERE account_name IS NULL", null);
        // Exactly one account-less raw contact shows that the card was written once and not split.
        assertEquals(1, raw.getCount());
        raw.moveToFirst();
        String rawID = raw.getString(0);
        raw.close();
        // queryRawId returns an array, so comparing it as a list also checks it holds no id
        // besides this one, under the same empty account name.
        assertEquals(Arrays.asList(rawID), Arrays.asList(DBManager.mMapping.queryRawId(card.mID, "", context)));

        // its data rows, without the card's empty placeholder fields
        assertEquals(List.of("John, Smith"), rows(contacts, rawID, StructuredName.CONTENT_ITEM_TYPE, "data2, data3"));
        // The list comparison also expects the work number's row before the mobile one.
        assertEquals(List.of("+1 555 0100, " + Phone.TYPE_WORK, "+1 555 0199, " + Phone.TYPE_MOBILE),
                rows(contacts, rawID, Phone.CONTENT_ITEM_TYPE, "data1, data2"));
        assertEquals(List.of("john@acme.example, " + Email.TYPE_WORK), rows(contacts, rawID, Email.CONTENT_ITEM_TYPE, "data1, data2"));
        // data4 is Organization's title column; "Manager" comes from the card TestCards.card
        // builds, since this test adds no title.
        assertEquals(List.of("Acme Corp, " + Organization.TYPE_WORK + ", Manager"),
                rows(contacts, rawID, Organization.CONTENT_ITEM_TYPE, "data1, data2, data4"));
        assertEquals(List.of("100 Main St, Springfield, " + StructuredPostal.TYPE_WORK),
                rows(contacts, rawID, StructuredPostal.CONTENT_ITEM_TYPE, "data4, data7, data2"));
    }

    /** A favourite card saved to a Google account joins that account's starred group. */
    @Test
    public void favouriteCardJoinsTheGoogleAccountsStarredGroup() {
        TestCards.ContactsProvider contacts = TestCards.contacts();
        // Group _id 7 is bound to the same account name and type the export uses, so the
        // membership check can look for that id.
        contacts.db.execSQL("INSERT INTO groups (_id, title, account_type, account_name) VALUES (7, ?, 'com.google', 'me@example.com')",
                new Object[] {GroupDefs.STARRED_IN_ANDROID});
        CardModel card = TestCards.save(TestCards.card("CARD00000D", "Anna", "Lee", "Acme Corp", 2));

        assertEquals(0, Contact_IO.exportContactAPI(context, new ArrayList<>(Arrays.asList(card.mID)), "me@example.com",
                "com.google", GroupDefs.LOCAL_CATEGORY_INDEX, null, false, false));

        String rawID = DBManager.mMapping.queryRawId(card.mID, "me@example.com", context)[0];
        // data1 is GroupMembership's group row id; contains() allows the contact to belong to
        // other groups too.
        assertTrue(rows(contacts, rawID, GroupMembership.CONTENT_ITEM_TYPE, "data1").contains("7"));
    }

    /** The data rows of a kind whose first column has a value, each as its columns joined. */
    private static List<String> rows(TestCards.ContactsProvider contacts, String rawID, String mimeType, String columns) {
        List<String> rows = new ArrayList<>();
        // The column list is spliced into the SQL as given, while the raw contact id and mimetype
        // are bound as parameters.
        Cursor data = contacts.db.rawQuery("SELECT " + columns + " FROM data WHERE raw_contact_id=? AND mimetype=?",
                new String[] {rawID, mimeType});
        while (data.moveToNext()) {
            // Rows whose first selected column is null or empty are skipped, which drops
            // placeholder rows the export writes for empty fields.
            if (data.isNull(0) || data.getString(0).isEmpty()) {
                continue;
            }
            List<String> row = new ArrayList<>();
            for (int i = 0; i < data.getColumnCount(); i++) {
                row.add(data.getString(i));
            }
            // For a name row read with "data2, data3" this yields "John, Smith".
            rows.add(String.join(", ", row));
        }
        data.close();
        return rows;
    }
}
