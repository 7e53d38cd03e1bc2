/*
 * Shows the host SelectingActivity's card list with a check state per row and runs delete, upload,
 * share and export on the checked rows. The activity owns the shared state: mCheckedList runs
 * parallel to the static SelectingActivity.mSelectingCardList, index for index, and mCardAdapter
 * draws both. Each change to the checks made here ends in refreshToolBar, which recounts them,
 * sets the title and the check-all icon, and stores the count that hasChecked tests before any
 * action. Delete and upload set mIsEdited, which decides the result the back button returns.
 */
package com.zenvetia.bcr.worldcard.interfaces.selecting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.exchange.Salesforce_IO;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;

import java.util.ArrayList;

/**
 * 選取頁: the host's card list with check boxes, check all / uncheck all, and the actions on the
 * checked cards: delete, upload to Salesforce, share and export.
 */
public class SelectingFragment extends Fragment {

    /**
     * Set in onCreateView; every handler and the upload task reach the shared lists, the adapter
     * and mIsEdited through it.
     */
    private SelectingActivity mActivity;
    private TextView mTextViewTitle;
    private ImageView mImageViewCheckAll;
    /**
     * True while the button will check every row; the check-all click writes this value into each
     * entry of mCheckedList.
     */
    private boolean mShowCheckAll = true;
    /**
     * Count of checked rows as of the last setTitle; hasChecked reads it rather than recounting,
     * so it is only current after refreshToolBar has run.
     */
    private int mCheckedCount = 0;

    public static SelectingFragment newInstance() {
        return new SelectingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a SelectingActivity, or this cast throws ClassCastException.
        mActivity = (SelectingActivity) getActivity();
        View v = inflater.inflate(R.layout.fragment_selecting, container, false);
        mTextViewTitle = (TextView) v.findViewById(R.id.textView_Title);
        mImageViewCheckAll = (ImageView) v.findViewById(R.id.imageView_CheckAll);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView_CardList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mActivity.mCardAdapter);
        // Restores the saved scroll row only when it lies inside the list: a stored 7 with 5 cards
        // is ignored, and a negative value means none.
        if (SelectingActivity.mPosition >= 0 && SelectingActivity.mPosition < mActivity.mCardAdapter.getItemCount()) {
            recyclerView.scrollToPosition(SelectingActivity.mPosition);
        }

