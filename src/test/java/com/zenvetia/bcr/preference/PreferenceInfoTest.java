package com.zenvetia.bcr.preference;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card counters of the free quota, kept Base64-encoded in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences preferences;

    @Before
    public void freshPreferences() throws Exception {
        // both classes keep the first preferences they get; start each test from this one's
        for (Class<?> owner : new Class<?>[] {PreferenceInfo.class, AppPreferenceManager.class}) {
            Field cached = owner.getDeclaredField("mPreferences");
            cached.setAccessible(true);
            cached.set(null, null);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void offlineCardCount() {
        // never counted reads as -1, which the quota takes as none used
        assertEquals(-1, AppPreferenceManager.getEvaluationStatus(context));

        AppPreferenceManager.setEvaluationStatus(context, 0);
        assertEquals(0, AppPreferenceManager.getEvaluationStatus(context));
        AppPreferenceManager.setEvaluationStatus(context, AppPreferenceManager.getEvaluationStatus(context) + 3);
        assertEquals(3, AppPreferenceManager.getEvaluationStatus(context));
        assertEquals(3, PreferenceInfo.getEvaluationStatus(context, 9));

        // a stored value that is not Base64 reads as 0
        for (String key : preferences.getAll().keySet()) {
            preferences.edit().putString(key, "not*base64").commit();
        }
        assertEquals(0, AppPreferenceManager.getEvaluationStatus(context));
    }

    @Test
    public void serverCardCounts() {
        assertEquals(0, AppPreferenceManager.getMaxCardLimit(context));
        assertEquals(0, AppPreferenceManager.getUsedCardNumber(context));

        AppPreferenceManager.setMaxCardLimit(context, 50);
        AppPreferenceManager.setUsedCardNumber(context, 12);

        assertEquals(50, AppPreferenceManager.getMaxCardLimit(context));
        assertEquals(12, AppPreferenceManager.getUsedCardNumber(context));
        // the limit is not stored as plain text
        assertEquals(false, preferences.getAll().containsValue("50"));
    }
}
