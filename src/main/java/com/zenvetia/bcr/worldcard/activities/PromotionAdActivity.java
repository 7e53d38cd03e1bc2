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
 * 推廣: the maker's other apps in the store ("more_app_key"), the page the About dialog's "More"
 * opens. The day it was shown is recorded.
 */
public class PromotionAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String today = DateTimeUtil.getCurrentDate("yyyyMMdd", TimeZone.getDefault());
        // Opened by the app itself (no "manually_key"): at most once a day and only while the
        // promotion is on; the About dialog's reset of the date lets it show again.
        if (!getIntent().getBooleanExtra("manually_key", false)
                && (!AppPreferenceManager.getInstance().getPromotionShowing(this)
                || today.equals(AppPreferenceManager.getInstance().getPromotionAdDate(this)))) {
            finish();
            return;
        }
        AppPreferenceManager.setPromotionAdDate(this, today);
        if (getIntent().getBooleanExtra("more_app_key", false)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://market.android.com/search?q=pub:\"Example Publisher\"&c=apps")));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
