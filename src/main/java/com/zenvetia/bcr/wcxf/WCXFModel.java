/*
 * Models one exchange-file card record as public fields; the only behaviour is formatting dates.
 * WCXFModel owns a single WCCardRecord, which keeps multi-valued data either in string lists or in
 * small holder classes that split the values by kind, such as work, home or fax. The record and
 * all of its holders and lists are created up front, except mBirthday, while the leaf classes
 * WCCardName, WCCardCompany, WCCardAddressDetail and WCCardUserDefine leave their strings null
 * until a reader fills them. WCXFDate turns its numeric parts into the stored text form.
 */
package com.zenvetia.bcr.wcxf;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One record of a WorldCard exchange file (.wcxf). Every list is allocated and starts empty.
 */
public class WCXFModel {
	/**
	 * Created with the model, so callers can reach the record's lists without a null check.
	 */
	public WCCardRecord mWCCardRecord = new WCCardRecord();

	public static class WCCardRecord {
		public String mUniqueID = "";
		public ArrayList<String> mPPAccountArray = new ArrayList<String>();
		public ArrayList<WCCardName> mNameArray = new ArrayList<WCCardName>();
		public ArrayList<String> mNickNameArray = new ArrayList<String>();
		public ArrayList<WCCardCompany> mCompanyArray = new ArrayList<WCCardCompany>();
		public ArrayList<String> mDepartmentArray = new ArrayList<String>();
		public ArrayList<String> mPositionArray = new ArrayList<String>();
		/**
		 * The holder objects are created here as well, and each of their per-kind lists starts
		 * empty.
		 */
		public WCCardAddress mAddress = new WCCardAddress();
		public WCCardPhone mPhone = new WCCardPhone();
		public WCCardURL mURL = new WCCardURL();
		public WCCardEmail mEmail = new WCCardEmail();
		public WCCardIM mIM = new WCCardIM();
		public ArrayList<String> mSkypeArray = new ArrayList<String>();
		public ArrayList<String> mUnifiedBusinessNumberArray = new ArrayList<String>();
		public String mNote = "";
		public WCCardDate mDate = new WCCardDate();
		/**
		 * Null when the record has no birthday.
		 */
		public WCXFDate mBirthday;
		/**
		 * "vWCXF_SEX_Male", "vWCXF_SEX_Female" or "" when not given.
		 */
		public String mSex = "";
		public ArrayList<WCCardUserDefine> mUserDefineArray = new ArrayList<WCCardUserDefine>();
		/**
		 * Unlike mBirthday, these three dates always exist; one that was never read keeps month 0
		 * and formats as "".
		 */
		public WCXFDate mCreateTime = new WCXFDate();
		public WCXFDate mModifiedTime = new WCXFDate();
		public WCXFDate mRecognizedTime = new WCXFDate();
		/**
		 * Recognition kernel language IDs, as text.
		 */
		public String mFrontRecogLang = "";
		/**
		 * Holds the back side's IDs in the same text form.
		 */
		public String mBackRecogLang = "";
	}

	/**
	 * Every part starts null, unlike the record's own strings, so readers must expect null for any
	 * part that was not set.
	 */
	public static class WCCardName {
		public String mPrefix;
		public String mFirst;
		public String mMiddle;
		public String mLast;
		public String mSuffix;
		public String mFull;
		public String mPhoneticFirst;
		public String mPhoneticMiddle;
		public String mPhoneticLast;
		public String mPhoneticFull;
	}

	public static class WCCardCompany {
		public String mName;
		public String mPhonetic;
	}

	public static class WCCardAddress {
		public ArrayList<WCCardAddressDetail> mWorkArray = new ArrayList<WCCardAddressDetail>();
		public ArrayList<WCCardAddressDetail> mHomeArray = new ArrayList<WCCardAddressDetail>();
		public ArrayList<WCCardAddressDetail> mOtherArray = new ArrayList<WCCardAddressDetail>();
	}

