/*
 * Lets the user pick one of two categories from a list, then reads the chosen file on a worker
 * thread and saves its cards into that category, skipping duplicates. The fragment holds the file
 * type, path and temp flag given to newInstance; the list adapter marks the selected index
 * mIndexOfCategory, and the action button passes the group ID at that index to ImportTask.
 * ImportTask shows a blocking spinner, reads and saves, then on the main thread either reports
 * failure or broadcasts an update and finishes the host activity.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.defs.AppDefs;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.WCXF;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Imports one WCXF or vCard file into the category the user picks: not uploaded (201) first, or
 * the unverified cards (3); an imported card is not in Salesforce. A file downloaded from a cloud
 * drive is a temporary copy and is deleted once read, or when the user goes back.
 */
public class ImportCategoryFragment extends Fragment {
    /**
     * Order matters: index 0 is the default selection, so the first ID is preselected.
     */
    private static final int[] CATEGORY_IDS = {201, 3};
    private Activity mActivity;
    private int mFileType;
    private String mFilePath;
    private boolean mIsDownloadedTemp;
    private ArrayList<GroupModel> mGroups = new ArrayList<>();
    /**
     * Index into mGroups, not a group ID; with two IDs it is 0 or 1.
     */
    private int mIndexOfCategory = 0;
    private ImportCategoryAdapter mAdapter;

    /**
     * @param fileType 1 WCXF, 0 vCard
     */
    public static synchronized ImportCategoryFragment newInstance(int fileType, String filePath, boolean isDownloadedTemp) {
        ImportCategoryFragment fragment = new ImportCategoryFragment();
        fragment.mFileType = fileType;
        fragment.mFilePath = filePath;
        fragment.mIsDownloadedTemp = isDownloadedTemp;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_importcategory, container, false);

