/*
 * Builders and readers shared by the card-list tests: field, group and card assemble CardModel
 * objects, save stores them through DBManager, and entryIDs and sections read back what a
 * CardHolderAdapter lists. listByName sets the tab and sort order, so tests call it before signing
 * in. ContactsProvider stands in for the system contacts provider on an in-memory SQLite database,
 * and contacts registers it under ContactsContract.AUTHORITY so contacts URIs reach its tables.
 */
package com.zenvetia.bcr.worldcard;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Cards as the editor fills them and the lists show them, and the phone's contacts provider. */
public class TestCards {

    /** A field of one value. */
    public static CardFieldModel field(int type, int subtype, String value) {
        // Value type 1 keeps the text in mValue; card switches its fields to value type 4 and
        // fills mData slots instead, leaving mValue null.
        CardFieldModel field = new CardFieldModel();
        field.mType = type;
        field.mSubtype = subtype;
        field.mValueType = 1;
        field.mValue = value;
        return field;
    }

    public static GroupModel group(int id) {
        GroupModel group = new GroupModel();
        group.mID = id;
        return group;
    }

    /** A card in these groups: the name and, if given, the company (department Sales, title Manager). */
    public static CardModel card(String id, String first, String last, String company, int... groups) {
        CardModel card = new CardModel();
        card.mID = id;
        // Each id becomes its own GroupModel, so card(..., 200) puts the card in the one group
        // with id 200.
        for (int group : groups) {
            card.mGroups.add(group(group));
        }
        // First name goes in mData slot 1 and last name in slot 3 of a field in list 0 of
        // mNormalizedFields; the lists then show it as "Alice Zimmer".
        CardFieldModel name = field(1, 0, null);
        name.mValueType = 4;
        name.mData[1] = first;
        name.mData[3] = last;
        card.mNormalizedFields.get(0).add(name);
        // A null company adds no field; otherwise one field in list 3 holds company, department
        // and title in slots 1, 4 and 6.
        if (company != null) {
            CardFieldModel org = field(100, 0, null);
            org.mValueType = 4;
            org.mData[1] = company;
            org.mData[4] = "Sales";
            org.mData[6] = "Manager";
            card.mNormalizedFields.get(3).add(org);
        }
        return card;
    }

    /** Saves a card to the database as the editor does. */
    public static CardModel save(CardModel card) {
        // A false return from the insert fails the test here, rather than later as a missing list
        // entry.
        assertTrue(DBManager.mCard.insertCompletedCard(RuntimeEnvironment.getApplication(), card, false, true, false));
        return card;
    }

    /** The main screen opens on its first tab, the cards sorted by name. */
    public static void listByName() {
        // mSlidingTabPosition is static, so whatever earlier code set would otherwise stay in
        // place when the main screen opens.
        MainActivity.mSlidingTabPosition = 0;
        AppPreferenceManager.setSortField(RuntimeEnvironment.getApplication(), 0);
    }

    /** The ids of the cards a card holder list shows, in list order. */
    public static List<String> entryIDs(CardHolderAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Section header rows are skipped, so only card ids remain, in display order.
            if (adapter.getItem(i) instanceof CardHolderAdapter.EntryItem) {
                ids.add(((CardHolderAdapter.EntryItem) adapter.getItem(i)).mCardID);
            }
        }
        return ids;
    }

    /** The section letters of a card holder list. */
    public static List<String> sections(CardHolderAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only header rows count: cards named Alice, Bruno and Yara give A, B, Y.
            if (adapter.getItem(i) instanceof CardHolderAdapter.SectionItem) {
                texts.add(((CardHolderAdapter.SectionItem) adapter.getItem(i)).mText);
            }
        }
        return texts;
    }

    /** Installs the phone's contacts provider (Robolectric has none). */
    public static ContactsProvider contacts() {
        return Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY).get();
    }

    /** The phone's contacts provider: raw contacts, data rows and groups in SQLite tables. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * In-memory, and public so tests can seed or inspect rows directly; it lasts only as long
         * as this provider.
         */
        public final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Columns other than the ids have no declared type, so SQLite stores whatever
            // ContentValues hold; deleted is 0 when an insert omits it.
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type, account_name,"
                    + " starred, deleted INTEGER DEFAULT 0, sync1, sync3)");
            StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " raw_contact_id INTEGER, mimetype, is_primary, is_super_primary");
            for (int i = 1; i <= 15; i++) {
                data.append(", data").append(i);
            }
            db.execSQL(data.append(")").toString());
            db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title, account_type, account_name,"
                    + " deleted, sync1, sync3)");
            return true;
        }

        private String table(Uri uri) {
            // The first path segment names the table, so .../raw_contacts, .../data and .../groups
            // map to the tables above; later segments such as a row id are ignored and only the
            // selection picks rows.
            return uri.getPathSegments().get(0);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended, e.g. .../raw_contacts/1 for the first
            // insert; insertOrThrow throws an SQLException instead of returning -1 on failure.
            return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
