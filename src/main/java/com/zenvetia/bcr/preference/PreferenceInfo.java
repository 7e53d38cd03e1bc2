/*
 * Keeps the app's settings in the default SharedPreferences and mirrors many of them in static
 * fields. init loads every stored value through readAllConfig and then fills in defaults: a UI
 * language taken from the system, a one-time reset of export language and index mode whenever the
 * stored kernel version differs from the bundled resource string, a default target account on
 * first run, and the front and rear recognition languages. Most methods that take a Context first
 * create the shared mPreferences handle if it is missing, so they can be called before init.
 * Setters save with commit, which blocks until the value is written. The evaluation status is
 * stored as a Base64-encoded decimal string under a Base64-encoded key.
 */
package com.zenvetia.bcr.preference;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.salesforce.R;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * All settings state is static. The single instance exists only so that the instance methods for
 * kernel version, first-run flag, country codes and cloud drive type can be called through
 * getInstance.
 */
public class PreferenceInfo {

    private static PreferenceInfo mInstance = null;
    /**
     * Shared preferences handle, created by whichever method runs first and then kept for the life
     * of the process.
     */
    private static SharedPreferences mPreferences = null;

    /**
     * Cached copies of stored values, filled by readAllConfig. mRecognizeLanguage, mUiLanguage and
     * mIndexMode read as -1 when never stored, and init replaces -1 in the UI and recognition
     * fields.
     */
    private static boolean mIsFirstRun = true;
    private static int mExportLanguage;
    private static int mRecognizeLanguage;
    private static int mBackRecognizeLanguage;
	private static int mUiLanguage;
	private static int mIndexMode;
    /**
     * Starts at (0, 0) and becomes (-1, -1) after init if no point was stored. This one object is
     * updated in place and handed out by getLinkFocusPoint.
     */
    private static Point mFocusPoint = new Point(0, 0);
    /**
     * Last evaluation status that was decoded or saved.
     */
    private static int mEvaluationStatus = 0;

    // Worldcard country list
    private String[] ASIA_COUNTRY_CODE = new String[] {
        "tw",
        "cn",
        "jp",
        "kr",
        "hk",
        "sg",
        "my",
        "id",
        "in",
        "us",
        "ca",
        "au",
        "uk",
        "fr",
        "de",
        "ch",
        "it",
        "es",
        "pt",
        "nl"
    };
    /**
     * Holds the same twenty codes as the list above in a different order.
     * getCustomCountryCodeValue picks one of the two lists by app version, so this order becomes
     * the order of the saved default string.
     */
    private String[] EUROPE_COUNTRY_CODE = new String[] {
        "us",
        "uk",
        "fr",
        "de",
        "ch",
        "it",
        "es",
        "pt",
        "nl",
        "ca",
        "tw",
        "cn",
        "jp",
        "kr",
        "hk",
        "sg",
        "my",
        "id",
        "au",
        "in"
    };

    /**
     * Private, so instances come only from init or getInstance.
     */
    private PreferenceInfo() {
    }

