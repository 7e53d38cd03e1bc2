package com.zenvetia.bcr.worldcard;

import com.zenvetia.bcr.preference.PreferenceInfo;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;

import java.lang.reflect.Field;

/**
 * The app as each test starts it (robolectric.properties names this class): a process of its own
 * on a real device, so the static preference objects and the database connection that the last
 * test left behind are dropped first.
 */
public class TestCardApplication extends CardApplication {

    @Override
    public void onCreate() {
        try {
            for (Class<?> owner : new Class<?>[] {PreferenceInfo.class, AppPreferenceManager.class}) {
                Field cached = owner.getDeclaredField("mPreferences");
                cached.setAccessible(true);
                cached.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DatabaseBase.closeDatabase();
        super.onCreate();
    }
}
