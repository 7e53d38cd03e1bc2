/*
 * Hosts ShareFragment for the card ids passed in the "card_id_list" extra and deletes temporary
 * shared files whenever a started activity returns. Paths are added to
 * mSharedFilePathShouldBeDelete from outside this class. Every onActivityResult removes all of
 * them and empties the list, and a REQUEST_CODE_URI result also closes the activity.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.interfaces.share.ShareFragment;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.util.ArrayList;

/**
 * 分享檔案activity
 */
public class ShareActivity extends FragmentActivity {

    public ArrayList<String> mSharedFilePathShouldBeDelete = new ArrayList<String>();
    public static final int REQUEST_CODE_SHARE = 9016;
    public static final int REQUEST_CODE_URI = 9966;
    public static final String INTENT_ID_CARD_ID_LIST = "card_id_list";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // No result is set, so the caller gets the default RESULT_CANCELED.
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every request code and result code, so any returning activity removes all files
        // queued so far.
        for (String path : mSharedFilePathShouldBeDelete) {
            FileUtil.deleteFile(path);
        }

        mSharedFilePathShouldBeDelete.clear();

        switch (requestCode) {

            case REQUEST_CODE_URI:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        if (getIntent() != null) {
            // Without this extra no fragment is added, and the screen stays empty.
            if (getIntent().hasExtra(INTENT_ID_CARD_ID_LIST)) {
                FragmentActivity activity = this;
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout_ShareFragment,
                                ShareFragment.newInstance(
                                        getIntent().getStringArrayListExtra(INTENT_ID_CARD_ID_LIST),
                                        0)).commit();
            }
        }
    }
}
