/*
 * Lets the user edit one card's note and, when leaving, either hands the text back to the caller
 * or writes it to the database. onCreate reads the card id and edit mode from the intent and puts
 * a NoteFragment for that card into the layout. The two public strings mContentSaved and
 * mContentEditing are the shared state: when they are equal nothing has changed and the activity
 * just finishes. Otherwise finishChecking (on back) or finishSaving offers to delete a card left
 * empty, or runs SaveNoteAndFinishTask, which rewrites the note off the UI thread, starts a
 * Salesforce export and finishes.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.interfaces.note.NoteFragment;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;

public class NoteActivity extends FragmentActivity {

    /**
     * Intent extra keys read in onCreate and written back in the result intent.
     */
    public static final String INTENT_ID_EDIT_MODE = "edit_mode";
    public static final String INTENT_ID_CARD_ID = "card_id";
    public static final String INTENT_ID_NOTE_CONTENT = "note_content";
    public static final int REQUEST_CODE_NOTE = 9003;

    /**
     * Values of the edit_mode extra; onCreate falls back to IO_DATABASE_DIRECTLY when the extra is
     * absent and returns without adding the fragment for any other value.
     */
    public static final class EDIT_MODE {
        /**
         * After execution of this activity, update the Card(update db directly)
         */
        public static final int IO_DATABASE_DIRECTLY = 0;
        /**
         * After execution of this activity, pass the value to back activity
         * without any update in db.
         */
        public static final int INTENT_CONTENT = 1;
    }

    /**
     * Id of the card whose note is edited; it must be valid in database mode, and onCreate does
     * not check it in intent mode.
     */
    public String mCardID;
    public int mEditMode;
    /**
     * Text last known to be stored or passed in; finishChecking and finishSaving compare it with
     * mContentEditing to detect an edit.
     */
    public String mContentSaved = "";
    public String mContentEditing = "";
    /**
     * Export task most recently started by onPostExecute; being static, it is shared by every
     * instance of this activity.
     */
    private static CardViewerActivity.ExportToSalesforceTask mExportToSalesforceTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        // Without an intent no field is read and no fragment is added.
        if (getIntent() != null) {
            mCardID = getIntent().getStringExtra(INTENT_ID_CARD_ID);
            mEditMode = getIntent().getIntExtra(INTENT_ID_EDIT_MODE, EDIT_MODE.IO_DATABASE_DIRECTLY);

            switch (mEditMode) {
                case EDIT_MODE.IO_DATABASE_DIRECTLY:
                    // A missing or invalid card id ends onCreate before the fragment transaction,
                    // so the layout stays empty.
                    if (!StringUtil.isValid(mCardID)) {
                        return;
                    }
                    break;
                case EDIT_MODE.INTENT_CONTENT:
                    // A null extra becomes "" so the equals checks in finishChecking never meet
                    // null.
                    mContentEditing = getIntent().getStringExtra(INTENT_ID_NOTE_CONTENT);
                    if (mContentEditing == null)
                        mContentEditing = "";

                    // Prepend a line separator to the passed note content
                    if(StringUtil.isValid(mContentEditing))
                        mContentEditing = System.getProperty("line.separator") + mContentEditing;

                    // Both strings start out equal, so leaving without an edit takes the
                    // RESULT_CANCELED path. For example, a passed "abc" becomes the line separator
                    // followed by "abc" in both fields.
                    mContentSaved = mContentEditing;
                    break;
                default:
                    return;
            }
            // replace swaps out whatever fragment the container already holds for a fresh
            // NoteFragment bound to mCardID.
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.frameLayout_NoteFragment,
                    NoteFragment.newInstance(mCardID)).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed (true is returned) so the system does not finish the activity;
            // finishChecking decides whether and how to finish.
            case KeyEvent.KEYCODE_BACK:
                finishChecking();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * If card is empty, ask to delete it, else ask to save the note
     */
    public void finishChecking() {
        // Unchanged text finishes at once and leaves the database untouched.
        if (mContentSaved.equals(mContentEditing)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Intent mode returns the text as edited, without the leading separator added in
            // onCreate, and writes nothing.
            if(mEditMode == EDIT_MODE.INTENT_CONTENT) {
                Bundle bundle = new Bundle();
                String text = mContentEditing;
                String separator = System.getProperty("line.separator");
                // Only one leading separator is stripped: a separator followed by "abc" is
                // returned as "abc", so the caller gets back the text it passed in plus the user's
                // edits.
                if (StringUtil.isNotEmpty(text) && text.startsWith(separator))
                    text = text.substring(separator.length());
                bundle.putString(INTENT_ID_NOTE_CONTENT, text);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }else{
                // Database mode: the whole card is loaded so that emptiness can be judged with the
                // edited note in place.
                CardModel card = Card.queryCompletedCard(this, mCardID);

                // 11: note field
                if (card.mNormalizedFields.get(11).size() > 0) {
                    // Only the first entry of field index 11 is overwritten, and only in the
                    // loaded model; nothing is written here. If the card has no note entry, the
                    // edited text plays no part in the emptiness check.
                    card.mNormalizedFields.get(11).get(0).mValue = mContentEditing;
                }
                if (CardModelManager.isEmptyCard(mCardID, card.mNormalizedFields)) {
                    // Not cancelable, so the user has to pick Delete or Cancel.
                    new AlertDialog.Builder(this, R.style.WCSF_DialogStyle)
                            .setCancelable(false)
                            .setMessage(R.string.Tip_AskDeleteCardOrNot)
                            .setPositiveButton(R.string.Data_Delete,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // Removes the card row, its sync record and its
                                            // images, in that order. The delete branch in
                                            // finishSaving does the same.
                                            DBManager.mCard.deleteCompletedCard(mCardID);
                                            DBManager.mSync.deleteSyncContact(mCardID);
                                            ImageManager.deleteCardAllImage(mCardID);
                                            Intent intent = new Intent();
                                            // Tells the caller that the card is gone and it should
                                            // return to the main screen.
                                            intent.putExtra("return_to_main", true);
                                            setResult(RESULT_OK, intent);
                                            String[] cardDeletedID = {mCardID};
                                            // Broadcast to update Main
                                            // Activity view
                                            Intent broadcastIntent = new Intent();
                                            // Carries the deleted id as a one-element array under
                                            // card_deleted for any receiver of this action.
                                            broadcastIntent.setAction("com.zenvetia.update");
                                            broadcastIntent
                                                    .putExtra("card_deleted", cardDeletedID);
                                            // A failed broadcast is only logged; the result is
                                            // already set and the activity still finishes.
                                            try {
                                                NoteActivity.this.sendBroadcast(broadcastIntent);
                                            } catch (Exception e) {
                                                PPLog.debugLog("20190402", e.getMessage(), e);
                                            }
                                            NoteActivity.this.finish();
                                        }
                                    })
                            .setNegativeButton(R.string.Com_Button_Cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // Cancel keeps the activity open unless the card has
                                            // vanished from the database meanwhile; then its
                                            // images are removed and the user is told.
                                            if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
                                                ImageManager.deleteCardAllImage(mCardID);
                                                Toast.makeText(NoteActivity.this,
                                                        R.string.Tip_NoCard_Deleted,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }).show();
                } else { // Ask to update or not.
                    // Cancelable, so dismissing this dialog leaves the user in the editor with the
                    // edit kept.
                    new AlertDialog.Builder(this, R.style.WCSF_DialogStyle)
                            .setCancelable(true)
                            .setMessage(R.string.Tip_AskSaveRevisionOrNot)
                            .setPositiveButton(R.string.Data_Save,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // The card is checked here and again inside the task's
                                            // background work, because it may be deleted in
                                            // between.
                                            if (DBManager.mCard.queryCardExist(mCardID, 1)) {
                                                new SaveNoteAndFinishTask()
                                                        .executeOnExecutor(
                                                                AsyncTask.THREAD_POOL_EXECUTOR,
                                                                mContentEditing);
                                            } else {
                                                Toast.makeText(NoteActivity.this,
                                                        R.string.Tip_NoCard_Deleted,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.Data_DoNotSave,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // Discarding returns RESULT_CANCELED and writes
                                            // nothing.
                                            setResult(RESULT_CANCELED);
                                            finish();
                                        }
                                    }).show();
                }
            }
        }
    }

    /**
     * Same change check and delete prompt as finishChecking, but emptiness is judged by
     * isEmptyCardText, and a non-empty card is saved without asking. There is no separate
     * intent-mode branch.
     */
    public void finishSaving() {
        if (mContentSaved.equals(mContentEditing)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            CardModel card = Card.queryCompletedCard(this, mCardID);

            // 11: note field
            if (card.mNormalizedFields.get(11).size() > 0) {
                // Puts the edited note into the loaded model only, as in finishChecking, so the
                // emptiness check sees it.
                card.mNormalizedFields.get(11).get(0).mValue = mContentEditing;
            }
            if (CardModelManager.isEmptyCardText(mCardID, card.mNormalizedFields)) {
                new AlertDialog.Builder(this, R.style.WCSF_DialogStyle)
                        .setCancelable(false)
                        .setMessage(R.string.Tip_AskDeleteCardOrNot)
                        .setPositiveButton(R.string.Data_Delete,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        DBManager.mCard.deleteCompletedCard(mCardID);
                                        DBManager.mSync.deleteSyncContact(mCardID);
                                        ImageManager.deleteCardAllImage(mCardID);
                                        Intent intent = new Intent();
                                        intent.putExtra("return_to_main", true);
                                        setResult(RESULT_OK, intent);
                                        String[] cardDeletedID = {mCardID};
                                        // Broadcast to update Main
                                        // Activity view
                                        Intent broadcastIntent = new Intent();
                                        broadcastIntent.setAction("com.zenvetia.update");
                                        broadcastIntent
                                                .putExtra("card_deleted", cardDeletedID);
                                        try {
                                            NoteActivity.this.sendBroadcast(broadcastIntent);
                                        } catch (Exception e) {
                                            PPLog.debugLog("20190402", e.getMessage(), e);
                                        }
                                        NoteActivity.this.finish();
                                    }
                                })
                        .setNegativeButton(R.string.Com_Button_Cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
                                            ImageManager.deleteCardAllImage(mCardID);
                                            Toast.makeText(NoteActivity.this,
                                                    R.string.Tip_NoCard_Deleted,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).show();
            } else {
                // Saves straight away; the task finishes the activity when it completes.
                new SaveNoteAndFinishTask()
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                mContentEditing);
            }
        }
    }

    /**
     * Writes the note text in params[0] for mCardID on a pool thread and then, on the UI thread,
     * starts a Salesforce export and finishes the activity. The Boolean result is true when
     * removing or inserting the note reported a change.
     */
    public class SaveNoteAndFinishTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog mProgressDialog = null;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean updated = false;

            // Check is original card still exist ?
            if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
                return false;
            }

            String text = params[0];

            // Drops the leading separator that onCreate may have added, so a separator followed by
            // "abc" is stored as "abc".
            if(StringUtil.isNotEmpty(text))
                if(text.startsWith(System.getProperty("line.separator"))){
                    text = text.substring(System.getProperty("line.separator").length(), text.length());
                }

            // Try to update the modification to database anyway(over write
            // whatever)
            updated = DBManager.mCard.deleteCardNote(mCardID);
            if (StringUtil.isNotEmpty(text)) {
                // The OR keeps updated true if either the delete or the insert reported a change.
                updated |= DBManager.mCard.insertCardNote(mCardID, text);
            }

            // The modified time moves only when the note rows actually changed.
            if (updated) {
                DBManager.mCard.updateCardModifiedTime(mCardID);
            }

            // Store back to activity
            mContentSaved = text;

            return updated;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show progress dialog
            mProgressDialog = new ProgressDialog(NoteActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(
                    R.string.Tip_PleaseWait));
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismiss progress dialog
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                // Dismiss is skipped once the activity is finishing.
                if (!NoteActivity.this.isFinishing()) {
                    mProgressDialog.dismiss();
                }
            }

            // Existence is queried again instead of using result, so a card removed during the
            // save gets the deleted message and no export.
            if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
                Toast.makeText(NoteActivity.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(NoteActivity.this, R.string.Tip_Saved, Toast.LENGTH_LONG).show();

                // Reloads the card from the database so the export sees the note as stored, not
                // the in-memory edit.
                CardModel card = DBManager.mCard.queryCompletedCard(NoteActivity.this, mCardID);

                // Remove entries which have no value.
                CardModelManager.filterEmptyOrDuplicateFields(card.mNormalizedFields);

                // A fresh spinner is created and handed to the export task together with the card.
                mProgressDialog = new ProgressDialog(NoteActivity.this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(getResources().getString(
                        R.string.Tip_PleaseWait));
                mProgressDialog.show();

                // Kept in the static field, and this activity finishes right after, without
                // waiting for the export.
                mExportToSalesforceTask = new CardViewerActivity.ExportToSalesforceTask(NoteActivity.this,
                        card, null, mProgressDialog);
                mExportToSalesforceTask
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // RESULT_OK is returned whether or not the card still existed or the note changed.
            setResult(RESULT_OK);
            finish();

            super.onPostExecute(result);
        }
    }
}
