package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

import java.util.TimeZone;

/**
 * 推廣: the maker's other apps in the store, the page the settings' "More apps" opens. The day it
 * was shown is recorded.
 */
public class PromotionAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferenceManager.setPromotionAdDate(this, DateTimeUtil.getCurrentDate("yyyyMMdd", TimeZone.getDefault()));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/search?q=pub:\"Example Publisher\"&c=apps")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }
}
