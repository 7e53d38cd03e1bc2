package com.zenvetia.bcr.worldcard.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenvetia.bcr.preference.PreferenceInfo;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;

/**
 * Regional build and language helpers.
 */
public class VersionManager {

	/**
	 * Regional build: 0 international (western), 1 Traditional Chinese, 2 Japanese, 3 Korean, 6
	 * worldwide (index mode by system language, all index modes in settings). This build is the
	 * worldwide one: it recognises every language and sets the Thai and Swedish index modes.
	 */
	private static final int APP_VERSION = 6;

	public static int getAppVersion(Context context) {
		return APP_VERSION;
	}

	/**
	 * Kernel language ID of the device locale.
	 */
	public static int getSystemLang(Context context) {
		return CardModelManager.getLocalLanguageKernelID(context);
	}

	/**
	 * Phonetic handling code of the UI language: 2 Japanese, 3 Korean, 1 any other (no phonetics).
	 */
	public static int getUILanguage(Context context) {
		switch (PreferenceInfo.getUiLanguage(context)) {
			case 15:
				return 2;
			case 16:
				return 3;
			default:
				return 1;
		}
	}

	public static int getLiteLanguage(Context context) {
		return getSystemLang(context);
	}

	public static String getBuyAccount(Context context) {
		return AccountUtil.getBuyAccount(context);
	}

	/**
	 * Tells the user that the free card quota is used up.
	 */
	public static void showDialogLiteWarning(Context context, boolean flag) {
		new AlertDialog.Builder(context, R.style.WCSF_DialogStyle)
				.setMessage(R.string.Com_Unsubscription_Limit)
				.setPositiveButton(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.show();
	}
}
