/*
 * Shows the storage list, records the tapped row, starts a cloud sign-in for the cloud rows, and
 * then places ShareFragment in export mode with the card IDs that the calling screen passed in.
 * showStorageList is shared with ImportActivity: it wires the back button, adds a header row that
 * cannot be selected, and fills the list from the STORAGE_ARRAY resource.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.interfaces.share.ShareFragment;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.util.ArrayList;

/**
 * 匯出目的地activity: the chosen cards (ShareActivity.INTENT_ID_CARD_ID_LIST) are exported to the
 * phone's storage (position 1) or a cloud drive (2 to 4) through ShareFragment in export mode.
 */
public class ExportActivity extends FragmentActivity {

    /**
     * Row 0 is the header; 1 is the phone's storage, 2 to 4 the cloud drives.
     */
    public static int mClickedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        // Read once and captured by the click listener; getStringArrayListExtra returns null when
        // the caller put no list.
        final ArrayList<String> cardIDs = getIntent().getStringArrayListExtra(ShareActivity.INTENT_ID_CARD_ID_LIST);

        showStorageList(this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Static, so the last tapped row outlives this screen.
                mClickedPosition = position;
                // Row 1, the phone's storage, needs no sign-in. For cloud rows login is only
                // started here, and the fragment is replaced in the same click.
                if (position > 1) {
                    CloudStorageManager.getInstance().login(ExportActivity.this, position);
                }
                // replace drops the fragment from any earlier tap, so each tap starts a fresh
                // ShareFragment.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frameLayout_ExportFragment,
                                ShareFragment.newInstance(cardIDs, ShareFragment.ACTION_TYPE.EXPORT))
                        .commit();
            }
        });
    }

    /** The back button and the storage list (header row 0) of this screen and ImportActivity. */
    static void showStorageList(final Activity activity, AdapterView.OnItemClickListener listener) {
        activity.findViewById(R.id.frameLayout_BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        ListView listView = (ListView) activity.findViewById(R.id.listView);
        View header = LayoutInflater.from(activity).inflate(R.layout.item_importeditor_section, listView, false);
        ((TextView) header.findViewById(R.id.textView_Title)).setText(R.string.Tip_SelectStorage);
        // ListView counts the header in its positions, so the first STORAGE_ARRAY string is
        // reported as position 1 and the fourth as 4.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.STORAGE_ARRAY)));
        // The listener receives those header-shifted positions unchanged.
        listView.setOnItemClickListener(listener);
    }
}
