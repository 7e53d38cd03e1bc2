/*
 * Keeps pending batch work in two tables through the static mSQL handle inherited from
 * DatabaseBase: WCCard_Batch holds one row per card side, and WCCardField_Batch holds field
 * rectangles keyed by their sync data. insertBatchCard(BatchModel) and saveCardModelToBatchBySync
 * write side rows, and queryBatchCardCount reads rows with Status 0 back, grouped by CardID.
 * insertBatchCardField stores rectangles that querytBatchCardField later copies onto a CardModel.
 * Only queryBatchCardCount opens the database itself; the other methods return false or -1 while
 * mSQL is null.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;

public class Batch extends DatabaseBase {


	/**
	 * Writes one WCCard_Batch row per ModelInfo and returns true only if every insert succeeded; a
	 * null or empty mInfos inserts nothing yet returns true.
	 */
	public static boolean insertBatchCard(BatchModel batch) {
		boolean result = true;
		if (mSQL == null || batch.mCardID == null || batch.mCardID.length() <= 0)
			return false;
		ContentValues values = new ContentValues();
		values.put("CardID", batch.mCardID);
		values.put("Status", batch.mStatus);
		values.put("GroupID", batch.mGroupID);
		values.put("Data1", String.valueOf(batch.mTransLang));
		// Data3 holds the image source as text "1" or "2", with every other value stored as "0",
		// the same coding queryBatchCardCount reads back.
		if (batch.mImageSource == 1)
			values.put("Data3", "1");
		else if (batch.mImageSource == 2)
			values.put("Data3", "2");
		else
			values.put("Data3", "0");
		if (batch.mInfos != null && batch.mInfos.size() > 0) {
			// One ContentValues is reused, so the card-level columns set above stay in every row
			// while the side columns are overwritten; front and rear infos give two rows sharing
			// CardID, Status, GroupID, Data1 and Data3.
			for (ModelInfo modelinfo : batch.mInfos) {
				values.put("Data2", modelinfo.mCardSide);
				values.put("Angle", modelinfo.mAngle);
				values.put("ImageProcess",
						String.valueOf(modelinfo.mImageProcessType));
				values.put("Language", modelinfo.mRecogLang);
				values.put("ZoomSize", modelinfo.mZoomSize);
				// insert returns -1 on error, so a failed row turns the result false, but the loop
				// still tries the remaining sides.
				result &= (mSQL.insert("WCCard_Batch", null, values) >= 0);
			}
		}
		return result;
	}

	/**
	 * Builds one side row with angle 0 and zoom size 1, the chosen side's recognition language and
	 * the export-language preference; returns the new row ID, or -1 if nothing was written.
	 */
	public static long saveCardModelToBatchBySync(Context context, CardModel card,
			int groupType, int processType, int status, boolean isFront) {
		long result = -1;
		if (mSQL == null || card == null) {
			return result;
		}

		ContentValues values = new ContentValues();
		values.put("CardID", card.mID);
		values.put("Status", status);
		values.put("Angle", 0);
		values.put("ZoomSize", 1);
		// Data2 records the side as 1 for front and 2 for rear, the values queryBatchCardCount
		// parses into ModelInfo.mCardSide.
		if (isFront) {
			values.put("Language", card.mFrontRecognizedLang);
			values.put("Data2", 1);
		}
		else {
			values.put("Language", card.mRearRecognizedLang);
			values.put("Data2", 2);
		}
		values.put("Data3", "0");
		values.put("ImageProcess", processType);
		// groups 1 and 3 are stored as group 100
		values.put("GroupID", groupType == 3
				|| groupType == 1 ? 100
				: groupType);
		values.put("Data1", AppPreferenceManager.getInstance().getExportLang(
				context));
		result = mSQL.insert("WCCard_Batch", null, values);
		return result;
	}

	/**
	 * Removes every side row of the card; true when at least one row went.
	 */
	public static boolean deleteBatchCard(String cardID) {
		if (mSQL != null) {
			int result = mSQL.delete("WCCard_Batch", "CardID=?",
					new String[] { String.valueOf(cardID) });
			return (result > 0);
		}
		return false;
	}

	/**
	 * Sets Status on all side rows of the card; once it is not 0, the card drops out of
	 * queryBatchCardCount.
	 */
	public static boolean updateBatchCard(String cardID, int status) {
		boolean result = false;
		if (mSQL != null) {
			ContentValues values = new ContentValues();
			values.put("CardID", cardID);
			values.put("Status", status);

			long code = mSQL.update("WCCard_Batch", values, "CardID=?",
					new String[] { String.valueOf(cardID) });

			if (code > 0)
				result = true;
		}
		return result;
	}

	/**
	 * Rows (A, front), (A, rear), (B, front) give two models, A with two infos and B with one, in
	 * RecordID order of each card's first row.
	 */
	public static ArrayList<BatchModel> queryBatchCardCount(Context context) {
		ArrayList<BatchModel> batchCards = new ArrayList<BatchModel>();
		if (mSQL == null)
			openDatabase(context);

		if (mSQL != null) {
			Cursor c = mSQL.rawQuery(
					"SELECT * FROM WCCard_Batch WHERE Status=0"
							+ " ORDER BY RecordID COLLATE NOCASE ASC", null);
			if (c != null && c.getCount() > 0) {

				// Columns are read by position, so this loop depends on the column order of
				// WCCard_Batch.
				while (c.moveToNext()) {
					String id = c.getString(1);
					if (id != null && id.length() > 0) {
						BatchModel currentBatchModel = null;
						boolean result = false;

						for (BatchModel batchmodel : batchCards) {
							if (batchmodel.mCardID.equals(id)) {
								currentBatchModel = batchmodel;
								result = true;
								break;
							}
						}
						// Card-level values come only from a card's first row; later rows of the
						// same card add just their ModelInfo.
						if (!result) {
							currentBatchModel = new BatchModel();

							currentBatchModel.mCardID = c.getString(1);

							String transLang = c.getString(8);
							if (transLang != null && transLang.length() > 0)
								currentBatchModel.mTransLang = Integer
										.valueOf(c.getString(8));

							String imageSource = c.getString(10);
							if (imageSource != null && imageSource.length() > 0
									&& imageSource.compareToIgnoreCase("1") == 0)
								currentBatchModel.mImageSource = 1;
							else if (imageSource != null
									&& imageSource.length() > 0
									&& imageSource.compareToIgnoreCase("2") == 0) {
								currentBatchModel.mImageSource = 2;
							} else
								currentBatchModel.mImageSource = 0;
							currentBatchModel.mGroupID = c.getInt(7);
						}

						ModelInfo modelinfo = new ModelInfo();
						modelinfo.mImageProcessType = c.getInt(6);
						modelinfo.mAngle = c.getInt(3);
						modelinfo.mZoomSize = c.getInt(4);
						modelinfo.mRecogLang = c.getInt(5);

						String cardSide = c.getString(9);
						if (cardSide != null && cardSide.length() > 0) {
							modelinfo.mCardSide = Integer.parseInt(cardSide);
						}
						// The new model joins the list after its first info, so the search above
						// finds it for the card's next row.
						currentBatchModel.mInfos.add(modelinfo);

						if (!result)
							batchCards.add(currentBatchModel);

					}
				}
			}
			if (c != null)
				c.close();
		}
		return batchCards;

	}

	/**
	 * Stores normalized field lists 0, 1, 2, 4, 5, 6, 3 and 10 in that order, so mNormalizedFields
	 * must hold at least 11 lists. &= does not short-circuit, so every list is written even after
	 * a failure.
	 */
	public static boolean insertBatchCard(CardModel card) {
		boolean result = true;
		if (mSQL == null || card.mID == null || card.mID.length() <= 0)
			return false;

		result &= insertBatchCardField(card.mNormalizedFields.get(0));

		result &= insertBatchCardField(card.mNormalizedFields.get(1));

		result &= insertBatchCardField(card.mNormalizedFields.get(2));

		result &= insertBatchCardField(card.mNormalizedFields.get(4));

		result &= insertBatchCardField(card.mNormalizedFields.get(5));

		result &= insertBatchCardField(card.mNormalizedFields.get(6));

		result &= insertBatchCardField(card.mNormalizedFields.get(3));

		result &= insertBatchCardField(card.mNormalizedFields.get(10));

		return result;
	}

	/**
	 * A type 100 field can give up to three rows: main rectangle keyed by mData[0] and
	 * mSyncData[0], department by mData[3] and mSyncData[1], job title by mData[5] and
	 * mSyncData[2], each only when its rectangle and mData entry are non-null. An empty list
	 * returns true.
	 */
	public static boolean insertBatchCardField(
			ArrayList<CardFieldModel> cardfieldModels) {
		boolean result = true;
		if (mSQL == null)
			return false;
		for (CardFieldModel cardFieldModel : cardfieldModels) {
			ContentValues values = new ContentValues();
			if (cardFieldModel.mType == 100)// Company
			{
				if (cardFieldModel.mRect != null
						&& cardFieldModel.mData[0] != null) {
					// The field's mID is overwritten with the number parsed from mData[0]; a
					// non-numeric mData[0] makes Integer.valueOf throw NumberFormatException.
					cardFieldModel.mID = Integer
							.valueOf(cardFieldModel.mData[0]);
					values.put("FieldID", cardFieldModel.mID);
					values.put("CardID", cardFieldModel.mCardID);
					values.put("Left", cardFieldModel.mRect.left);
					values.put("Top", cardFieldModel.mRect.top);
					values.put("Right", cardFieldModel.mRect.right);
					values.put("Bottom", cardFieldModel.mRect.bottom);
					values.put("data_sync1",
							cardFieldModel.mSyncData[0]);
					result &= (mSQL.insert("WCCardField_Batch", null, values) > 0);
				}

				if (cardFieldModel.mDepartmentRect != null
						&& cardFieldModel.mData[3] != null) {
					int fieldID = Integer
							.valueOf(cardFieldModel.mData[3]);
					values = new ContentValues();
					values.put("FieldID", fieldID);
					values.put("CardID", cardFieldModel.mCardID);
					values.put("Left", cardFieldModel.mDepartmentRect.left);
					values.put("Top", cardFieldModel.mDepartmentRect.top);
					values.put("Right", cardFieldModel.mDepartmentRect.right);
					values.put("Bottom", cardFieldModel.mDepartmentRect.bottom);
					values.put("data_sync1",
							cardFieldModel.mSyncData[1]);
					result &= (mSQL.insert("WCCardField_Batch", null, values) > 0);
				}

				if (cardFieldModel.mJobTitleRect != null
						&& cardFieldModel.mData[5] != null) {
					int fieldID = Integer
							.valueOf(cardFieldModel.mData[5]);
					values = new ContentValues();
					values.put("FieldID", fieldID);
					values.put("CardID", cardFieldModel.mCardID);
					values.put("Left", cardFieldModel.mJobTitleRect.left);
					values.put("Top", cardFieldModel.mJobTitleRect.top);
					values.put("Right", cardFieldModel.mJobTitleRect.right);
					values.put("Bottom", cardFieldModel.mJobTitleRect.bottom);
					values.put("data_sync1",
							cardFieldModel.mSyncData[2]);
					result &= (mSQL.insert("WCCardField_Batch", null, values) > 0);
				}
			} else {
				values.put("FieldID", cardFieldModel.mID);
				values.put("CardID", cardFieldModel.mCardID);

				if (cardFieldModel.mRect != null) {
					values.put("Left", cardFieldModel.mRect.left);
					values.put("Top", cardFieldModel.mRect.top);
					values.put("Right", cardFieldModel.mRect.right);
					values.put("Bottom", cardFieldModel.mRect.bottom);
					values.put("data_sync1",
							cardFieldModel.mSyncData[0]);
					result &= (mSQL.insert("WCCardField_Batch", null, values) > 0);
				}
			}
		}
		return result;
	}

	/**
	 * For each stored rectangle, the first field whose sync key equals data_sync1 ignoring case
	 * gets it; unmatched rows are ignored. Returns true whenever mSQL is set, even with no rows.
	 */
	public static boolean querytBatchCardField(CardModel card) {
		if (mSQL != null) {
			Cursor cur = mSQL.query("WCCardField_Batch", null, "CardID=?",
					new String[] { card.mID }, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {

					String fieldid = cur.getString(cur.getColumnIndex("data_sync1"));
					int left = cur.getInt(cur.getColumnIndex("Left"));
					int top = cur.getInt(cur.getColumnIndex("Top"));
					int right = cur.getInt(cur.getColumnIndex("Right"));
					int bottom = cur.getInt(cur.getColumnIndex("Bottom"));

					boolean fonder = false;
					for (int i = 0; i < card.mNormalizedFields.size(); i++) {
						for (CardFieldModel cardFieldModel : card.mNormalizedFields
								.get(i)) {
							// A match on mSyncData[0] sets mRect and stops before the department
							// and job title keys are tried; mDepartmentSyncData[0] is tried before
							// mJobTitleSyncData[0], each only when its mData entry is set.
							if (cardFieldModel.mType == 100) {
								if (cardFieldModel.mData[0] != null) {
									if (cardFieldModel.mSyncData[0] != null
											&& cardFieldModel.mSyncData[0].equalsIgnoreCase(fieldid)) {
										fonder = true;
										cardFieldModel.mRect = new Rect(left,
												top, right, bottom);
										break;
									}
								}
								else
								{
									if (cardFieldModel.mSyncData[0] != null
											&& cardFieldModel.mSyncData[0].equalsIgnoreCase(fieldid)) {
										fonder = true;
										cardFieldModel.mRect = new Rect(left,
												top, right, bottom);
										break;
									}
								}

								if (cardFieldModel.mData[3] != null
										&& cardFieldModel.mDepartmentSyncData[0] != null
										&& cardFieldModel.mDepartmentSyncData[0]
												.equalsIgnoreCase(fieldid)) {
									fonder = true;
									cardFieldModel.mDepartmentRect = new Rect(
											left, top, right, bottom);
								} else if (cardFieldModel.mData[5] != null
										&& cardFieldModel.mJobTitleSyncData[0] != null
										&& cardFieldModel.mJobTitleSyncData[0]
												.equalsIgnoreCase(fieldid)) {
									fonder = true;
									cardFieldModel.mJobTitleRect = new Rect(
											left, top, right, bottom);
								}
							} else {
								if (cardFieldModel.mSyncData[0] != null
										&& cardFieldModel.mSyncData[0].equalsIgnoreCase(fieldid)) {
									fonder = true;
									cardFieldModel.mRect = new Rect(left, top,
											right, bottom);
								}
							}

							// These breaks end both loops after the first match, so one stored row
							// fills at most one rectangle.
							if (fonder)
								break;
						}
						if (fonder)
							break;
					}
				}
				cur.close();
			}
			return true;
		}
		return false;
	}

	public static boolean deleteBatchCardField(String cardID) {
		if (mSQL != null) {
			int result = mSQL.delete("WCCardField_Batch", "CardID=?",
					new String[] { String.valueOf(cardID) });
			return (result > 0);
		}
		return false;
	}

	public static boolean deleteBatchCardField(String cardID,String syncID) {
		if (mSQL != null) {
			int result = mSQL.delete("WCCardField_Batch", "CardID=?"
					+ " AND " + "data_sync1=?",
					new String[] { String.valueOf(cardID), String.valueOf(syncID) });
			return (result > 0);
		}
		return false;
	}
	
}