        rootView.findViewById(R.id.frameLayout_BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The temporary copy is deleted before leaving so it does not outlive this screen;
                // a file that is not a downloaded copy is left alone.
                if (mIsDownloadedTemp) {
                    FileUtil.deleteFile(mFilePath);
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        rootView.findViewById(R.id.frameLayout_ActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is needed per tap, since an AsyncTask runs only once; the thread pool
                // executor lets it run beside other tasks instead of queuing behind them on the
                // serial executor.
                new ImportTask(mGroups.get(mIndexOfCategory).mID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // The list is cleared before being filled, so creating the view again does not append the
        // IDs a second time.
        mGroups.clear();
        for (int id : CATEGORY_IDS) {
            GroupModel group = new GroupModel();
            group.mID = id;
            mGroups.add(group);
        }
        mAdapter = new ImportCategoryAdapter(mActivity, mGroups, mIndexOfCategory);
        mAdapter.setOnItemClickListener(new ImportCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, int position, int typePosition) {
                // typePosition becomes the selected index; for example, tapping the second row
                // sets 1, so the next import goes into group 3. The adapter is then given the new
                // selection and redrawn.
                mIndexOfCategory = typePosition;
                mAdapter.putItems(mActivity, mGroups, mIndexOfCategory);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, int viewType, int position, int typePosition) {
                // Long taps are not consumed and do nothing here.
                return false;
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_FieldList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);

        return rootView;
    }

    /**
     * Saves the file's cards into one category. The result is the number of cards saved, or -1
     * when the file holds no card of its format.
     */
    public class ImportTask extends AsyncTask<Void, Void, Integer> {
        /**
         * The group ID every card of this run is saved into.
         */
        private final int mGroupID;
        private ProgressDialog mProgressDialog;

        ImportTask(int groupID) {
            mGroupID = groupID;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            ArrayList<WCXFModel> models = null;
            ArrayList<CardModel> cards = null;

            // Only one of models and cards is filled, and which one is non-null picks the branch
            // below.
            if (mFileType == 1) {
                models = WCXF_IO.readWCXF(mFilePath);
            } else {
                cards = VCard_IO.readVCard(mActivity, mFilePath);
            }
            // The copy is deleted as soon as it is read, before any saving, so it is gone whatever
            // the outcome.
            if (mIsDownloadedTemp) {
                FileUtil.deleteFile(mFilePath);
            }

            int saved = 0;
            if (models != null) {
                if (models.isEmpty()) {
                    return -1;
                }
                for (WCXFModel model : models) {
                    WCXFModel.WCCardRecord record = model.mWCCardRecord;
                    // A card already here is kept when it is as new or newer; an older one is
                    // replaced and keeps its categories.
                    ArrayList<GroupModel> groups = new ArrayList<>();
                    // Passes the trimmed unique ID and the modified time; the call fills groups
                    // with the categories the stored card already has.
                    int status = WCXF.findDuplicateCardByCardID(record.mUniqueID.trim(),
                            record.mModifiedTime.getDateString(), groups);
                    if (status == WCXF.DUPLICATE_STATUS.DUPLICATE_SAME || status == WCXF.DUPLICATE_STATUS.DUPLICATE_CANCEL) {
                        continue;
                    }
                    if (status == WCXF.DUPLICATE_STATUS.DUPLICATE_REPLACE) {
                        DBManager.mCard.deleteCompletedCard(record.mUniqueID.trim());
                    }
                    // The target category is added only when missing, so it appears once. For
                    // example, a stored card in category 3 imported into 201 is saved with both 3
                    // and 201, while one already in 201 keeps a single 201.
                    boolean inGroup = false;
                    for (GroupModel group : groups) {
                        inGroup |= group.mID == mGroupID;
                    }
                    if (!inGroup) {
                        GroupModel group = new GroupModel();
                        group.mID = mGroupID;
                        groups.add(group);
                    }
                    // Only successful saves count; skipped duplicates do not, so a file holding
                    // only duplicates returns 0, not -1, and still reports success.
                    if (WCXF.saveWCXFModel(mActivity, model, groups)) {
                        saved++;
                    }
                }
            } else {
                if (cards.isEmpty()) {
                    return -1;
                }
                // a card already here (same name, and an e-mail or company) is not added again
                LinkedList<CardModel> stored = Card.querySimpleCardList(mActivity, 1, false);
                for (CardModel card : cards) {
                    WCXFModel model = new WCXFModel();
                    model.mWCCardRecord = WCXF_IO.toRecord(card);
                    // Each card is compared, as a WCXF record, against the cards loaded before the
                    // loop; any status other than NONE skips it.
                    if (WCXF.findDuplicateCardByInfo(mActivity, model, stored) != WCXF.DUPLICATE_STATUS.NONE) {
                        continue;
                    }
                    GroupModel group = new GroupModel();
                    group.mID = mGroupID;
                    // The category is attached to the card's own group list before the insert.
                    card.mGroups.add(group);
                    if (DBManager.mCard.insertCompletedCard(mActivity, card, false, true, false)) {
                        saved++;
                    }
                }
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Integer saved) {
            // The dismiss is skipped once the activity is finishing, when its window may already
            // be gone.
            if (mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }

            // -1 means the file held no card; the failure toast shows and the host activity stays
            // open.
            if (saved < 0) {
                Toast.makeText(mActivity, R.string.Tip_ImportFailed, Toast.LENGTH_LONG).show();
                // a downloaded copy is gone once read: back to the file list
                if (mIsDownloadedTemp && isAdded()) {
                    // isAdded guards getFragmentManager, which is unavailable once the fragment is
                    // detached.
                    getFragmentManager().popBackStack();
                }
                return;
            }

            // The broadcast asks receivers to refresh categories and marks the change as an
            // import; it is sent even when nothing was saved.
            Intent intent = new Intent(AppDefs.INTENT_UPDATE_ACTION);
            intent.putExtra(AppDefs.INTENT_UPDATE_CATEGORY, true);
            intent.putExtra(AppDefs.INTENT_IMPORT_DATA, true);
            mActivity.sendBroadcast(intent);

            Toast.makeText(mActivity, R.string.Tip_ImportFinished, Toast.LENGTH_SHORT).show();
            // The whole host activity closes, not just this fragment.
            mActivity.finish();
        }
    }
}
