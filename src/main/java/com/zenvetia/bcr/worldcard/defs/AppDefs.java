package com.zenvetia.bcr.worldcard.defs;

/**
 * Every field here is a compile-time constant, so its value is copied into each class that uses
 * it. Changing one means rebuilding those classes too.
 */
public class AppDefs {

    /**
     * Prefix for the action strings below. Changing it renames every action built from it, so the
     * code that sends and the code that receives them must change together.
     */
    public static final String PACKAGE_ACTION = "";

    public static final int GOOGLE_API_VERSION = 1;

	public static final String ACTION_NOTIFICATION	= PACKAGE_ACTION + "ZenveTiaActionNotification";
	public static final String ACTION_NOTIFICATION_DESTORY	= PACKAGE_ACTION + "ZenveTiaActionNotificationDestory";

    public static final String ACTION_QUERY_SUBSCRIPTION_STATUS = PACKAGE_ACTION + "query_subscription_status";

    /**
	 * The log tag
	 */
	public static final String LOGO_TAG = "ZenveTia";
	/**
	 * For wcxf
	 */
	public static final String WCXF_TAG = ".wcxf";
	/**
	 * For vcard
	 */
	public static final String VCARD_VCF_TAG = ".vcf";
	/**
	 * The fixed bug version.
	 */
	public static final int FIXED_BUG_VERSION = 1;
	/***** Intent *****/
	// for add search custom field fragment.
	public static final String TAG_FRAGMENT_SEARCH_CONATCT_FIELD = "add_search_contact_field";
	public static final String TAG_FRAGMENT_SEARCH_CUSTOM_FIELD = "add_search_custom_field";
	/**
	 * The google mail type
	 */
	public static final String GMAIL_TYPE = "com.google";
	
	/**
	 * The worldcard intent update
	 */
	public static final String INTENT_UPDATE_ACTION = "com.zenvetia.update";
	/**
	 * The worldcard intent update group id
	 */
	public static final String INTENT_UPDATE_GROUP = "group_id";
	/**
	 * The worldcard intent update card id
	 */
	public static final String INTENT_UPDATE_CARD = "card_id";
	/**
	 * The worldcard intent update card modified
	 */
	public static final String INTENT_UPDATE_CARD_MODIFIED = "card_modified";
	/**
	 * The worldcard intent update card deleted
	 */
	public static final String INTENT_UPDATE_CARD_DELETED = "card_deleted";
	/**
	 * The worldcard intent update card number
	 */
	public static final String INTENT_UPDATE_CARD_NUMBER = "card_number";
	/**
	 * The worldcard intent update category
	 */
	public static final String INTENT_UPDATE_CATEGORY = "update_category";
	/**
	 * The worldcard intent update card list
	 */
	public static final String INTENT_UPDATE_CARD_CATEGORY = "card_category";
	/**
	 *  The worldcard intent update setting
	 */
	public static final String INTENT_UPDATE_SETTING = "setting_update";
	/**
	 * The worldcard intent update notify
	 */
	public static final String INTENT_UPDATE_NOTIFY = "notify_update";
	/**
	 * The worldcard intent batch recognize
	 */
	public static final String INTENT_BATCH_RECOGNIZE = "batch_recognize";
	/**
	 * The worldcard intent import data
	 */
	public static final String INTENT_IMPORT_DATA = "import_data";
	
	// Chunghwa
	public static final String CHUNGHWA_CHT_NAME = "中華";
	public static final String CHUNGHWA_EN_NAME = "Chunghwa";
	public static final String CHUNGHWA_CHS_NAME = "中华";
	/**
	 * Codes 1001 to 1004 are spread across the request and message constants in this class with no
	 * repeats. Keep new codes apart from these.
	 */
	public static final int CHUNGHWA_INTENT_REQUESTCODE = 1002;
	
	public static final int NOTIFY_INTERVAL_TIME = 5000;
	
	// Active code error message
	public static final int ACTIVE_CODE_MESSAGE = 1003;
	
	/**
	 * Values rise with network generation, from NONE at 0 to MOBILE_4G at 3.
	 */
	public static final class NETWORK_TYPE {
		/**
		 * no network
		 */
		public static final int NONE = 0;
		/**
		 * mobile 2G network
		 */
		public static final int MOBILE_2G = 1;
		/**
		 * mobile 3G network
		 */
		public static final int MOBILE_3G = 2;
		/**
		 * mobile 4G network
		 */
		public static final int MOBILE_4G = 3;
	}

    public static final int INAPPBILLING_INTENT_REQUESTCODE = 1001;

    public static final int LVL_MESSAGE = 1004;

	/**
	 * Enable the app debug
	 */
	public static final boolean ENABLE_DEBUG = false;
}
