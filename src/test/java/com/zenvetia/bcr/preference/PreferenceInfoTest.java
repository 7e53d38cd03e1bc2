package com.zenvetia.bcr.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The card counters of the free quota, kept Base64-encoded in the preferences; the index mode of a first start. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cardCountersAreStoredEncoded() {
        // never counted: the offline count reads as -1 (the quota takes it as none used), the others as 0
        assertEquals(-1, AppPreferenceManager.getEvaluationStatus(context));
        assertEquals(0, AppPreferenceManager.getMaxCardLimit(context));

        AppPreferenceManager.setEvaluationStatus(context, 3);
        AppPreferenceManager.setMaxCardLimit(context, 50);
        AppPreferenceManager.setUsedCardNumber(context, 12);
        assertEquals(3, AppPreferenceManager.getEvaluationStatus(context));
        assertEquals(3, PreferenceInfo.getEvaluationStatus(context, 9));
        assertEquals(50, AppPreferenceManager.getMaxCardLimit(context));
        assertEquals(12, AppPreferenceManager.getUsedCardNumber(context));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        assertFalse(preferences.getAll().toString(), preferences.getAll().containsValue("50"));

        // a stored offline count that is not Base64 reads as 0
        for (String key : preferences.getAll().keySet()) {
            preferences.edit().putString(key, "not*base64").commit();
        }
        assertEquals(0, AppPreferenceManager.getEvaluationStatus(context));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void theCountrysIndexModeIsSetOnceAndTheChoiceMadeLaterStays() {
        int appVersion = VersionManager.getAppVersion(context);
        assertEquals(1, AppPreferenceManager.getIndexMode(context, appVersion));  // Zhuyin
        AppPreferenceManager.setIndexMode(context, 5);
        PreferenceInfo.init(context);  // the next start
        assertEquals(5, AppPreferenceManager.getIndexMode(context, appVersion));
    }
}
