package com.zenvetia.bcr.worldcard.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A card saved to the phone's contacts, as "Save to contacts" does. */
@RunWith(RobolectricTestRunner.class)
public class ContactIOTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ContactsProvider contacts;

    /** The phone's contacts provider: raw contacts, data rows and groups in SQLite tables. */
    public static class ContactsProvider extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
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
            return uri.getPathSegments().get(0);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Before
    public void setUp() {
        contacts = Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY).get();
        DatabaseBase.openDatabase(context);
    }

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    private static CardFieldModel field(int type, int subtype, String value) {
        CardFieldModel field = new CardFieldModel();
        field.mType = type;
        field.mSubtype = subtype;
        field.mValueType = 1;
        field.mValue = value;
        return field;
    }

    @Test
    public void cardBecomesAPhoneContact() {
        CardModel card = new CardModel();
        card.mID = "CARD00000C";
        GroupModel group = new GroupModel();
        group.mID = 201;
        card.mGroups.add(group);
        CardFieldModel name = field(1, 0, null);
        name.mData[1] = "John";
        name.mData[3] = "Smith";
        card.mNormalizedFields.get(0).add(name);
        CardFieldModel organization = field(100, 0, null);
        organization.mData[1] = "Acme Corp";
        organization.mData[6] = "Manager";
        card.mNormalizedFields.get(3).add(organization);
        card.mNormalizedFields.get(1).add(field(6, 601, "+1 555 0100"));
        card.mNormalizedFields.get(1).add(field(6, 602, "+1 555 0199"));
        card.mNormalizedFields.get(2).add(field(7, 701, "john@acme.example"));
        CardFieldModel address = field(3, 301, "100 Main St, Springfield");
        address.mData[0] = "100 Main St";
        address.mData[1] = "Springfield";
        card.mNormalizedFields.get(4).add(address);
        assertTrue(DBManager.mCard.insertCompletedCard(context, card, false, true, false));

        int result = Contact_IO.exportContactAPI(context, new ArrayList<>(Arrays.asList(card.mID)), "", "",
                GroupDefs.LOCAL_CATEGORY_INDEX, null, true, false);

        assertEquals(0, result);
        Cursor raw = contacts.db.rawQuery("SELECT _id, account_name FROM raw_contacts", null);
        assertEquals(1, raw.getCount());
        raw.moveToFirst();
        String rawID = raw.getString(0);
        assertTrue(raw.isNull(1));
        raw.close();

        Map<String, List<String>> rows = new HashMap<>();
        Cursor data = contacts.db.rawQuery("SELECT * FROM data WHERE raw_contact_id=?", new String[] {rawID});
        while (data.moveToNext()) {
            String mimeType = data.getString(data.getColumnIndex(Data.MIMETYPE));
            List<String> row = new ArrayList<>();
            for (String column : new String[] {"data1", "data2", "data3", "data4"}) {
                int index = data.getColumnIndex(column);
                row.add(index < 0 ? null : data.getString(index));
            }
            if (data.getString(data.getColumnIndex("data1")) != null && data.getString(data.getColumnIndex("data1")).isEmpty()) {
                continue;   // the card's empty placeholder fields
            }
            rows.computeIfAbsent(mimeType, k -> new ArrayList<>()).add(row.toString());
        }
        data.close();
        assertEquals(Arrays.asList("[null, John, Smith, ]"), rows.get(StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("[+1 555 0100, " + Phone.TYPE_WORK + ", null, null]",
                "[+1 555 0199, " + Phone.TYPE_MOBILE + ", null, null]"), rows.get(Phone.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("[john@acme.example, " + Email.TYPE_WORK + ", null, null]"), rows.get(Email.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("[Acme Corp, " + Organization.TYPE_WORK + ", null, Manager]"), rows.get(Organization.CONTENT_ITEM_TYPE));
        Cursor postal = contacts.db.rawQuery("SELECT data4, data7, data2 FROM data WHERE mimetype=? AND data4 IS NOT NULL",
                new String[] {StructuredPostal.CONTENT_ITEM_TYPE});
        assertEquals(1, postal.getCount());
        postal.moveToFirst();
        assertEquals(Arrays.asList("100 Main St", "Springfield", String.valueOf(StructuredPostal.TYPE_WORK)),
                Arrays.asList(postal.getString(0), postal.getString(1), postal.getString(2)));
        postal.close();
        // the card remembers the contact it was written to
        assertEquals(Arrays.asList(rawID), Arrays.asList(DBManager.mMapping.queryRawId(card.mID, "", context)));
    }
}
