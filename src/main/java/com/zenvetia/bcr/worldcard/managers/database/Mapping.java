/*
 * Links local card IDs to raw IDs and Google IDs in Mapping_Table and checks card existence in
 * WCCard, all through the shared mSQL handle. Every method but queryCardExist opens the database
 * first when mSQL is null. Lookups report no match as "" (or a one-element array holding "")
 * instead of null, and the single-value queries return the first matching row's value.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

/**
 * Insert Google ID to WorldCard ID
 * 
 */
public class Mapping extends DatabaseBase {

	public static boolean queryCardExist(String cardID, int groupID) {
		if (mSQL != null) {
			Cursor cur = null;
			// Group 1 matches the card in any group; any other groupID must match too, so a card
			// stored in group 5 is found for groupID 1 or 5 but not for 2.
			if (groupID != 1) {
				cur = mSQL.rawQuery(
						"SELECT * FROM WCCard WHERE CardID=?"
								+ " AND " + "GroupID = " + groupID,
						new String[] { String.valueOf(cardID) });
				if (cur != null && cur.getCount() > 0) {
					cur.close();
					return true;
				} else
					cur.close();
			} else {
				cur = mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?",
						new String[] { String.valueOf(cardID) });
				if (cur != null && cur.getCount() > 0) {
					cur.close();
					return true;
				} else
					cur.close();
			}
		}
		return false;
	}

	/**
	 * Returns every RawId stored for the card under the given TargetGoogle value, in cursor order.
	 */
	public static String[] queryRawId(String cardId,String targetGoogle, Context context) {
		if (mSQL == null) {

			openDatabase(context);
		}
		if (mSQL != null) {
			Cursor cur = mSQL.rawQuery("SELECT RawId FROM Mapping_Table" + " WHERE "
					+ "CardID" + " = ? AND TargetGoogle = ?",
					new String[] { String.valueOf(cardId), String.valueOf(targetGoogle) });
			if (cur != null) {
				String[] cursorStr = new String[cur.getCount()];
				int i = 0;
				while (cur.moveToNext()) {
					cursorStr[i] = cur.getString(0);
					i++;
				}
				cur.close();
				if (i == 0)
					return new String[] { "" };
				else
					return cursorStr;
			} else
				cur.close();
		}
		return new String[] { "" };
	}
	
	public static boolean deleteRawId(String rawId, Context context) {
		if (mSQL == null) {
			openDatabase(context);
		}
		if (mSQL != null) {
			Log.v("maptest", "delete"+rawId);
			// Removes every mapping row with this RawId, whatever its card.
			int result = mSQL.delete("Mapping_Table", "RawId = ?",
					new String[] { String.valueOf(rawId) });
			return (result > 0);
		}
		return false;
	}	

	public static String queryCardId(String rawId, String targetGoogleId, Context context) {
		if (mSQL == null) {
			openDatabase(context);
		}
		if (mSQL != null) {
			Cursor cur;
			// With an empty targetGoogleId only RawId is matched; otherwise RawId and GoogleId
			// must both match.
			if (targetGoogleId.equals(""))
				cur = mSQL.rawQuery("SELECT CardID FROM Mapping_Table" + " WHERE "
						+ "RawId" + " = ?", new String[] { String.valueOf(rawId) });
			else
				cur = mSQL.rawQuery("SELECT CardID FROM Mapping_Table" + " WHERE "
						+ "RawId" + " = ? AND GoogleId = ?",
						new String[] { String.valueOf(rawId), targetGoogleId });
			if (cur != null) {
				while (cur.moveToNext()) {
					String cursorStr = cur.getString(0);
					cur.close();
					return cursorStr;
				}
				// When the GoogleId filter finds nothing, a second query by RawId alone supplies
				// the first matching card.
				if (!targetGoogleId.equals("")) {
					Log.v("maptest", "secondRound");
					cur.close();
					cur = mSQL.rawQuery("SELECT CardID FROM Mapping_Table" + " WHERE "
							+ "RawId" + " = ?", new String[] { String.valueOf(rawId) });
					while (cur.moveToNext()) {
						String cursorStr = cur.getString(0);
						Log.v("maptest", "secondRoundGet"+cursorStr);
						cur.close();
						return cursorStr;
					}
				}
				cur.close();
			}
			if (!cur.isClosed())
				cur.close();
		}
		return "";
	}

	/**
	 * Returns the first GoogleId stored for this raw ID and card pair, or "".
	 */
	public static String queryTargetGoogleId(String cardId, String rawId,
			Context context) {
		if (mSQL == null) {
			openDatabase(context);
		}
		if (mSQL != null) {
			Cursor cur = mSQL.rawQuery("SELECT GoogleId FROM Mapping_Table" + " WHERE "
					+ "RawId" + " = ? AND CardID = ?",
					new String[] { String.valueOf(rawId), String.valueOf(cardId) });
			if (cur != null) {
				while (cur.moveToNext()) {
					String cursorStr = cur.getString(0);
					Log.v("maptest", "query Google Id:"+cursorStr);
					cur.close();
					return cursorStr;
				}
				cur.close();
			} 
		}
		return "";
	}
	
	/**
	 * Only changes existing rows matching both card and raw ID; with no such row nothing is
	 * inserted and false is returned.
	 */
	public static boolean updateTargetGoogleId(String cardID, String rawId,
			String targetGoogleID, Context context) {
		boolean result = false;
		if (mSQL == null) {
			openDatabase(context);
		}
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("GoogleId", targetGoogleID);
			long code = mSQL.update("Mapping_Table", values,
					"CardID=? AND RawId = ?",
					new String[] { String.valueOf(cardID), String.valueOf(rawId) });
			if (code > 0) {
				result = true;
			}
		}
		return result;
	}
	

	public static boolean insertMappingTable(String LocalCID,  String targetRawId ,
			String targetGoogleID, String sourceOfId, Context context) {
		if (mSQL == null) {
			openDatabase(context);
		}
		if (mSQL != null) {
		    ContentValues values = new ContentValues();
			values.put("CardID", LocalCID);
			values.put("RawId", targetRawId);
			// The source argument goes into TargetGoogle, the column queryRawId filters by, while
			// targetGoogleID goes into GoogleId, the column queryCardId and queryTargetGoogleId
			// use.
			values.put("TargetGoogle", sourceOfId);
			values.put("GoogleId", targetGoogleID);
			if (mSQL.insert("Mapping_Table", null,
					values) > 0) {
				return true;
			}
		}
		return false;
	}
	

}