	/**
	 * The strings start null; only mFormat has a set default.
	 */
	public static class WCCardAddressDetail {
		public String mStreet;
		public String mCity;
		public String mState;
		public String mZIP;
		public String mCountry;
		public String mCountryCode;
		public String mGPS;
		/**
		 * Address format ID; -1 lets it be derived.
		 */
		public int mFormat = -1;
	}

	/**
	 * Holds one list per phone kind, each created empty.
	 */
	public static class WCCardPhone {
		public ArrayList<String> mWorkArray = new ArrayList<String>();
		public ArrayList<String> mHomeArray = new ArrayList<String>();
		public ArrayList<String> mWorkFaxArray = new ArrayList<String>();
		public ArrayList<String> mHomeFaxArray = new ArrayList<String>();
		public ArrayList<String> mOtherArray = new ArrayList<String>();
		public ArrayList<String> mIPhoneArray = new ArrayList<String>();
		public ArrayList<String> mMobileArray = new ArrayList<String>();
		public ArrayList<String> mMainArray = new ArrayList<String>();
		public ArrayList<String> mGoogleVoiceArray = new ArrayList<String>();
		public ArrayList<String> mPagerArray = new ArrayList<String>();
	}

	public static class WCCardURL {
		public ArrayList<String> mHomeArray = new ArrayList<String>();
		public ArrayList<String> mWorkArray = new ArrayList<String>();
		public ArrayList<String> mHomePageArray = new ArrayList<String>();
		public ArrayList<String> mBlogArray = new ArrayList<String>();
		public ArrayList<String> mProfileArray = new ArrayList<String>();
		public ArrayList<String> mOtherArray = new ArrayList<String>();
	}

	public static class WCCardEmail {
		public ArrayList<String> mHomeArray = new ArrayList<String>();
		public ArrayList<String> mWorkArray = new ArrayList<String>();
		public ArrayList<String> mOtherArray = new ArrayList<String>();
	}

	/**
	 * There is only a work slot, and inside it the IM addresses are kept per service.
	 */
	public static class WCCardIM {
		public WCCardIMDetail mWork = new WCCardIMDetail();
	}

	public static class WCCardIMDetail {
		public ArrayList<String> mAIMArray = new ArrayList<String>();
		public ArrayList<String> mGoogleTalkArray = new ArrayList<String>();
		public ArrayList<String> mICQArray = new ArrayList<String>();
		public ArrayList<String> mJabberArray = new ArrayList<String>();
		public ArrayList<String> mMSNArray = new ArrayList<String>();
		public ArrayList<String> mQQArray = new ArrayList<String>();
		public ArrayList<String> mYahooMessengerArray = new ArrayList<String>();
	}

	/**
	 * Holds anniversaries and other dates; the birthday lives apart in WCCardRecord.mBirthday.
	 */
	public static class WCCardDate {
		public ArrayList<WCXFDate> mAnniversaryArray = new ArrayList<WCXFDate>();
		public ArrayList<WCXFDate> mOtherArray = new ArrayList<WCXFDate>();
	}

	/**
	 * The label and content start null.
	 */
	public static class WCCardUserDefine {
		public String mLabel;
		public String mContent;
	}

	/**
	 * A date and time; a month of 0 means unset.
	 */
	public static class WCXFDate {
		/**
		 * All parts default to 0, so a new WCXFDate counts as unset until mMonth is given.
		 */
		public int mYear;
		/**
		 * 1-12.
		 */
		public int mMonth;
		public int mDay;
		public int mHour;
		public int mMinute;
		public int mSecond;

		/**
		 * Returns the stored form yyyy-MM-dd'T'HH:mm:ss'Z', or "" when the date is unset.
		 */
		public String getDateString() {
			// Only the month is tested: 0 or below means unset, while month 13 or day 0 would
			// still be formatted.
			if (mMonth <= 0)
				return "";
			// Each part is zero-padded, the year to at least four digits and the others to two, so
			// year 7, month 3, day 9 at 4:05:06 gives "0007-03-09T04:05:06Z". Locale.US keeps the
			// digits ASCII whatever the device locale is.
			return String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02dZ", mYear, mMonth, mDay, mHour, mMinute, mSecond);
		}
	}
}