    /**
     * Must run before the static getters that return cached fields, such as getLinkFocusPoint,
     * since those fields hold nothing useful until preferences are read.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceInfo();
        }
        // readAllConfig returns false only when no preferences handle could be obtained; then no
        // defaults are applied.
        if (readAllConfig(context)) {
            // The UI language was never stored, so the system language is used for this session.
            // It is only kept in memory here, not written back.
            if (mUiLanguage == -1) { 
            	mUiLanguage = VersionManager.getSystemLang(context);
			}
            
            // App version ids 1, 2 and 3 select eastern name order, a rear recognition language of
            // 3, and the first country list in getCustomCountryCodeValue.
            int vision_id = VersionManager.getAppVersion(context);
            String kernelVersion = PreferenceInfo.getInstance().getKernelVersion(context);
            // The export-language and index-mode reset below runs once per info_KernelVersion:
            // it stores that version when done.
            if(context.getResources().getString(R.string.info_KernelVersion).compareTo(kernelVersion) != 0) {
	            // During the reset, only these three version ids set eastern name order to 1.
	            // Other ids leave it unchanged.
	            if (vision_id == 1 || vision_id == 2 || vision_id == 3) {
            		AppPreferenceManager.getInstance().setEasternNameOrder(context, 1);
            	}

                // Each reset returns the export language to 0, whatever was chosen before.
                mExportLanguage = 0;

                // change index mode by country
                String country = context.getResources().getConfiguration().locale.getCountry();
                // Country matching ignores case. A country outside this list keeps the index mode
                // read from preferences (-1 when never stored: it follows the system language).
                if( country.compareToIgnoreCase(Locale.TAIWAN.getCountry()) == 0 ) {
                    // Example: a locale country of "TW" or "tw" gives index mode 1, and "SE" gives
                    // 7.
                    mIndexMode = 1;
                } else if( country.compareToIgnoreCase(Locale.CHINA.getCountry()) == 0 ) {
                    mIndexMode = 0;
                } else if( country.compareToIgnoreCase(Locale.JAPAN.getCountry()) == 0 ) {
                	mIndexMode = 3;
                } else if( country.compareToIgnoreCase(Locale.KOREA.getCountry()) == 0 ) {
                	mIndexMode = 4;
                } else if( country.compareToIgnoreCase("th") == 0 ) {
                	mIndexMode = 6;
                } else if( country.compareToIgnoreCase("se") == 0 ) {
                	mIndexMode = 7;
                }

                // The reset values are saved first and the kernel version last, so the reset does
                // not repeat on later starts unless the bundled version string changes.
                AppPreferenceManager.getInstance().setExportLang(context, mExportLanguage);
                AppPreferenceManager.getInstance();
                AppPreferenceManager.setIndexMode(context, mIndexMode);
                AppPreferenceManager.getInstance().setKernelVersion(context, context.getResources().getString(R.string.info_KernelVersion));
            }

            // First run only: the flag is cleared in memory and in preferences before the account
            // is picked, so later starts skip the account choice.
            if (mIsFirstRun == true) {
                mIsFirstRun = false;
                PreferenceInfo.getInstance().setFirstRun(context, mIsFirstRun);
                setDefaultAccount(context);
            }

            // The front language was never stored, so it takes the UI language resolved above and
            // saves it. Example: with no stored UI language, the system language becomes both
            // values.
            if (mRecognizeLanguage == -1) {
                mRecognizeLanguage = mUiLanguage;

                setRecognizeLanguage(context, mRecognizeLanguage);
            }
            // The rear value reads as 3 when never stored, so this branch runs only when -1 was
            // explicitly saved.
            if (mBackRecognizeLanguage == -1) {
                mBackRecognizeLanguage = mUiLanguage;

                if (vision_id == 1 || vision_id == 2 || vision_id == 3) {
                    mBackRecognizeLanguage = 3;
                }

                setRearRecognizeLanguage(context, mBackRecognizeLanguage);
            }
        }
    }

    /**
     * Reads every cached field in one pass, each with its own missing-key default, and overwrites
     * whatever the fields held before.
     */
    private static boolean readAllConfig(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mIsFirstRun = mPreferences.getBoolean(
                    "first_run_key", true);
            mExportLanguage = mPreferences.getInt(
                    "export_language_key", 0);
            mRecognizeLanguage = mPreferences.getInt(
                    "recognize_language_key", -1);
            mBackRecognizeLanguage = mPreferences.getInt(
                    "back_recognize_language_key", 3);

            mUiLanguage = mPreferences.getInt(
                    "ui_language_key", -1);

			mIndexMode = mPreferences.getInt(
					"operating_index_mode_key", -1);
			
			// Missing coordinates read as -1 each. The existing Point is changed in place, so
			// references already returned by getLinkFocusPoint see the new values.
			int x = mPreferences.getInt("link_focus_xpoint", -1);
			int y = mPreferences.getInt("link_focus_ypoint", -1);
			mFocusPoint.set(x, y);

            return true;
        }
		else {
            return false;
		}
    }

	/**
	 * Stores the value exactly as given. The caller decides what the long means.
	 */
	public static void setSubscriptionCheckTime(Context context, long check_time) {
		if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putLong("subscription_check_time", check_time);
            editor.commit();
        }
	}
	
	/**
	 * Returns 0 when no check time was ever stored.
	 */
	public static long getSubscriptionCheckTime(Context context) {
		long subscription_check_time = 0;
        if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        subscription_check_time = mPreferences.getLong("subscription_check_time", 0);
  
        return subscription_check_time;
	}

    /*
     * Key: kernel_version_key Default: "20100000"
     */
    public String getKernelVersion(Context context) {
		// init calls this through getInstance and compares the result with the bundled kernel
		// version string to decide whether to reset.
		if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String kernelVersion = mPreferences.getString("kernel_version_key", "20100000");
        return kernelVersion;
    }

    /**
     * Creates the instance on first use; init does the same, so the two can be called in either
     * order.
     */
    public static PreferenceInfo getInstance() {
        if (mInstance == null) {
            mInstance = new PreferenceInfo();
        }

        return mInstance;
    }

    /**
     * Writes only to preferences and leaves mIsFirstRun alone; init updates that field itself.
     * Returns false only when no preferences handle exists.
     */
    public boolean setFirstRun(Context context, boolean isFirstRun) {
		if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("first_run_key", isFirstRun);
            editor.commit();

            return true;
        }
		else {
            return false;
		}
    }

	/**
	 * Makes the first device account whose type equals com.google, ignoring case, the target
	 * account, with the all-contacts category and the local category index. If no such account
	 * exists, nothing is set.
	 */
	private static void setDefaultAccount(Context context) {
		AccountManager am = AccountManager.get(context);
		if (am != null) {
			// find gmail account.
			for (Account account : am.getAccounts()) {
				if (account.type.compareToIgnoreCase("com.google") == 0) {
					AppPreferenceManager.getInstance().setTargetAccountName(
							context, account.name);
					AppPreferenceManager.getInstance().setTargetAccountType(
							context, account.type);
					AppPreferenceManager.getInstance().setTargetAccountCategory(
							context, context.getResources().getString(R.string.Com_AllContacts));
					AppPreferenceManager.getInstance().setTargetAccountCategoryID(
							context, GroupDefs.LOCAL_CATEGORY_INDEX);

					// Stops at the first match, so any later accounts of the same type are
					// ignored.
					break;
				}
			}
		}
	}

    /**
     * Updates the cached field and the stored value together, so readers of either see the same
     * language.
     */
    public static boolean setRecognizeLanguage(Context context, int recognizeLanguage) {
        boolean result = true;

        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mRecognizeLanguage = recognizeLanguage;

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("recognize_language_key", mRecognizeLanguage);
            editor.commit();
        }
		else {
            result = false;
		}

        return result;
    }
    /**
     * Works like setRecognizeLanguage but for the rear field and key.
     */
    public static boolean setRearRecognizeLanguage(Context context, int back_recognizeLanguage) {
        boolean result = true;

        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mBackRecognizeLanguage = back_recognizeLanguage;

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("back_recognize_language_key", mBackRecognizeLanguage);
            editor.commit();
        }
		else {
            result = false;
		}

        return result;
    }

    /**
     * Returns the shared cached Point, not a copy, so a caller that changes it also changes the
     * cache without saving.
     */
    public static Point getLinkFocusPoint() {
    	return mFocusPoint;
    }
    
  	/**
  	 * Saves the coordinates, then copies them into the cached Point, so the passed pt is not kept.
  	 */
  	public static boolean setLinkFocusPoint(Context context, Point pt) {
  		boolean result = true;

  		if (mPreferences == null) {
  			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  		}

  		if (mPreferences != null) {
  			SharedPreferences.Editor editor = mPreferences.edit();
  			editor.putInt("link_focus_xpoint", pt.x);
  			editor.putInt("link_focus_ypoint", pt.y);
  			editor.commit();
  			
  			mFocusPoint.x = pt.x;
  			mFocusPoint.y = pt.y;
  		}
		else {
  			result = false;
		}

  		return result;
  	}
    
    /**
     * Always writes the result back through setUiLanguage. The first call therefore saves the
     * system language, and later calls keep returning it even if the system language changes.
     */
    public static int getUiLanguage(Context context) {
        int language;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        language = mPreferences.getInt("ui_language_key", -1);
        if (language == -1) {
        	mUiLanguage = VersionManager.getSystemLang(context);
        	language = mUiLanguage;
        }

        PreferenceInfo.setUiLanguage(context, language);

        return language;
    }

    /**
     * Returns false and changes nothing when no preferences handle exists.
     */
    public static boolean setUiLanguage(Context context, int uiLanguage) {
        boolean result = true;

        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mUiLanguage = uiLanguage;

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("ui_language_key", uiLanguage);
            editor.commit();
        }
		else {
            result = false;
		}

        return result;
    }

    /**
     * Returns -1 when the stored-or-default string is null or empty, and 0 when it cannot be
     * Base64-decoded or read as UTF-8. Otherwise it returns the decoded integer, which is also
     * cached. Example: the encoding of "2" decodes to "2" and returns 2.
     */
    public static int getEvaluationStatus(Context context)
    {
        int evaluationStatus;

        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    	
        String encodedValue = mPreferences.getString(Base64.encode("Evaluation Status".getBytes()),
                                                     Base64.encode("".getBytes()));
        if(encodedValue != null && !encodedValue.isEmpty()) {
            try {
                byte[] decodedValue = Base64.decode(encodedValue.getBytes());
                String decodedStr = new String(decodedValue, "UTF-8");
                Integer decodedInt = Integer.valueOf(decodedStr);
                evaluationStatus = decodedInt.intValue();
                mEvaluationStatus = evaluationStatus;                
                return evaluationStatus;
            }
            catch (Base64DecoderException e) {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return 0;
        }
        else {
            return -1;
        }        
    }
    
    /**
     * Uses the same decoding as the method above, but a missing key defaults to the encoding of
     * default_value. Example: with default_value 5 and no key, "5" is encoded, decoded and
     * returned as 5. An empty string and a decode failure both give 0.
     */
    public static int getEvaluationStatus(Context context, int default_value)
    {
        int evaluationStatus;

        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    	
        String encodedValue = mPreferences.getString(Base64.encode("Evaluation Status".getBytes()),
                                                     Base64.encode((""+default_value).getBytes()));
        if(encodedValue != null && !encodedValue.isEmpty()) {
            try {
                byte[] decodedValue = Base64.decode(encodedValue.getBytes());
                String decodedStr = new String(decodedValue, "UTF-8");
                Integer decodedInt = Integer.valueOf(decodedStr);
                evaluationStatus = decodedInt.intValue();
                mEvaluationStatus = evaluationStatus;                
                return evaluationStatus;
            }
            catch (Base64DecoderException e) {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return 0;
        }
        else {
            return 0;            
        }
    }

    /**
     * Saves the decimal text of the status in Base64 under the Base64-encoded key, which is the
     * form both getters decode. Example: 3 becomes the encoding of "3".
     */
    public static boolean setEvaluationStatus(Context context, int evaluationStatus)
    {
        boolean result = true;

        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {            
            mEvaluationStatus = evaluationStatus;

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(Base64.encode("Evaluation Status".getBytes()), 
            		         Base64.encode((""+mEvaluationStatus).getBytes()));
            editor.commit();
        }
		else {
            result = false;
		}

        return result;
    }
    
    /**
     * Returns whatever string was saved, or an empty string if none was.
     */
    public static String getExpiredDate(Context context)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String expiredDate = mPreferences.getString("Subscription Expired Date", "");
		return expiredDate;
    }

    /**
     * Does nothing when no preferences handle exists and reports no result; the same holds for the
     * other void setters below.
     */
    public static void setExpiredDate(Context context, String s)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if(mPreferences != null)
        {
        	SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("Subscription Expired Date", s);
            editor.commit();
        }
    }

    /**
     * Same as getExpiredDate but for its own key. Returns an empty string when none was saved.
     */
    public static String getExpiredTolerantDate(Context context)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String tolerantDate = mPreferences.getString("Subscription Expired Tolerant Date", "");
		return tolerantDate;
    }

    public static void setExpiredTolerantDate(Context context, String s)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if(mPreferences != null)
        {
        	SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("Subscription Expired Tolerant Date", s);
            editor.commit();
        }
    }
    
    /**
     * Returns the stored payment method string, or an empty string when none was saved.
     */
    public static String getSubscriptionPayment(Context context)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String payment = mPreferences.getString("Subscription Payment Method", "");
		return payment;
    }

    public static void setSubscriptionPayment(Context context, String s)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if(mPreferences != null)
        {
        	SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("Subscription Payment Method", s);
            editor.commit();
        }
    }
    
    /**
     * Returns an empty string when no subscription account was saved.
     */
    public static String getSubscriptionAccount(Context context)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String account = mPreferences.getString("Subscription Account", "");
		return account;
    }

    public static void setSubscriptionAccount(Context context, String s)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if(mPreferences != null)
        {
        	SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("Subscription Account", s);
            editor.commit();
        }
    }

    /**
     * Returns false when the flag was never stored.
     */
    public static boolean getAutoRenewSubscriptionStatus(Context context)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        boolean autoRenew = mPreferences.getBoolean("Subscription Auto Renew", false);
		return autoRenew;
    }

    public static void setAutoRenewSubscriptionStatus(Context context, boolean b)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if(mPreferences != null)
        {
        	SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("Subscription Auto Renew", b);
            editor.commit();
        }
    }

    /**
     * Returns an empty string until an account has been saved.
     */
    public static String getLoginSalesforceAccount(Context context)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String account = mPreferences.getString("Login Salesforce Account", "");
		return account;
    }

    public static void setLoginSalesforceAccount(Context context, String s)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if(mPreferences != null)
        {
        	SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("Login Salesforce Account", s);
            editor.commit();
        }
    }

    /**
     * If nothing is stored, or an empty string is stored, builds a comma-terminated list from one
     * country array, saves it and returns it. Otherwise it returns the stored string unchanged.
     * Example: version 2 gives "tw,cn,jp,...,nl," with a trailing comma.
     */
    public String getCustomCountryCodeValue(Context context)
    {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        String value = mPreferences.getString("custom_country_code_key", "");
        if(value.length() == 0)
        {
            String countryCode[] = null;
            int vision_id = VersionManager.getAppVersion(context);

            if(vision_id == 1 || vision_id == 2 || vision_id == 3) {
                countryCode = ASIA_COUNTRY_CODE;
            } else {
                countryCode = EUROPE_COUNTRY_CODE;
            }

            for(int i = 0 ; i < countryCode.length ; i++) {
                if(i < 24) {
                    value += countryCode[i] + ",";
                }
            }
        	SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("custom_country_code_key", value);
            editor.commit();
        }

        // Rereads the key, falling back to the built value, so the result matches what is stored.
        value = mPreferences.getString("custom_country_code_key", value);
        return value;
    }

    /**
     * Saving an empty string makes the next getCustomCountryCodeValue rebuild and save the default
     * list.
     */
    public boolean setCustomCountryCodeValue(Context context, String value)
    {
        boolean result = true;

        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("custom_country_code_key", value);
            editor.commit();
        }
		else {
            result = false;
		}

        return result;
    }

    /*
     * Key: cloud_drive_type_id_key
     */
    public int getCloudDriveType(Context context) {
        // Reads preferences on every call instead of a cached field. Returns -1 when no type was
        // ever stored.
        int cloud_drive_type_id = -1;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        cloud_drive_type_id = mPreferences.getInt("cloud_drive_type_id_key", -1);

        return cloud_drive_type_id;
    }
}
