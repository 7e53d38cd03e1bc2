/*
 * Lets the user pick a storage place, gathers the exchange and vCard files found there into static
 * lists, and then shows ImportSelectorFragment with a new ImportAdapter. Local files are listed at
 * once from two folders. Cloud files are fetched in two asynchronous steps, first the
 * data_exchange folder and then its contents, and both paths end in showFiles on the UI thread,
 * even on failure. Being static, the lists and the adapter can be read by other classes without
 * this instance.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.defs.AppDefs;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportAdapter;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportSelectorFragment;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 匯入來源activity: lists the WCXF and vCard files of the phone's storage (position 1) or of a
 * cloud drive's data_exchange folder (2 to 4) in ImportSelectorFragment; a tapped file is imported
 * into a chosen category by ImportCategoryFragment.
 */
public class ImportActivity extends FragmentActivity {

    /**
     * Row 0 is the header; 1 is the phone's storage, 2 to 4 the cloud drives.
     */
    public static int mClickedPosition;
    /**
     * Each tap assigns new lists instead of clearing these, so a list that another class took
     * earlier keeps its old contents.
     */
    public static ArrayList<File> mLocalWCXFList = new ArrayList<>();
    public static ArrayList<File> mLocalVCFList = new ArrayList<>();
    public static ArrayList<CloudEntry> mCloudWCXFList = new ArrayList<>();
    public static ArrayList<CloudEntry> mCloudVCFList = new ArrayList<>();
    /**
     * Replaced by showFiles on every listing and set to null once the screen finishes.
     */
    public static ImportAdapter mImportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        ExportActivity.showStorageList(this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mClickedPosition = position;
                if (position == 1) {
                    mLocalWCXFList = listFiles(FileManager.WCXF_PATH, AppDefs.WCXF_TAG);
                    mLocalVCFList = listFiles(FileManager.V_CARD_PATH, AppDefs.VCARD_VCF_TAG);
                    showFiles();
                } else if (NetworkUtil.isConnected(ImportActivity.this)) {
                    listCloudFiles(position);
                } else {
                    Toast.makeText(ImportActivity.this, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when the screen closes: a rotated screen's restored list still uses the adapter.
        if (isFinishing()) {
            mImportAdapter = null;
        }
    }

    private static ArrayList<File> listFiles(String dir, String extension) {
        ArrayList<File> result = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder, which gives an empty result
        // here.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            // Arrays.sort uses File's natural order, which compares path names.
            Arrays.sort(files);
            for (File file : files) {
                // Directories are skipped, and the name is lowercased before the suffix test.
                if (file.isFile() && file.getName().toLowerCase().endsWith(extension)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    // The files of the drive's data_exchange folder, where the export puts them.
    private void listCloudFiles(int provider) {
        // Both cloud lists are replaced before the asynchronous calls begin, so entries from a
        // drive picked earlier are not mixed in.
        CloudStorageManager.getInstance().login(this, provider);
        mCloudWCXFList = new ArrayList<>();
        mCloudVCFList = new ArrayList<>();
        final CloudListener listed = new CloudListener() {
            @Override
            public void onReturn(int taskId, int returnCode, String message, Object data) {
                // A failure or missing data adds nothing, but the screen is still refreshed below
                // with whatever the lists hold.
                if (returnCode == 0 && data != null) {
                    // Each entry is treated as a CloudEntry; names matching neither suffix are
                    // ignored.
                    for (Object entry : (ArrayList<?>) data) {
                        String name = ((CloudEntry) entry).mName.toLowerCase();
                        if (name.endsWith(AppDefs.WCXF_TAG)) {
                            mCloudWCXFList.add((CloudEntry) entry);
                        } else if (name.endsWith(AppDefs.VCARD_VCF_TAG)) {
                            mCloudVCFList.add((CloudEntry) entry);
                        }
                    }
                }
                // The callback can arrive off the UI thread, so the fragment work is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFiles();
                    }
                });
            }

            @Override
            public void onProgress(int taskId, long done, long total) {
            }
        };
        // Provider 4 looks for data_exchange with an empty parent name; the other providers look
        // under "WorldCard".
        CloudStorageManager.getInstance().getFolder(this,
                CloudStorageManager.getServiceProvider() == 4 ? "" : "WorldCard", "data_exchange", 0,
                new CloudListener() {
                    @Override
                    public void onReturn(int taskId, int returnCode, String message, Object data) {
                        // no folder yet: nothing was exported there, the list stays empty
                        if (returnCode != 0 || data == null
                                || !CloudStorageManager.getInstance().listFolder(ImportActivity.this, (CloudEntry) data, 0, listed)) {
                            // If the call failed, no folder came back, or listFolder did not
                            // start, the listing callback is invoked with null so that showFiles
                            // still runs and shows an empty list. When listFolder returns true,
                            // its own callback does this later.
                            listed.onReturn(taskId, returnCode, message, null);
                        }
                    }

                    @Override
                    public void onProgress(int taskId, long done, long total) {
                    }
                });
    }

    private void showFiles() {
        // A late cloud callback can arrive after the user has left; nothing is built then.
        if (isFinishing()) {
            return;
        }
        // A new adapter is made for every listing before the fragment is replaced.
        mImportAdapter = new ImportAdapter(this);
        // commitAllowingStateLoss lets this run from a callback that arrives after the activity's
        // state was saved, where commit would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout_ImportFragment, ImportSelectorFragment.newInstance())
                .commitAllowingStateLoss();
    }
}
