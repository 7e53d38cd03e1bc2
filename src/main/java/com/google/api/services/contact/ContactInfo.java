/*
 * Holds one contact as plain fields and typed lists: text fields start as "", while the times, the
 * birthday and the photo bytes start null. Callers fill it through the setters and add methods and
 * read it back through the getters. Two property texts are handled here: parserImageInfo stores
 * its text unchanged, and parserHideFieldInfo splits '&KEY=value*' entries into mHideInfo. Front
 * and rear card images are kept as pairs of fields, and an isFront flag picks the side.
 */
package com.google.api.services.contact;

import com.google.gdata.data.DateTime;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A Google contact in the app's terms: what ContactsSync writes into a contact entry and reads
 * back out of one. The list getters return the live lists.
 */
public class ContactInfo {
	/**
	 * Text fields start as "" rather than null, so callers can compare or join them without null
	 * checks.
	 */
	public String mContactID = "";
	public String mContactETag = "";
	public String mNickName = "";
	public String mNote = "";
	public String mCompanySN = "";
	public String mPhotoLink = "";
	public String mPhotoETag = "";
	/**
	 * Both times stay null until their setters are called; nothing in this class derives them from
	 * another field.
	 */
	public DateTime mCreateTime;
	public DateTime mModifiedTime;
	/**
	 * Set only through setBirthday and kept apart; this class does not add it to mDateTimeFields.
	 */
	public ContactDateTimeInfo mBirthday;
	/**
	 * Value of the "CardImageID[ciid]" property.
	 */
	public String mImageInfo = "";
	/**
	 * Entries of the hidden properties ([lang], [unver], [favor], [paid], [ppext2]), decoded from
	 * their "&KEY=value*" text.
	 */
	public LinkedHashMap<String, String> mHideInfo = new LinkedHashMap<String, String>();
	/**
	 * One ID per card side, written by setGDriveID: true picks the front field and false the rear.
	 */
	public String mFrontGDriveID = "";
	public String mRearGDriveID = "";
	/**
	 * True when an image link was rewritten while reading, so the contact needs writing back.
	 */
	public boolean mChangeLink;
	/**
	 * Each side's OID and PID are written together by setFrontCardImageID or setRearCardImageID.
	 */
	public String mFrontImageOID = "";
	public String mFrontImagePID = "";
	public String mRearImageOID = "";
	public String mRearImagePID = "";
	public String mFrontImageLink = "";
	public String mRearImageLink = "";
	/**
	 * JPEG bytes of the contact photo, null for none.
	 */
	public byte[] mLogo;

	/**
	 * The add methods only append: duplicates and null entries go in unchecked, and the order of
	 * adding is kept.
	 */
	public ArrayList<ContactNameInfo> mNameFields = new ArrayList<ContactNameInfo>();
	public ArrayList<ContactEmailInfo> mEmailFields = new ArrayList<ContactEmailInfo>();
	public ArrayList<ContactImInfo> mIMFields = new ArrayList<ContactImInfo>();
	public ArrayList<ContactUrlInfo> mUrlFields = new ArrayList<ContactUrlInfo>();
	public ArrayList<ContactPhoneInfo> mPhoneFields = new ArrayList<ContactPhoneInfo>();
	public ArrayList<ContactAddressInfo> mAddressFields = new ArrayList<ContactAddressInfo>();
	public ArrayList<ContactOrganizationInfo> mOrganizationFields = new ArrayList<ContactOrganizationInfo>();
	public ArrayList<ContactDateTimeInfo> mDateTimeFields = new ArrayList<ContactDateTimeInfo>();
	public ArrayList<String> mGroupMembership = new ArrayList<String>();
	public ArrayList<ContactHideField> mHideFields = new ArrayList<ContactHideField>();
	public ArrayList<ContactCustom> mCustomFields = new ArrayList<ContactCustom>();

	public String getContactID() {
		return mContactID;
	}

	public void setContactID(String contactID) {
		mContactID = contactID;
	}

	public String getContactETag() {
		return mContactETag;
	}

