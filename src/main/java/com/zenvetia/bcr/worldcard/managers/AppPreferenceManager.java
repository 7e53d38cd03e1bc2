/*
 * Stores and reads the app's settings and counters in the default SharedPreferences, which is
 * obtained on first use and cached in a static field. Each getter reads one key and returns a
 * fixed fallback when the key is absent. Each setter writes one key and commits synchronously. A
 * few getters work out their fallback at run time, from the system language code, the external
 * storage path or a device address. The two card counters are stored as Base64 text, and
 * subscription and evaluation values are handed to PreferenceInfo instead of being stored here.
 * Static accessors are called directly; the instance accessors are reached through the single
 * object returned by getInstance, and both kinds read the same cached preferences.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.zenvetia.bcr.license.PPLicenseChecker;
import com.zenvetia.bcr.preference.PreferenceInfo;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * All state is static, so the object handed out by getInstance carries no data of its own. Its
 * instance methods work on the same cached preferences as the static ones, and the split between
 * static and instance methods only changes how callers reach them.
 */
public class AppPreferenceManager {

	/**
	 * Holds the default SharedPreferences once a method has fetched it. The first call supplies
	 * the Context, and the field is never reset, so Contexts passed to later calls are used only
	 * for lookups such as the system language. Every accessor goes through this field, either via
	 * getPreferences or via an identical inline null check.
	 */
	private static SharedPreferences mPreferences = null;
	/**
	 * Lazily created by getInstance and kept for the life of the process.
	 */
	private static AppPreferenceManager mInstance = null;

	/**
	 * Being private, the constructor leaves getInstance as the only way to get an object for the
	 * instance accessors.
	 */
	private AppPreferenceManager() {}
	
	/**
	 * Returns false until setHasMoveImagePath has committed true, because false is the fallback
	 * for a missing key.
	 */
	public static boolean getHasMoveImagePath(Context context) {
		return getPreferences(context).getBoolean("has_move_image_path_key", false);
	}

	/**
	 * Fetches the default SharedPreferences on the first call and returns the cached object on
	 * every later call. Whichever caller comes first decides which Context is used.
	 */
	private static SharedPreferences getPreferences(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mPreferences;
	}

	/**
	 * commit writes to disk synchronously and returns whether the write succeeded, and this method
	 * hands that result to the caller.
	 */
	public static boolean setHasMoveImagePath(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("has_move_image_path_key", value).commit();
	}
	
	/**
	 * The fallback, the external storage directory as a string, is computed on every call, even
	 * when a stored path exists and is returned instead.
	 */
	public static String getCardDataPathValue(Context context) {
		return getPreferences(context).getString("card_data_path_key", Environment.getExternalStorageDirectory().toString());
	}
	
