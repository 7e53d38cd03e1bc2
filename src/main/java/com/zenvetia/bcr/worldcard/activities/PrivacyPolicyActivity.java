/*
 * Shows a privacy policy page from the app's bundled HTML assets in a WebView, picking the page by
 * the language code that VersionManager reports.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.salesforce.R;

public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);

        WebView webView = (WebView) findViewById(R.id.webView);

        int lang = VersionManager.getSystemLang(this);
        // Codes 0 and 2 load the CHT and CHS pages; every other code, including any unlisted
        // language, falls back to the ENG page.
        switch (lang) {
            case 0:
                webView.loadUrl("file:///android_asset/Privacy_CHT.htm");
                break;
            case 2:
                webView.loadUrl("file:///android_asset/Privacy_CHS.htm");
                break;
            default:
                webView.loadUrl("file:///android_asset/Privacy_ENG.htm");
                break;
        }

    }
}
