package com.zenvetia.bcr.worldcard;

import android.app.Application;

import com.zenvetia.bcr.preference.PreferenceInfo;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;

/**
 * App-wide set-up that no screen does: settings, the card folders, the database and the
 * Salesforce sign-in, which hands over to MainActivity after the login.
 */
public class CardApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        PreferenceInfo.init(this);

        FileManager.initDir(this);
        FileManager.createDirs(this);

        // The table classes share one connection; most of their queries expect it open.
        DatabaseBase.openDatabase(this);
        MySetting.init();

        SalesForceOAuthActivity.Initiate(this, MainActivity.class);
    }
}