	/**
	 * The commit result is not passed back, so callers cannot tell whether the new path was saved.
	 */
	public static void setCardDataPathValue(Context context, String cardDataPath) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString("card_data_path_key", cardDataPath);
		editor.commit();
	}
	
	/**
	 * Stores the count as Base64 of its decimal text rather than as an int. For example, 25
	 * becomes the text "25", then the UTF-8 bytes 0x32 0x35, then "MjU=" followed by the newline
	 * that Base64.DEFAULT appends. getMaxCardLimit reverses these steps, so both must keep the
	 * same flag and charset.
	 */
	public static void setMaxCardLimit(Context context, int count) {
		String encoding = null;

		// Every Java platform must support UTF-8, so the catch branch is not expected to run; if
		// it did, encoding would stay null.
		try {
			encoding = Base64.encodeToString(Integer.toString(count).getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The key contains spaces and must match getMaxCardLimit's key character for character.
		getPreferences(context).edit().putString("Max Card Count", encoding).commit();
	}
	
	/**
	 * Reverses setMaxCardLimit: reads the stored text, decodes it from Base64, rebuilds a UTF-8
	 * string and parses it as an int. For example, "MjU=\n" decodes to "25" and returns 25. Text
	 * that passes StringUtil.isValid but does not decode to a decimal integer makes
	 * Integer.valueOf throw NumberFormatException, which this method does not catch.
	 */
	public static int getMaxCardLimit(Context context) {
		String stringEncoding = getPreferences(context).getString("Max Card Count", "");
		
		// When the stored text fails StringUtil.isValid, 0 is returned and no decoding is tried.
		if (!StringUtil.isValid(stringEncoding))
			return 0;
		
		byte[] binaryEncoding = Base64.decode(stringEncoding, Base64.DEFAULT);
		String originalString = null;
		
		try {
			originalString = new String(binaryEncoding, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// originalString stays null only if the UTF-8 conversion threw, and in that case the limit
		// is reported as 0.
		if (originalString != null)
			return Integer.valueOf(originalString);
		else
			return 0;
	}

	
	/**
	 * Uses the same Base64-of-decimal-text scheme as setMaxCardLimit under its own key. For
	 * example, 3 is stored as "Mw==" plus a newline. getUsedCardNumber must decode it with the
	 * same flag and charset.
	 */
	public static void setUsedCardNumber(Context context, int count) {
		String encoding = null;

		try {
			encoding = Base64.encodeToString(Integer.toString(count).getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		getPreferences(context).edit().putString("Used Card Count", encoding).commit();
	}
	
	/**
	 * Decodes the value written by setUsedCardNumber and returns 0 when the stored text fails
	 * StringUtil.isValid. Stored text that decodes to non-numeric characters makes Integer.valueOf
	 * throw.
	 */
	public static int getUsedCardNumber(Context context) {
		String stringEncoding = getPreferences(context).getString("Used Card Count", "");
		
		if (!StringUtil.isValid(stringEncoding))
			return 0;
		
		byte[] binaryEncoding = Base64.decode(stringEncoding, Base64.DEFAULT);
		String originalString = null;
		
		try {
			originalString = new String(binaryEncoding, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (originalString != null)
			return Integer.valueOf(originalString);
		else
			return 0;
	}
	
	/**
	 * Forwards to PreferenceInfo, the same target that setAutoRenewalStatus uses, so these values
	 * live wherever PreferenceInfo keeps them rather than in the cached preferences of this class.
	 */
	public static void setAutoRenewSubscriptionStatus(Context context, Boolean isChecked) {
		PreferenceInfo.setAutoRenewSubscriptionStatus(context, isChecked);
	}
	
	/**
	 * The expiry strings are passed through unchanged, and this class does no format check on
	 * them.
	 */
	public static void setExpiredDate(Context context, String slotDate) {
		PreferenceInfo.setExpiredDate(context, slotDate);
	}
	
	public static void setExpiredTolerantDate(Context context, String slotDate) {
		PreferenceInfo.setExpiredTolerantDate(context, slotDate);
	}

	public static void setSubscriptionPayment(Context context, String payment) {
		PreferenceInfo.setSubscriptionPayment(context, payment);
	}
		
	public static void setSubscriptionAccount(Context context, String account) {
		PreferenceInfo.setSubscriptionAccount(context, account);
	}

	/**
	 * Reads back what setExpiredTolerantDate stored through PreferenceInfo.
	 */
	public static String getExpiredTolerantDate(Context context) {
		return PreferenceInfo.getExpiredTolerantDate(context);
	}

	public static String getExpiredDate(Context context) {
		return PreferenceInfo.getExpiredDate(context);
	}
	
	/**
	 * Reads the flag that both setAutoRenewSubscriptionStatus and setAutoRenewalStatus write.
	 */
	public static boolean getAutoRenewalStatus(Context context) {
		return PreferenceInfo.getAutoRenewSubscriptionStatus(context);
	}

	public static void setAutoRenewalStatus(Context context, boolean value) {
		PreferenceInfo.setAutoRenewSubscriptionStatus(context, value);
	}
	
	/**
	 * The evaluation status is an int held by PreferenceInfo, and getEvaluationStatus reads it
	 * back from there.
	 */
	public static void setEvaluationStatus(Context context, int value) {
		PreferenceInfo.setEvaluationStatus(context, value);
	}
	
	public static int getEvaluationStatus(Context context) {
		return PreferenceInfo.getEvaluationStatus(context);
	}

	/**
	 * Reads the key dock_auto_mode_key, which defaults to true, so the mode counts as on until
	 * false is committed.
	 */
	public static boolean getPhonekitModeValue(Context context) {
		return getPreferences(context).getBoolean("dock_auto_mode_key", true);
	}
	
	public static boolean setPhonekitModeValue(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("dock_auto_mode_key", value).commit();
	}
	
	/**
	 * Paired with setPhoneFormatValue; the method names differ, but both use phone_format_key.
	 */
	public static boolean getAutoPhoneFormatValue(Context context) {
		return getPreferences(context).getBoolean("phone_format_key", true);
	}
	
	public static boolean setPhoneFormatValue(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("phone_format_key", value).commit();
	}
		
	/**
	 * Defaults to true when unset, like the phone format and country code flags next to it.
	 */
	public static boolean getFirstCharUpperCaseValue(Context context) {
		return getPreferences(context).getBoolean("first_char_to_upper_case_key", true);
	}

	public static boolean setFirstCharUpperCaseValue(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("first_char_to_upper_case_key", value).commit();
	}
	
	/**
	 * Paired with setPhoneCountryCodeValue through phone_country_code_key, and true when unset.
	 */
	public static boolean getAutoPhoneCountryCodeValue(Context context) {
		return getPreferences(context).getBoolean("phone_country_code_key", true);
	}
	
	public static boolean setPhoneCountryCodeValue(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("phone_country_code_key", value).commit();
	}
	
	/**
	 * Returns the stored text exactly as setPasswordContent wrote it, or an empty string when none
	 * was written. No encoding is applied, unlike the card counters.
	 */
	public static String getPasswordContent(Context context) {
		return getPreferences(context).getString("password_content_key", "");
	}
	
	public static boolean setPasswordContent(Context context, String password) {
		return getPreferences(context).edit().putString("password_content_key", password).commit();
	}
	
	/**
	 * Defaults to true, so exporting to contacts counts as on until false is committed.
	 */
	public static boolean getExportToContact(Context context) {
		return getPreferences(context).getBoolean("export_contact_check_key", true);
	}
	
	public static boolean setExportToContact(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("export_contact_check_key", value).commit();
	}
	
	/**
	 * Returns 0 when no sort field has been saved.
	 */
	public static int getSortField(Context context) {
		return getPreferences(context).getInt("cardholder_sortby_id_key", 0);
	}

	public static boolean setSortField(Context context, int value) {
		return getPreferences(context).edit().putInt("cardholder_sortby_id_key", value).commit();
	}
	
	/**
	 * The stored operating_index_mode_key always wins when present. The sortingOrdernumberField
	 * argument only chooses which fallback is used when the key is missing. Fields 1, 2, 3 and any
	 * unlisted field get a fixed fallback (for field 1 it depends on the system language). Field 6
	 * uses -1 as a marker for "unset" and then maps the language code to a mode.
	 */
	public static int getIndexMode(Context context, int sortingOrdernumberField) {
		switch(sortingOrdernumberField) {
			case 1:
				// For field 1, the fallback is 1 when VersionManager.getSystemLang reports 0 and 0
				// for any other code.
				if (VersionManager.getSystemLang(context) == 0) {
					return getPreferences(context).getInt("operating_index_mode_key", 1);
				} else {
					return getPreferences(context).getInt("operating_index_mode_key", 0);
				}
				
			case 2:
				return getPreferences(context).getInt("operating_index_mode_key", 3);
				
			case 3:
				return getPreferences(context).getInt("operating_index_mode_key", 4);
				
			case 6:
				// -1 serves as the "not stored" marker, so a stored -1 is treated as missing, and
				// the language-based mapping below runs.
				int index = getPreferences(context).getInt("operating_index_mode_key", -1);
				if (index != -1) {
					return index;
				} else {
					// No stored mode yet: derive the default from the system language
					switch (VersionManager.getSystemLang(context)) {
						// For example, with nothing stored, field 6 and language code 15 return 3;
						// code 11 returns 7; a code with no case, such as 5, returns 5.
						case 0:
						case 1:
							return 2;
						case 2:
							return 0;
						case 11:
							return 7;
						case 15:
							return 3;
						case 16:
							return 4;
						case 26:
							return 6;
						default:
							return 5;
					}						
				}
				
			// Every sort field other than 1, 2, 3 and 6 falls back to mode 5.
			default:
				return getPreferences(context).getInt("operating_index_mode_key", 5);
		}
		
	}

	/**
	 * Writes the one key that getIndexMode reads for every sort field, so a saved mode applies
	 * whatever field is passed later. Saving -1 makes field 6 fall back to the language mapping
	 * again.
	 */
	public static boolean setIndexMode(Context context, int value) {
		return getPreferences(context).edit().putInt("operating_index_mode_key", value).commit();
	}
	
	/**
	 * The image-process and camera accessors below repeat the lazy fetch inline instead of calling
	 * getPreferences, but they fill the same static field.
	 */
	public static boolean getImageProcessLightValue(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getBoolean("image_process_light", true);
	}
	
	/**
	 * Writes the flag and returns true whenever the preferences object exists. The commit result
	 * is discarded, so the return value does not show whether the write reached disk.
	 */
	public static boolean setImageProcessLightValue(Context context, boolean flag) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putBoolean("image_process_light", flag);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reads image_process_twist and returns true when it is unset.
	 */
	public static boolean getImageProcessTwistValue(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getBoolean("image_process_twist", true);
	}
	
	/**
	 * Follows the same pattern as setImageProcessLightValue: it commits, discards the commit
	 * result and returns true once the preferences exist.
	 */
	public static boolean setImageProcessTwistValue(Context context, boolean flag) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putBoolean("image_process_twist", flag);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The camera flash defaults to false. getQRCodeCameraFlashValue uses a separate key, so the
	 * two settings are independent.
	 */
	public static boolean getCameraFlashValue(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mPreferences.getBoolean("camera_flash", false);
	}
	
	/**
	 * Saves the camera flash flag and returns true without checking the commit result.
	 */
	public static boolean setCameraFlashValue(Context context, boolean flag) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putBoolean("camera_flash", flag);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns false when card_side_mode has never been written.
	 */
	public static boolean getCardSideValue(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getBoolean("card_side_mode", false);
	}
	
	/**
	 * Stores the card side flag using the same commit-and-return-true pattern.
	 */
	public static boolean setCardSideValue(Context context, boolean flag) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putBoolean("card_side_mode", flag);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * For the back side, returns the stored value or 3. For the front side, a missing key (seen as
	 * -1) is first filled with the system language code through setRecognizeLanguage and then
	 * read. The first front-side read therefore saves the language code, and later reads return
	 * that saved value even if the system language changes.
	 */
	public static int getRecognizeLanguage(Context context, boolean isBackSide) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (isBackSide) {
			return mPreferences.getInt("back_recognize_language_key", 3);
		} else {
			// Uses -1 as the absent marker, so a stored -1 also triggers this seeding again.
			if (mPreferences.getInt("recognize_language_key", -1) == -1)
				setRecognizeLanguage(context, false, VersionManager.getSystemLang(context));
			return mPreferences.getInt("recognize_language_key", 3);
		}
	}
	
	/**
	 * isBackSide picks the key: false writes recognize_language_key and true writes
	 * back_recognize_language_key. Both writes go through the same editor and commit.
	 */
	public static boolean setRecognizeLanguage(Context context, boolean isBackSide, int value) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        if(isBackSide == false) {
	        	editor.putInt("recognize_language_key", value);
	        } else {
	        	editor.putInt("back_recognize_language_key", value);
	        }	        	
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns 0 when no camera mode has been saved.
	 */
	public static int getCameraMode(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getInt("camera_mode_key", 0);
	}
	
	/**
	 * Saves the camera mode int and returns true without checking the commit result.
	 */
	public static boolean setCameraMode(Context context, int mode) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putInt("camera_mode_key", mode);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The QR code scanner's flash setting, stored separately from camera_flash and false when
	 * unset.
	 */
	public static boolean getQRCodeCameraFlashValue(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getBoolean("qrcode_camera_flash", false);
	}

	public static boolean setQRCodeCameraFlashValue(Context context, boolean flag) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putBoolean("qrcode_camera_flash", flag);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns false when login_sync_status has not been written.
	 */
	public static boolean getLoginSyncValue(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getBoolean("login_sync_status", false);
	}

	public static boolean setLoginSyncValue(Context context, boolean flag) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putBoolean("login_sync_status", flag);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns false when is_buy_phonekit has not been written; setIsBuyPhoneKit returns the commit
	 * result.
	 */
	public static boolean getIsBuyPhoneKit(Context context) {
		return getPreferences(context).getBoolean("is_buy_phonekit", false);
	}

	public static boolean setIsBuyPhoneKit(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_buy_phonekit", value).commit();
	}
	
	/**
	 * Returns false until setHasRemovedThumbnails has committed true.
	 */
	public static boolean getHasRemovedThumbnails(Context context) {
		return getPreferences(context).getBoolean("has_removed_thumbnails", false);
	}

	public static boolean setHasRemovedThumbnails(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("has_removed_thumbnails", value).commit();
	}
		
	/**
	 * The notify-mode setters are static, but their getters, getBackupNotifyMode,
	 * getContactNotifyMode and getDateNotifyMode, are instance methods reached through
	 * getInstance. Both sides use the same keys.
	 */
	public static boolean setBackupNotifyMode(Context context, int value) {
		return getPreferences(context).edit().putInt("backup_notify_key", value).commit();
	}
	
	/**
	 * Writes the key that the instance method getLastBackupNotifyDate reads.
	 */
	public static boolean setLastBackupNotifyDate(Context context, String value) {
		return getPreferences(context).edit().putString("last_backup_notify_date_key", value).commit();
	}
	
	public static boolean setContactNotifyMode(Context context, int value) {
		return getPreferences(context).edit().putInt("contact_notify_key", value).commit();
	}
	
	public static boolean setDateNotifyMode(Context context, int value) {
		return getPreferences(context).edit().putInt("date_notify_key", value).commit();
	}
	
	/**
	 * Returns false only when all three notify modes read 0. With nothing stored, the backup mode
	 * falls back to 2, so a fresh install returns true. For example, backup 0, contact 0 and date
	 * 1 gives true.
	 */
	public static boolean isNotifyService(Context context) {
		if (getInstance().getBackupNotifyMode(context) == 0 && 
			getInstance().getContactNotifyMode(context) == 0 &&
			getInstance().getDateNotifyMode(context) == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * The check time is a long held by PreferenceInfo, not stored in this class's cached
	 * preferences.
	 */
	public static void setSubscriptionCheckTime(Context context, long datetime) {
		PreferenceInfo.setSubscriptionCheckTime(context, datetime);
	}
	
	public static long getSubscriptionCheckTime(Context context) {
		return PreferenceInfo.getSubscriptionCheckTime(context);
	}
	
	/**
	 * Falls back to 2 rather than 0, which is why isNotifyService reports true before any mode is
	 * saved.
	 */
	public int getBackupNotifyMode(Context context) {
		return getPreferences(context).getInt("backup_notify_key", 2);
	}
	
	/**
	 * Creates the single instance on the first call and returns the same object on every later
	 * call. The instance holds no fields, so it only gives callers access to the non-static
	 * accessors.
	 */
	public static AppPreferenceManager getInstance() {
		if (mInstance == null)
			mInstance = new AppPreferenceManager();

		return mInstance;
	}
	
	/**
	 * Returns 0 when unset, so the contact mode does not by itself make isNotifyService return
	 * true.
	 */
	public int getContactNotifyMode(Context context) {
		return getPreferences(context).getInt("contact_notify_key", 0);
	}
	
	/**
	 * Returns 0 when unset, like the contact mode.
	 */
	public int getDateNotifyMode(Context context) {
		return getPreferences(context).getInt("date_notify_key", 0);
	}
	
	/**
	 * The key text bakcup_format_key must match getBackupFormat exactly, or the saved format would
	 * never be read back.
	 */
	public static boolean setBackupFormat(Context context, int value) {
		return getPreferences(context).edit().putInt("bakcup_format_key", value).commit();
	}	
		
	/**
	 * getPromotionAdDate reads this key and has a fixed fallback string.
	 */
	public static boolean setPromotionAdDate(Context context, String value) {
		return getPreferences(context).edit().putString("promotion_ad_date_key", value).commit();
	}
	
	/**
	 * Returns an empty string when no Salesforce login account has been saved.
	 */
	public static String getLoginSalesforceAccount(Context context) {
		return getPreferences(context).getString("Login Salesforce Account", "");
	}
	
	/**
	 * The commit result is not returned to the caller.
	 */
	public static void setLoginSalesforceAccount(Context context, String account) {
		getPreferences(context).edit().putString("Login Salesforce Account", account).commit();
	}
		
	/**
	 * The last-backup values (time, file size, storage and storage username) are kept under
	 * separate keys, so a caller updating one must write each of the others itself.
	 */
	public String getLastBackupTime(Context context) {
		return getPreferences(context).getString("last_backup_time", "");
	}
	
	public boolean setLastBackupTime(Context context, String value) {
		return getPreferences(context).edit().putString("last_backup_time", value).commit();
	}
	
	/**
	 * The file size is a long and is 0 when no backup has been recorded.
	 */
	public long getLastBackupFileSize(Context context) {
		return getPreferences(context).getLong("last_backup_file_size", 0);
	}
	
	public boolean setLastBackupFileSize(Context context, long value) {
		return getPreferences(context).edit().putLong("last_backup_file_size", value).commit();
	}
		
	/**
	 * The storage value is a long and is 0 when unset.
	 */
	public long getLastBackupStorage(Context context) {
		return getPreferences(context).getLong("last_backup_storage", 0);
	}
	
	public boolean setLastBackupStorage(Context context, long value) {
		return getPreferences(context).edit().putLong("last_backup_storage", value).commit();
	}
	
	/**
	 * Returns an empty string when no backup storage username has been saved.
	 */
	public String getLastBackupStorageUsername(Context context) {
		return getPreferences(context).getString("last_backup_storage_username", "");
	}
	
	public boolean setLastBackupStorageUsername(Context context, String value) {
		return getPreferences(context).edit().putString("last_backup_storage_username", value).commit();
	}
		
	/**
	 * The restore values mirror the backup ones (time, file name, storage and storage username),
	 * each under its own key.
	 */
	public String getLastRestoreTime(Context context) {
		return getPreferences(context).getString("last_restore_time", "");
	}
	
	public boolean setLastRestoreTime(Context context, String value) {
		return getPreferences(context).edit().putString("last_restore_time", value).commit();
	}
	
	public String getLastRestoreFileName(Context context) {
		return getPreferences(context).getString("last_restore_file_name", "");
	}
	
	public boolean setLastRestoreFileName(Context context, String value) {
		return getPreferences(context).edit().putString("last_restore_file_name", value).commit();
	}
	
	/**
	 * The restore storage value is a long and is 0 when unset.
	 */
	public long getLastRestoreStorage(Context context) {
		return getPreferences(context).getLong("last_restore_storage", 0);
	}
	
	public boolean setLastRestoreStorage(Context context, long value) {
		return getPreferences(context).edit().putLong("last_restore_storage", value).commit();
	}
	
	/**
	 * Returns an empty string when no restore storage username has been saved.
	 */
	public String getLastRestoreStorageUsername(Context context) {
		return getPreferences(context).getString("last_restore_storage_username", "");
	}
	
	public boolean setLastRestoreStorageUsername(Context context, String value) {
		return getPreferences(context).edit().putString("last_restore_storage_username", value).commit();
	}

	/**
	 * The western name order falls back to 0 and the eastern one below falls back to 1, so the two
	 * start out different.
	 */
	public int getWesternNameOrder(Context context) {
		return getPreferences(context).getInt("cardholder_indexby_name_key", 0);
	}

	public boolean setWesternNameOrder(Context context, int value) {
		return getPreferences(context).edit().putInt("cardholder_indexby_name_key", value).commit();
	}
	
	public int getEasternNameOrder(Context context) {
		return getPreferences(context).getInt("cardholder_indexby_east_name_key", 1);
	}

	public boolean setEasternNameOrder(Context context, int value) {
		return getPreferences(context).edit().putInt("cardholder_indexby_east_name_key", value).commit();
	}
	
	/**
	 * Stored as a String, not a number, and the fixed fallback text is returned when the key is
	 * unset.
	 */
	public String getKernelVersion(Context context) {
		return getPreferences(context).getString("kernel_version_key", "20100000");
	}

	public boolean setKernelVersion(Context context, String value) {
		return getPreferences(context).edit().putString("kernel_version_key", value).commit();
	}
	
	/**
	 * The shared and exported file formats are separate ints, both 0 when unset.
	 */
	public int getSharedFileFormat(Context context) {
		return getPreferences(context).getInt("shared_file_format_key", 0);
	}

	public boolean setSharedFileFormat(Context context, int value) {
		return getPreferences(context).edit().putInt("shared_file_format_key", value).commit();
	}
	
	public int getExportedFileFormat(Context context) {
		return getPreferences(context).getInt("exported_file_format_key", 0);
	}

	public boolean setExportedFileFormat(Context context, int value) {
		return getPreferences(context).edit().putInt("exported_file_format_key", value).commit();
	}
	
	/**
	 * Each of the seven shared-text fields (name, company, phone, address, email, web and IM) has
	 * its own boolean key, and each defaults to true. A caller that has saved nothing therefore
	 * includes every field.
	 */
	public boolean getSharedTextFromName(Context context) {
		return getPreferences(context).getBoolean("shared_text_from_name", true);
	}

	public boolean setSharedTextFromName(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("shared_text_from_name", value).commit();
	}
	
	public boolean getSharedTextFromCompany(Context context) {
		return getPreferences(context).getBoolean("shared_text_from_company", true);
	}

	public boolean setSharedTextFromCompany(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("shared_text_from_company", value).commit();
	}
	
	public boolean getSharedTextFromPhone(Context context) {
		return getPreferences(context).getBoolean("shared_text_from_phone", true);
	}

	public boolean setSharedTextFromPhone(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("shared_text_from_phone", value).commit();
	}
	
	public boolean getSharedTextFromAddress(Context context) {
		return getPreferences(context).getBoolean("shared_text_from_address", true);
	}

	public boolean setSharedTextFromAddress(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("shared_text_from_address", value).commit();
	}
	
	public boolean getSharedTextFromEmail(Context context) {
		return getPreferences(context).getBoolean("shared_text_from_email", true);
	}

	public boolean setSharedTextFromEmail(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("shared_text_from_email", value).commit();
	}
	
	public boolean getSharedTextFromWeb(Context context) {
		return getPreferences(context).getBoolean("shared_text_from_web", true);
	}

	public boolean setSharedTextFromWeb(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("shared_text_from_web", value).commit();
	}
	
	public boolean getSharedTextFromIM(Context context) {
		return getPreferences(context).getBoolean("shared_text_from_im", true);
	}

	public boolean setSharedTextFromIM(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("shared_text_from_im", value).commit();
	}
	
	/**
	 * Account slots 1 to 8 each have a name key. Any other index returns null, while a valid slot
	 * with nothing stored returns an empty string, so callers can tell a bad index from an empty
	 * slot.
	 */
	public String getEASAccountName(Context context, int accountIndex) {
		
		switch(accountIndex) {
			case 1:
				return getPreferences(context).getString("motorola_blur_name_1", "");
			case 2:		
				return getPreferences(context).getString("motorola_blur_name_2", "");
			case 3:		
				return getPreferences(context).getString("motorola_blur_name_3", "");
			case 4:		
				return getPreferences(context).getString("motorola_blur_name_4", "");
			case 5:		
				return getPreferences(context).getString("motorola_blur_name_5", "");
			case 6:		
				return getPreferences(context).getString("motorola_blur_name_6", "");
			case 7:		
				return getPreferences(context).getString("motorola_blur_name_7", "");
			case 8:		
				return getPreferences(context).getString("motorola_blur_name_8", "");
			default:
				return null;			
		}
	}

	/**
	 * First blanks every slot whose stored name equals value when case is ignored, then writes
	 * value into the slot named by accountIndex. Everything goes through one editor and a single
	 * commit, so the change is applied together. For example, with "a@x" in slot 2, calling with
	 * index 5 and "A@X" empties slot 2 and fills slot 5. A null value throws NullPointerException
	 * at the first compareToIgnoreCase.
	 */
	public boolean setEASAccountName(Context context, int accountIndex, String value) {
		boolean result = false;
		SharedPreferences.Editor editor = getPreferences(context).edit();
		
		// Each of these checks reads the values already saved, not the edits pending in this
		// editor, so all eight comparisons see the state from before the call.
		if (value.compareToIgnoreCase(getPreferences(context).getString("motorola_blur_name_1", "")) == 0) {
			editor.putString("motorola_blur_name_1", "");
		}
		if (value.compareToIgnoreCase(getPreferences(context).getString("motorola_blur_name_2", "")) == 0) {
			editor.putString("motorola_blur_name_2", "");
		}
		if (value.compareToIgnoreCase(getPreferences(context).getString("motorola_blur_name_3", "")) == 0) {
			editor.putString("motorola_blur_name_3", "");
		}
		if (value.compareToIgnoreCase(getPreferences(context).getString("motorola_blur_name_4", "")) == 0) {
			editor.putString("motorola_blur_name_4", "");
		}
		if (value.compareToIgnoreCase(getPreferences(context).getString("motorola_blur_name_5", "")) == 0) {
			editor.putString("motorola_blur_name_5", "");
		}
		if (value.compareToIgnoreCase(getPreferences(context).getString("motorola_blur_name_6", "")) == 0) {
			editor.putString("motorola_blur_name_6", "");
		}
		if (value.compareToIgnoreCase(getPreferences(context).getString("motorola_blur_name_7", "")) == 0) {
			editor.putString("motorola_blur_name_7", "");
		}
		if (value.compareToIgnoreCase(getPreferences(context).getString("motorola_blur_name_8", "")) == 0) {
			editor.putString("motorola_blur_name_8", "");
		}
		
		// The editor's later put for the same key replaces the earlier blanking, so a name already
		// in the target slot stays there. An index outside 1 to 8 writes nothing here, and only
		// the duplicate clearing takes effect.
		switch (accountIndex) {
			case 1:
				editor.putString("motorola_blur_name_1", value);
				break;
			case 2:		
				editor.putString("motorola_blur_name_2", value);
				break;				
			case 3:		
				editor.putString("motorola_blur_name_3", value);
				break;
			case 4:		
				editor.putString("motorola_blur_name_4", value);
				break;
			case 5:		
				editor.putString("motorola_blur_name_5", value);
				break;
			case 6:		
				editor.putString("motorola_blur_name_6", value);
				break;
			case 7:		
				editor.putString("motorola_blur_name_7", value);
				break;
			case 8:		
				editor.putString("motorola_blur_name_8", value);
				break;
			default:
				break;					
		}
		
		// The returned value is commit's own success flag.
		result = editor.commit();
			
		return result;
	}

	/**
	 * Returns -1 for an empty slot and also for an index outside 1 to 8, so callers cannot tell
	 * the two cases apart.
	 */
	public Long getEASAccountID(Context context, int accountIndex) {
		
		switch(accountIndex) {
			case 1:
				return getPreferences(context).getLong("motorola_blur_id_1", -1);
			case 2:		
				return getPreferences(context).getLong("motorola_blur_id_2", -1);
			case 3:		
				return getPreferences(context).getLong("motorola_blur_id_3", -1);
			case 4:		
				return getPreferences(context).getLong("motorola_blur_id_4", -1);
			case 5:		
				return getPreferences(context).getLong("motorola_blur_id_5", -1);
			case 6:		
				return getPreferences(context).getLong("motorola_blur_id_6", -1);
			case 7:		
				return getPreferences(context).getLong("motorola_blur_id_7", -1);
			case 8:		
				return getPreferences(context).getLong("motorola_blur_id_8", -1);
			default:
				return (long)-1;			
		}
	}

	/**
	 * The Long value is unboxed when passed to putLong, so null throws NullPointerException. An
	 * index outside 1 to 8 changes nothing, and the method still returns the result of committing
	 * an empty edit.
	 */
	public boolean setEASAccountID(Context context, int accountIndex, Long value) {
		boolean result = false;
		SharedPreferences.Editor editor = getPreferences(context).edit();
		
		switch (accountIndex) {
			case 1:
				editor.putLong("motorola_blur_id_1", value);
				break;
			case 2:		
				editor.putLong("motorola_blur_id_2", value);
				break;				
			case 3:		
				editor.putLong("motorola_blur_id_3", value);
				break;
			case 4:		
				editor.putLong("motorola_blur_id_4", value);
				break;
			case 5:		
				editor.putLong("motorola_blur_id_5", value);
				break;
			case 6:		
				editor.putLong("motorola_blur_id_6", value);
				break;
			case 7:		
				editor.putLong("motorola_blur_id_7", value);
				break;
			case 8:		
				editor.putLong("motorola_blur_id_8", value);
				break;
			default:
				break;					
		}
		
		result = editor.commit();
			
		return result;
	}

	/**
	 * Returns an empty string when no target account type has been saved.
	 */
	public String getTargetAccountType(Context context) {
		return getPreferences(context).getString("account_type_key", "");
	}

	public boolean setTargetAccountType(Context context, String value) {
		return getPreferences(context).edit().putString("account_type_key", value).commit();
	}
	
	public String getTargetAccountCategory(Context context) {
		return getPreferences(context).getString("account_category_key", "");
	}

	public boolean setTargetAccountCategory(Context context, String value) {
		return getPreferences(context).edit().putString("account_category_key", value).commit();
	}
	
	/**
	 * Falls back to GroupDefs.LOCAL_CATEGORY_INDEX and returns a boxed Long.
	 */
	public Long getTargetAccountCategoryID(Context context) {
		return getPreferences(context).getLong("account_category_id_key", GroupDefs.LOCAL_CATEGORY_INDEX);
	}
	
	public boolean setTargetAccountCategoryID(Context context, Long value) {
		return getPreferences(context).edit().putLong("account_category_id_key", value).commit();
	}
	
	/**
	 * The cardholder category id is kept as a String, and the fallback is the text form of 201,
	 * not an int.
	 */
	public String getCardholderCategoryID(Context context) {
		return getPreferences(context).getString("cardholder_category_id_key", String.valueOf(201));
	}
	
	public boolean setCardholderCategoryID(Context context, String value) {
		return getPreferences(context).edit().putString("cardholder_category_id_key", value).commit();
	}

	/**
	 * The target account name is stored under account_mail_key.
	 */
	public String getTargetAccountName(Context context) {
		return getPreferences(context).getString("account_mail_key", "");
	}

	public boolean setTargetAccountName(Context context, String value) {
		return getPreferences(context).edit().putString("account_mail_key", value).commit();
	}
	
	/**
	 * Returns 0 when no hint-skip value has been saved.
	 */
	public int getHintSkipValue(Context context) {
		return getPreferences(context).getInt("dock_hint_skip_key", 0);
	}

	public boolean setHintSkipValue(Context context, int value) {
		return getPreferences(context).edit().putInt("dock_hint_skip_key", value).commit();
	}
	
	/**
	 * Returns 0 when no export language has been saved.
	 */
	public int getExportLang(Context context) {
		return getPreferences(context).getInt("export_language_key", 0);
	}

	public boolean setExportLang(Context context, int value) {
		return getPreferences(context).edit().putInt("export_language_key", value).commit();
	}
	
	/**
	 * The activation mode, date, code and account each use their own key. Mode falls back to 0,
	 * and date and code fall back to empty strings.
	 */
	public int getActivationMode(Context context) {
		return getPreferences(context).getInt("activation_mode_key", 0);
	}

	public boolean setActivationMode(Context context, int value) {
		return getPreferences(context).edit().putInt("activation_mode_key", value).commit();
	}
	
	public String getActivationDate(Context context) {
		return getPreferences(context).getString("activation_date_key", "");
	}

	public boolean setActivationDate(Context context, String value) {
		return getPreferences(context).edit().putString("activation_date_key", value).commit();
	}
	
	public String getActivationCode(Context context) {
		return getPreferences(context).getString("activation_code_key", "");
	}

	public boolean setActivationCode(Context context, String value) {
		return getPreferences(context).edit().putString("activation_code_key", value).commit();
	}
	
	/**
	 * Unlike the other activation fields, the account falls back to a fixed non-empty string.
	 */
	public String getActivationAccount(Context context) {
		return getPreferences(context).getString("activation_account_key", "acmesoft");
	}

	public boolean setActivationAccount(Context context, String value) {
		return getPreferences(context).edit().putString("activation_account_key", value).commit();
	}

	/**
	 * The sync method falls back to 1, not 0.
	 */
	public int getSyncMethod(Context context) {
		return getPreferences(context).getInt("sync_method_key", 1);
	}

	public boolean setSyncMethod(Context context, int value) {
		return getPreferences(context).edit().putInt("sync_method_key", value).commit();
	}
	
	/**
	 * Each cloud storage provider has its own username key, and each returns an empty string until
	 * it is set.
	 */
	public String getUsernameDropbox(Context context) {
		return getPreferences(context).getString("cloud_storage_username_dropbox", "");
	}

	public boolean setUsernameDropbox(Context context, String value) {
		return getPreferences(context).edit().putString("cloud_storage_username_dropbox", value).commit();
	}
	
	/**
	 * Google Drive keeps a username, an account and a token under three separate keys.
	 */
	public String getUsernameGoogleDrive(Context context) {
		return getPreferences(context).getString("cloud_storage_username_google_drive", "");
	}

	public boolean setUsernameGoogleDrive(Context context, String value) {
		return getPreferences(context).edit().putString("cloud_storage_username_google_drive", value).commit();
	}
	
	public String getAccountGoogleDrive(Context context) {
		return getPreferences(context).getString("cloud_storage_account_google_drive", "");
	}

	public boolean setAccountGoogleDrive(Context context, String value) {
		return getPreferences(context).edit().putString("cloud_storage_account_google_drive", value).commit();
	}
	
	/**
	 * The token is stored as the plain text given to setTokenGoogleDrive.
	 */
	public String getTokenGoogleDrive(Context context) {
		return getPreferences(context).getString("cloud_storage_token_google_drive", "");
	}

	public boolean setTokenGoogleDrive(Context context, String value) {
		return getPreferences(context).edit().putString("cloud_storage_token_google_drive", value).commit();
	}

	
	/**
	 * Follows the same username pattern under this provider's key.
	 */
	public String getUsernameHuaweiDbank(Context context) {
		return getPreferences(context).getString("cloud_storage_username_huawei_dbank", "");
	}

	public boolean setUsernameHuaweiDbank(Context context, String value) {
		return getPreferences(context).edit().putString("cloud_storage_username_huawei_dbank", value).commit();
	}
	
	/**
	 * OneDrive keeps a username, an account, a token and an offline-logout flag under separate
	 * keys.
	 */
	public String getUsernameOneDrive(Context context) {
		return getPreferences(context).getString("cloud_storage_username_one_drive", "");
	}

	public boolean setUsernameOneDrive(Context context, String value) {
		return getPreferences(context).edit().putString("cloud_storage_username_one_drive", value).commit();
	}
	
	public String getAccountOneDrive(Context context) {
		return getPreferences(context).getString("cloud_storage_account_one_drive", "");
	}

	public boolean setAccountOneDrive(Context context, String value) {
		return getPreferences(context).edit().putString("cloud_storage_account_one_drive", value).commit();
	}
	
	public String getTokenOneDrive(Context context) {
		return getPreferences(context).getString("cloud_storage_token_one_drive", "");
	}

	public boolean setTokenOneDrive(Context context, String value) {
		return getPreferences(context).edit().putString("cloud_storage_token_one_drive", value).commit();
	}
	
	/**
	 * Returns false until setOfflineLogoutOneDrive has committed true.
	 */
	public boolean isOfflineLogoutOneDrive(Context context) {
		return getPreferences(context).getBoolean("cloud_storage_offline_logout_one_drive", false);
	}

	public boolean setOfflineLogoutOneDrive(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("cloud_storage_offline_logout_one_drive", value).commit();
	}
	
	/**
	 * Returns 0 when first_guide_key has never been written.
	 */
	public int getGuideValue(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getInt("first_guide_key", 0);
	}

	/**
	 * Saves the guide value and returns true without checking the commit result.
	 */
	public boolean setGuideValue(Context context, int value) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putInt("first_guide_key", value);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true when main_setting_phonekit_ad_key is unset.
	 */
	public boolean getPhoneKitADValue(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getBoolean("main_setting_phonekit_ad_key", true);
	}
	
	public boolean setPhoneKitADValue(Context context, boolean flag) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putBoolean("main_setting_phonekit_ad_key", flag);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Stored as an int, not a boolean, and falls back to 2 when unset.
	 */
	public int getIsMotoBlur(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getInt("motorola_blur_key", 2);
	}
	
	/**
	 * Saves the int and returns true without checking the commit result.
	 */
	public boolean setIsMotoBlur(Context context, int value) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putInt("motorola_blur_key", value);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The check time, double-check time and cache times are longs stored under separate keys, each
	 * 0 when unset.
	 */
	public long getCheckTime(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getLong("chunghwa_check_time", 0);
	}
	
	public boolean setCheckTime(Context context, long value) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putLong("chunghwa_check_time", value);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
	
	public long getDoubleCheckTime(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getLong("chunghwa_double_check_time", 0);
	}

	public boolean setDoubleCheckTime(Context context, long value) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong("chunghwa_double_check_time", value);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns 0 when no value has been saved.
	 */
	public long getCacheTimes(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getLong("chunghwa_cache_times", 0);
	}

	public boolean setCacheTimes(Context context, long value) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong("chunghwa_cache_times", value);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns false when the key has never been written.
	 */
	public boolean getDisableButton(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getBoolean("chunghwa_disable_button", false);
	}

	/**
	 * The Boolean parameter is unboxed by putBoolean, so passing null throws NullPointerException.
	 */
	public boolean setDisableButton(Context context, Boolean value) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("chunghwa_disable_button", value);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The import flag is stored under the key openin and is false when unset.
	 */
	public boolean getImportValue(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getBoolean("openin", false);
	}

	/**
	 * Saves the import flag and returns true without checking the commit result.
	 */
	public boolean setImportValue(Context context, boolean value) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("openin", value);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The fallback is the value returned by PPLicenseChecker.getWifiMacAddress. It is computed on
	 * every call, even when a stored account exists and is returned instead.
	 */
	public String getIAPAccount(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		String	macAddress = PPLicenseChecker.getWifiMacAddress(context);
		
		return mPreferences.getString("iap_account_key", macAddress);
	}

	/**
	 * Once an account is saved, the fallback address is no longer used.
	 */
	public boolean setIAPAccount(Context context, String value) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("iap_account_key", value);
			editor.commit();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This key and auto_sync_account_key are only read by this class, and none of its methods
	 * writes them. Network type falls back to true and auto sync to false.
	 */
	public boolean getSyncNetworkTypeValue(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getBoolean("sync_network_type_key", true);
	}
	
	public boolean getAutoSyncAccountValue(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getBoolean("auto_sync_account_key", false);
	}
	
	/**
	 * The first-open flags default to true when unset. Callers set each one to false to record
	 * that a screen has been opened.
	 */
	public boolean getIsFirstOpenESignature(Context context) {
		return getPreferences(context).getBoolean("is_first_open_e_signature", true);
	}

	public boolean setIsFirstOpenESignature(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_e_signature", value).commit();
	}
	
	public boolean getIsFirstOpenCategory(Context context) {
		return getPreferences(context).getBoolean("is_first_open_category", true);
	}

	public boolean setIsFirstOpenCategory(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_category", value).commit();
	}
	
	public boolean getIsFirstLoginGmail(Context context) {
		return getPreferences(context).getBoolean("is_first_login_gmail", true);
	}

	public boolean setIsFirstLoginGmail(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_login_gmail", value).commit();
	}
	
	public boolean getIsFirstOpenCategoryEditor(Context context) {
		return getPreferences(context).getBoolean("is_first_open_category_editor", true);
	}

	public boolean setIsFirstOpenCategoryEditor(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_category_editor", value).commit();
	}
	
	public boolean getIsFirstOpenSelecting(Context context) {
		return getPreferences(context).getBoolean("is_first_open_selecting", true);
	}

	public boolean setIsFirstOpenSelecting(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_selecting", value).commit();
	}
	
	public boolean getIsFirstOpenCardEditor(Context context) {
		return getPreferences(context).getBoolean("is_first_open_card_editor", true);
	}

	public boolean setIsFirstOpenCardEditor(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_card_editor", value).commit();
	}
	
	public boolean getIsFirstOpenCardEditorWithAddFrontImage(Context context) {
		return getPreferences(context).getBoolean("is_first_open_card_editor_with_add_front_image", true);
	}

	public boolean setIsFirstOpenCardEditorWithAddFrontImage(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_card_editor_with_add_front_image", value).commit();
	}
	
	public boolean getIsFirstOpenCardEditorWithAddRearImage(Context context) {
		return getPreferences(context).getBoolean("is_first_open_card_editor_with_add_rear_image", true);
	}

	public boolean setIsFirstOpenCardEditorWithAddRearImage(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_card_editor_with_add_rear_image", value).commit();
	}
		
	public boolean getIsFirstOpenCardEditorWithTurnOverButton(Context context) {
		return getPreferences(context).getBoolean("is_first_open_card_editor_with_turnover_button", true);
	}

	public boolean setIsFirstOpenCardEditorWithTurnOverButton(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_card_editor_with_turnover_button", value).commit();
	}

	public boolean getIsFirstOpenCardViewer(Context context) {
		return getPreferences(context).getBoolean("is_first_open_card_viewer", true);
	}

	public boolean setIsFirstOpenCardViewer(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_card_viewer", value).commit();
	}
	
	public boolean getIsFirstOpenCardViewerWithTurnOverButton(Context context) {
		return getPreferences(context).getBoolean("is_first_open_card_viewer_with_turnover_button", true);
	}

	public boolean setIsFirstOpenCardViewerWithTurnOverButton(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_card_viewer_with_turnover_button", value).commit();
	}
	
	public boolean getIsFirstOpenCardViewerWithLongClickItem(Context context) {
		return getPreferences(context).getBoolean("is_first_open_card_viewer_with_long_click_item", true);
	}

	public boolean setIsFirstOpenCardViewerWithLongClickItem(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_card_viewer_with_long_click_item", value).commit();
	}	
	
	public boolean getIsFirstOpenCardHolder(Context context) {
		return getPreferences(context).getBoolean("is_first_open_card_holder", true);
	}

	public boolean setIsFirstOpenCardHolder(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_card_holder", value).commit();
	}

	public boolean getIsFirstOpenCardHolderHaveData(Context context) {
		return getPreferences(context).getBoolean("is_first_open_card_holder_have_data", true);
	}

	public boolean setIsFirstOpenCardHolderHaveData(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_card_holder_have_data", value).commit();
	}
	
	public boolean getIsFirstOpenFavoritesHolder(Context context) {
		return getPreferences(context).getBoolean("is_first_open_favorites_holder", true);
	}

	public boolean setIsFirstOpenFavoritesHolder(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_favorites_holder", value).commit();
	}	
	
	public boolean getIsFirstOpenCamera(Context context) {
		return getPreferences(context).getBoolean("is_first_open_camera", true);
	}

	public boolean setIsFirstOpenCamera(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_camera", value).commit();
	}

	/**
	 * Unlike the other first-open flags, this one defaults to false.
	 */
	public boolean getIsFirstOpenCameraWithSlidingGesture(Context context) {
		return getPreferences(context).getBoolean("is_first_open_camera_with_sliding_gesture", false);
	}

	public boolean setIsFirstOpenCameraWithSlidingGesture(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_camera_with_sliding_gesture", value).commit();
	}	
	
	public boolean getIsFirstOpenCameraBase(Context context) {
		return getPreferences(context).getBoolean("is_first_open_camera_base", true);
	}

	public boolean setIsFirstOpenCameraBase(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_camera_base", value).commit();
	}
	
	/**
	 * Returns true when operating_promotion_ad_key is unset.
	 */
	public boolean getPromotionShowing(Context context) {
		return getPreferences(context).getBoolean("operating_promotion_ad_key", true);
	}

	public boolean setPromotionShowing(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("operating_promotion_ad_key", value).commit();
	}
	
	/**
	 * Returns 0 when license_check_time is unset. setLicenseCheckTime returns true once the
	 * preferences exist, without checking the commit result.
	 */
	public long getLicenseCheckTime(Context context) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		return mPreferences.getLong("license_check_time", 0);
	}
	
	public boolean setLicenseCheckTime(Context context, long value) {
		if (mPreferences == null)
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		if (mPreferences != null) {
	        SharedPreferences.Editor editor = mPreferences.edit();
	        editor.putLong("license_check_time", value);
	        editor.commit();
	        return true;
		} else {
			return false;
		}
	}
		
	/**
	 * Returns false until setHasSortCategory has committed true.
	 */
	public boolean getHasSortCategory(Context context) {
		return getPreferences(context).getBoolean("sort_category_key", false);
	}

	public boolean setHasSortCategory(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("sort_category_key", value).commit();
	}
	
	/**
	 * Paired with setLicenseKey through has_license_check_key, and false when unset.
	 */
	public boolean hasLicenseKey(Context context) {
		return getPreferences(context).getBoolean("has_license_check_key", false);
	}

	public boolean setLicenseKey(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("has_license_check_key", value).commit();
	}
	
	/**
	 * The distance unit falls back to 1.
	 */
	public int getNearbyContactsDistanceUnit(Context context) {
		return getPreferences(context).getInt("nearby_contacts_distance_unit", 1);
	}

	public boolean setNearbyContactsDistanceUnit(Context context, int value) {
		return getPreferences(context).edit().putInt("nearby_contacts_distance_unit", value).commit();
	}
	
	/**
	 * Reads the key written by the static setLastBackupNotifyDate, and returns an empty string
	 * when unset.
	 */
	public String getLastBackupNotifyDate(Context context) {
		return getPreferences(context).getString("last_backup_notify_date_key", "");
	}
	
	/**
	 * Reads bakcup_format_key, spelled exactly as setBackupFormat writes it, and returns 0 when
	 * unset.
	 */
	public int getBackupFormat(Context context) {
		return getPreferences(context).getInt("bakcup_format_key", 0);
	}
	
	/**
	 * Returns true until setIsFirstOpenNotify has committed false.
	 */
	public boolean getIsFirstOpenNotify(Context context) {
		return getPreferences(context).getBoolean("is_first_open_notify", true);
	}

	public boolean setIsFirstOpenNotify(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_first_open_notify", value).commit();
	}
	
	/**
	 * The dialog flag falls back to true and the version int falls back to 0.
	 */
	public boolean getUpgradeGoogleDialog(Context context) {
		return getPreferences(context).getBoolean("upgrade_google_dialog_key", true);
	}

	public boolean setUpgradeGoogleDialog(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("upgrade_google_dialog_key", value).commit();
	}
	
	public int getUpgradeGoogleVersion(Context context) {
		return getPreferences(context).getInt("upgrade_google_api_key", 0);
	}

	public boolean setUpgradeGoogleVersion(Context context, int value) {
		return getPreferences(context).edit().putInt("upgrade_google_api_key", value).commit();
	}
	
	/**
	 * Returns true when is_google_drive is unset.
	 */
	public boolean getIsGoogleDrive(Context context) {
		return getPreferences(context).getBoolean("is_google_drive", true);
	}

	public boolean setIsGoogleDrive(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_google_drive", value).commit();
	}
	
	/**
	 * Returns 0 when fixed_bug_key has never been written.
	 */
	public int getFixedBug(Context context) {
		return getPreferences(context).getInt("fixed_bug_key", 0);
	}

	public boolean setFixedBug(Context context, int value) {
		return getPreferences(context).edit().putInt("fixed_bug_key", value).commit();
	}
	
	/**
	 * Paired with setNewNotify through is_new_notify, and false when unset.
	 */
	public boolean getHasNewNotify(Context context) {
		return getPreferences(context).getBoolean("is_new_notify", false);
	}

	public boolean setNewNotify(Context context, boolean value) {
		return getPreferences(context).edit().putBoolean("is_new_notify", value).commit();
	}
	
	/**
	 * Returns the date saved by the static setPromotionAdDate, or a fixed fallback string when
	 * none was saved.
	 */
	public String getPromotionAdDate(Context context) {
		return getPreferences(context).getString("promotion_ad_date_key", "19700101");
	}
}