	public void setContactETag(String contactETag) {
		mContactETag = contactETag;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public String getNote() {
		return mNote;
	}

	public void setNote(String note) {
		mNote = note;
	}

	public String getCompanySN() {
		return mCompanySN;
	}

	public void setCompanySN(String companySN) {
		mCompanySN = companySN;
	}

	public void setPhotoLink(String photoLink) {
		mPhotoLink = photoLink;
	}

	public String getPhotoETag() {
		return mPhotoETag;
	}

	public void setPhotoETag(String photoETag) {
		mPhotoETag = photoETag;
	}

	public void setCreateTime(DateTime createTime) {
		mCreateTime = createTime;
	}

	public void setModifiedTime(DateTime modifiedTime) {
		mModifiedTime = modifiedTime;
	}

	/**
	 * Null when the contact has no birthday.
	 */
	public ContactDateTimeInfo getBirthday() {
		return mBirthday;
	}

	public void setBirthday(ContactDateTimeInfo birthday) {
		mBirthday = birthday;
	}

	/**
	 * Returns whatever parserImageInfo last stored, without parsing it.
	 */
	public String getImageID() {
		return mImageInfo;
	}

	public void parserImageInfo(String imageInfo) {
		mImageInfo = imageInfo;
	}

	/**
	 * Adds the "&KEY=value*" entries of a hidden property's value; a later key replaces an
	 * earlier one.
	 */
	public void parserHideFieldInfo(String hideInfo) {
		// A null value adds nothing. Existing entries stay, so calling this for several properties
		// merges them all into one map.
		if (hideInfo == null) {
			return;
		}
		// Splitting on '*' drops trailing empty pieces, so a closing '*' adds no entry;
		// "&lang=en*&favor=1" yields ("lang","en") and then ("favor","1").
		for (String entry : hideInfo.split("\\*")) {
			// Text before the first '&' of a piece is ignored. The key runs up to the next '=',
			// and everything after that '=', including any further '=', is the value.
			int start = entry.indexOf('&');
			int equals = entry.indexOf('=', start + 1);
			// A piece with no '&', no later '=', or an empty key such as "&=x" is skipped; an
			// empty value such as "&k=" is kept as "".
			if (start >= 0 && equals > start + 1) {
				// put on a key that is already present replaces the value but keeps the key's
				// first place in the LinkedHashMap's iteration order.
				mHideInfo.put(entry.substring(start + 1, equals), entry.substring(equals + 1));
			}
		}
	}

	public void setGDriveID(boolean isFront, String gDriveID) {
		if (isFront) {
			mFrontGDriveID = gDriveID;
		} else {
			mRearGDriveID = gDriveID;
		}
	}

	public void setChangeLink(boolean changeLink) {
		mChangeLink = changeLink;
	}

	public void setFrontCardImageID(String oid, String pid) {
		mFrontImageOID = oid;
		mFrontImagePID = pid;
	}

	public void setRearCardImageID(String oid, String pid) {
		mRearImageOID = oid;
		mRearImagePID = pid;
	}

	public void setImageLink(String link, boolean isFront) {
		if (isFront) {
			mFrontImageLink = link;
		} else {
			mRearImageLink = link;
		}
	}

	/**
	 * Reads the side that setImageLink wrote for the same flag.
	 */
	public String getImageLink(boolean isFront) {
		return isFront ? mFrontImageLink : mRearImageLink;
	}

	/**
	 * Returns the stored array itself, or null when no photo was set.
	 */
	public byte[] getLogo() {
		return mLogo;
	}

	public void addNameFields(ContactNameInfo info) {
		mNameFields.add(info);
	}

	public ArrayList<ContactNameInfo> getNameFields() {
		return mNameFields;
	}

	public void addEmailFields(ContactEmailInfo info) {
		mEmailFields.add(info);
	}

	public ArrayList<ContactEmailInfo> getEmailFields() {
		return mEmailFields;
	}

	public void addIMFields(ContactImInfo info) {
		mIMFields.add(info);
	}

	public ArrayList<ContactImInfo> getIMFields() {
		return mIMFields;
	}

	public void addUrlFields(ContactUrlInfo info) {
		mUrlFields.add(info);
	}

	public ArrayList<ContactUrlInfo> getUrlFields() {
		return mUrlFields;
	}

	public void addPhoneFields(ContactPhoneInfo info) {
		mPhoneFields.add(info);
	}

	public ArrayList<ContactPhoneInfo> getPhoneFields() {
		return mPhoneFields;
	}

	public void addAddressFields(ContactAddressInfo info) {
		mAddressFields.add(info);
	}

	public ArrayList<ContactAddressInfo> getAddressFields() {
		return mAddressFields;
	}

	public void addOrganizationFields(ContactOrganizationInfo info) {
		mOrganizationFields.add(info);
	}

	/**
	 * Named unlike the other list getters, but it returns the organization list in the same way.
	 */
	public ArrayList<ContactOrganizationInfo> getContactOrganizationInfo() {
		return mOrganizationFields;
	}

	public void addDateTimeFields(ContactDateTimeInfo info) {
		mDateTimeFields.add(info);
	}

	public ArrayList<ContactDateTimeInfo> getDateTimeFields() {
		return mDateTimeFields;
	}

	public void addGroupMembership(String groupHref) {
		mGroupMembership.add(groupHref);
	}

	public ArrayList<String> getGroupMembership() {
		return mGroupMembership;
	}

	public void addHideField(ContactHideField info) {
		mHideFields.add(info);
	}

	public ArrayList<ContactHideField> getHideField() {
		return mHideFields;
	}

	public void addCustomField(ContactCustom info) {
		mCustomFields.add(info);
	}

	public ArrayList<ContactCustom> getCustomFields() {
		return mCustomFields;
	}
}
