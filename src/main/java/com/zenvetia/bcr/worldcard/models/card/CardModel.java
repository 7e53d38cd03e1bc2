package com.zenvetia.bcr.worldcard.models.card;

import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;

/**
 * One business card: the columns of its WCCard rows, the groups it is in (one WCCard row each) and
 * its WCCardField rows sorted into the normalized field lists. Equality is identity, because card
 * lists are searched with indexOf and remove.
 */
public class CardModel {
	/**
	 * One list per normalized field ordinal, 0..20 (CardModelManager.getFieldTypeByNormalizedFieldsOrdinal).
	 */
	private static final int NORMALIZED_FIELDS_COUNT = 21;

	public String mID;
	public String mFirstName;
	public String mLastName;
	public String mDisplayName;
	public String mDisplayCompany;
	public String mDisplayAddress;
	public String mDisplayGPS;
	public String mDisplayJobTitle;
	/**
	 * One index key per sort language (8 chars); '\uffff' means no key for that language.
	 */
	public String mFirstNameSectionTitle;
	public String mLastNameSectionTitle;
	public String mCompanySectionTitle;
	public String mCreatedTime;
	public String mModifiedTime;
	public String mRecognizedTime;
	/**
	 * Recognition kernel language IDs, as text.
	 */
	public String mFrontRecognizedLang;
	public String mRearRecognizedLang;
	public int mLastAction;
	public String mLastActionTime;
	public String mRawContactID;
	/**
	 * Salesforce record ID once the card is uploaded.
	 */
	public String mReserved1;
	/**
	 * Non-empty when the card is verified.
	 */
	public String mReserved2;

	public ArrayList<GroupModel> mGroups = new ArrayList<GroupModel>();
	public ArrayList<ArrayList<CardFieldModel>> mNormalizedFields = new ArrayList<ArrayList<CardFieldModel>>();

	/**
	 * Section letter of the card list, not stored.
	 */
	public String mLetter;
	/**
	 * Favorites.PrefAction.
	 */
	public int mPrefAction;
	/**
	 * Scratch key of the duplicate search.
	 */
	public String mFieldString;
	/**
	 * Encoded card ID written by insertCompletedCard, not stored.
	 */
	public String mEncodedID;
	/**
	 * Export to the system contacts: 1 inserts a new contact, 2 updates the raw contact mRawId.
	 */
	public int mType;
	public String mRawId = "";
	public String mSync1 = "";

	public CardImage mImage = new CardImage();

	public CardModel() {
		for (int i = 0; i < NORMALIZED_FIELDS_COUNT; i++) {
			mNormalizedFields.add(new ArrayList<CardFieldModel>());
		}
	}

	/**
	 * Card image bytes of both sides.
	 */
	public static class CardImage {
		public byte[] mFrontImageBytes;
		public byte[] mRearImageBytes;
	}
}
