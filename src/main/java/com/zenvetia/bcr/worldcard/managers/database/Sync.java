package com.zenvetia.bcr.worldcard.managers.database;

import android.database.Cursor;

import com.google.api.services.model.SyncEntry;

/**
 * Google-contact sync bookkeeping: the contact link a card has in Mapping_Table (GoogleId).
 */
public class Sync extends DatabaseBase {

	/**
	 * Never null: a card without a link gets an entry with an empty mGoogleID.
	 */
	public static SyncEntry querySyncContact(String cardID) {
		SyncEntry entry = new SyncEntry();
		entry.mCardID = cardID;
		if (mSQL != null) {
			Cursor cursor = mSQL.rawQuery("SELECT GoogleId FROM Mapping_Table WHERE CardID=? AND GoogleId IS NOT NULL AND GoogleId!=''",
					new String[] { String.valueOf(cardID) });
			if (cursor != null) {
				if (cursor.moveToFirst())
					entry.mGoogleID = cursor.getString(0);
				cursor.close();
			}
		}
		return entry;
	}

	/**
	 * Marks the card as changed locally; the mark is not stored, the result is false.
	 */
	public static boolean updateSyncContactByLocal(SyncEntry entry) {
		return false;
	}

	/**
	 * Marks a card image side as changed; the mark is not stored, the result is false.
	 */
	public static boolean updateSyncContactImage(String cardID, boolean isFront) {
		return false;
	}

	/**
	 * Removes the card's contact links after the card is deleted. True if any row was removed.
	 */
	public static boolean deleteSyncContact(String cardID) {
		if (mSQL != null) {
			return mSQL.delete("Mapping_Table", "CardID=?", new String[] { String.valueOf(cardID) }) > 0;
		}
		return false;
	}
}