        v.findViewById(R.id.frameLayout_BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK only once a delete or an upload in this screen has set mIsEdited;
                // otherwise the caller gets RESULT_CANCELED.
                mActivity.setResult(mActivity.mIsEdited ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                mActivity.finish();
            }
        });
        v.findViewById(R.id.frameLayout_CheckAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the offered state into every row, then refreshToolBar flips the button:
                // with 4 rows and check all offered, all 4 become true, the count is 4 of 4, so
                // uncheck all is offered next.
                for (int i = 0; i < mActivity.mCheckedList.size(); i++) {
                    mActivity.mCheckedList.set(i, mShowCheckAll);
                }
                mActivity.mCardAdapter.notifyDataSetChanged();
                refreshToolBar();
            }
        });
        v.findViewById(R.id.frameLayout_DeleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasChecked()) {
                    askDelete();
                }
            }
        });
        v.findViewById(R.id.frameLayout_UploadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasChecked()) {
                    // Without a network nothing starts and the user only sees a toast.
                    if (NetworkUtil.isConnected(mActivity)) {
                        // The IDs are collected now on the main thread into a new list, so later
                        // changes to the checks do not alter what this task uploads.
                        new UploadTask(getCheckedCardIDs()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        v.findViewById(R.id.frameLayout_ShareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasChecked()) {
                    Intent intent = new Intent(mActivity, ShareActivity.class);
                    // The share screen gets card IDs, not cards; its result returns to the
                    // activity under REQUEST_CODE_SHARE, not to this fragment.
                    intent.putStringArrayListExtra(ShareActivity.INTENT_ID_CARD_ID_LIST, getCheckedCardIDs());
                    mActivity.startActivityForResult(intent, ShareActivity.REQUEST_CODE_SHARE);
                }
            }
        });
        v.findViewById(R.id.frameLayout_ExportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasChecked()) {
                    Intent intent = new Intent(mActivity, ExportActivity.class);
                    // Uses the share screen's extra key for the ID list and starts without waiting
                    // for a result.
                    intent.putStringArrayListExtra(ShareActivity.INTENT_ID_CARD_ID_LIST, getCheckedCardIDs());
                    mActivity.startActivity(intent);
                }
            }
        });

        // Sets title and icon from the checks the activity already holds, as when the view is
        // rebuilt.
        refreshToolBar();
        return v;
    }

    /**
     * true offers "check all", false offers "uncheck all".
     */
    public void setCheckAllButton(boolean showCheckAll) {
        mShowCheckAll = showCheckAll;
        // The view can be missing when the host calls this before onCreateView; the flag is still
        // kept, and refreshToolBar in onCreateView sets the icon later.
        if (mImageViewCheckAll != null) {
            mImageViewCheckAll.setImageResource(showCheckAll ? R.drawable.file_explorer_select_all
                    : R.drawable.file_explorer_un_select_all);
        }
    }

    public void setTitle(int checkedCount) {
        // Stored before the view check so hasChecked works even when there is no title view yet.
        mCheckedCount = checkedCount;
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(mTextViewTitle.getResources().getString(R.string.Label_SelectedCount, checkedCount));
        }
    }

    private void refreshToolBar() {
        int count = 0;
        for (boolean isChecked : mActivity.mCheckedList) {
            if (isChecked) {
                count++;
            }
        }
        setTitle(count);
        // Offers check all while any row is unchecked and also for an empty list (0 of 0); offers
        // uncheck all only when every row of a non-empty list is checked, e.g. 3 of 3.
        setCheckAllButton(count < mActivity.mCheckedList.size() || count == 0);
    }

    private boolean hasChecked() {
        // Toasts and refuses when the stored count is zero, so each action depends on a
        // refreshToolBar after the last change to the checks.
        if (mCheckedCount == 0) {
            Toast.makeText(mActivity, R.string.Com_Non_Item_Selected, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private ArrayList<String> getCheckedCardIDs() {
        ArrayList<String> cardIDs = new ArrayList<>();
        for (int i = 0; i < mActivity.mCheckedList.size(); i++) {
            if (mActivity.mCheckedList.get(i)) {
                // Index i of mCheckedList names the card at index i of mSelectingCardList; the two
                // lists must keep the same length and order.
                cardIDs.add(SelectingActivity.mSelectingCardList.get(i).mID);
            }
        }
        return cardIDs;
    }

    private void askDelete() {
        new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
                .setMessage(R.string.Tip_AskDeleteCardsOrNot)
                .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCheckedCards();
                    }
                })
                .setNegativeButton(R.string.Com_Button_Cancel, null)
                .show();
    }

    private void deleteCheckedCards() {
        ArrayList<String> cardIDs = getCheckedCardIDs();
        // As the viewer does: the other screens are told first, then the cards and their images
        // are removed.
        Intent intent = new Intent();
        intent.setAction("com.zenvetia.update");
        // Receivers get the deleted IDs as a String array under card_deleted with the action
        // com.zenvetia.update.
        intent.putExtra("card_deleted", cardIDs.toArray(new String[0]));
        mActivity.sendBroadcast(intent);
        for (String cardID : cardIDs) {
            DBManager.mCard.deleteCompletedCard(cardID);
            ImageManager.deleteCardAllImage(cardID);
        }

        // Walks from the end so each remove leaves the indices still to visit unchanged, and
        // removes the same index from both parallel lists: with checks at 1 and 3 of 5 rows, index
        // 3 goes first, then 1.
        for (int i = mActivity.mCheckedList.size() - 1; i >= 0; i--) {
            if (mActivity.mCheckedList.get(i)) {
                mActivity.mCheckedList.remove(i);
                SelectingActivity.mSelectingCardList.remove(i);
            }
        }
        mActivity.mIsEdited = true;
        mActivity.mCardAdapter.notifyDataSetChanged();
        refreshToolBar();

        // Deleting every card leaves nothing to select, so the screen closes at once with
        // RESULT_OK.
        if (SelectingActivity.mSelectingCardList.isEmpty()) {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    /**
     * Uploads (or updates) each checked card in Salesforce as the editor does; a card that fails
     * stays in the not-uploaded group.
     */
    private class UploadTask extends AsyncTask<Void, Void, Integer> {
        /**
         * The IDs that were checked when the upload button was pressed.
         */
        private final ArrayList<String> mCardIDs;
        private ProgressDialog mProgressDialog;

        UploadTask(ArrayList<String> cardIDs) {
            mCardIDs = cardIDs;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getString(R.string.Tip_PleaseWait));
            // Not cancelable, so the user waits for the whole batch to finish.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The host handles the licence server's reply (message 4).
            MainActivity.updateOfflineUsedCardNumberOnServer(mActivity, mActivity.mHandler);
            // Counts cards that are still in the not-uploaded group after their update.
            int failed = 0;
            for (String cardID : mCardIDs) {
                CardModel card = DBManager.mCard.queryCompletedCard(mActivity, cardID);
                // A card no longer in the database is skipped and not counted as failed, though it
                // still counts in the total the toast shows.
                if (card == null) {
                    continue;
                }
                Salesforce_IO.HandleRecordUpdate(mActivity, card, false, false, mActivity.mHandler);
                // Failure is read from the card's groups after HandleRecordUpdate, not from a
                // return value.
                if (CardModelManager.isUnuploaded(card.mGroups)) {
                    failed++;
                }
            }
            return failed;
        }

        @Override
        protected void onPostExecute(Integer failed) {
            // Dismisses only a dialog that is still showing on an activity that is not finishing.
            if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }
            // Set even when every card failed, so going back returns RESULT_OK.
            mActivity.mIsEdited = true;
            if (failed > 0) {
                // Shows failed over tried, e.g. 2 / 5 when two of five IDs stayed not uploaded.
                Toast.makeText(mActivity, mActivity.getString(R.string.Com_upload_fail, failed + " / " + mCardIDs.size()), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mActivity, R.string.Tip_Uploaded, Toast.LENGTH_LONG).show();
            }
        }
    }
}
