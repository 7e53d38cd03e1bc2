/*
 * Lists unverified cards and lets the user edit one or long-press to select several. onCreate
 * wires the UnverifiedContactsAdapter clicks, adds UnverifiedContactsFragment and starts
 * LoadCardListTask, which queries cards on a worker thread and hands them to the static adapter.
 * Tapping an item opens CardEditorActivity. A long press copies the list into SelectingActivity's
 * static list and opens that activity. When either returns RESULT_OK the list is queried again,
 * and an empty list closes this screen with RESULT_OK.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts.UnverifiedContactsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts.UnverifiedContactsFragment;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;

import java.util.LinkedList;

/**
 * 未歸類名片管理
 */
public class UnverifiedContactsActivity extends FragmentActivity {

    public static final int REQUEST_CODE_UNVERIFIED_CONTACTS = 9008;
    /**
     * Static. onDestroy sets it to null, and the load task checks for that before using it.
     */
    public static UnverifiedContactsAdapter mCardAdapter;
    /**
     * Static, and replaced wholesale by each query rather than changed in place. The click
     * handlers index into whichever list is current.
     */
    public static LinkedList<CardModel> mUnverifiedContactsList = new LinkedList<>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads only after an edit or a selection that returned RESULT_OK. This query runs on
        // the main thread, unlike the initial load.
        if (Activity.RESULT_OK == resultCode && (requestCode == CardEditorActivity.REQUEST_CODE_EDITOR || requestCode == SelectingActivity.REQUEST_CODE_SELECTING)) {
            mUnverifiedContactsList = Card.querySimpleCardList(this, 3, true);
            if (mUnverifiedContactsList != null && mUnverifiedContactsList.size() > 0) {
                mCardAdapter.putItems(mUnverifiedContactsList);
                mCardAdapter.notifyDataSetChanged();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unverifiedcontacts);

        mCardAdapter = new UnverifiedContactsAdapter(this);
        mCardAdapter.setOnItemClickListener(new UnverifiedContactsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int kind, int index, int position) {
                // Only kind 0 opens the editor; other kinds do nothing.
                if (kind == 0) {
                    Intent intent = new Intent(UnverifiedContactsActivity.this, CardEditorActivity.class);
                    intent.putExtra("card_id", mUnverifiedContactsList.get(position).mID);
                    intent.putExtra("new_mode", 1);
                    startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int kind, int position, int index) {
                // The clone is shallow: SelectingActivity gets its own list object, but the
                // CardModel items are shared. A later query here that replaces
                // mUnverifiedContactsList does not change that list. The position tells
                // SelectingActivity which card to pre-check.
                SelectingActivity.mSelectingCardList = (LinkedList<CardModel>) mUnverifiedContactsList.clone();
                Intent intent = new Intent(UnverifiedContactsActivity.this, SelectingActivity.class);
                intent.putExtra("click_position", position);
                startActivityForResult(intent, SelectingActivity.REQUEST_CODE_SELECTING);
                return true;
            }

        });

        UnverifiedContactsFragment unverifiedContactsFragment = UnverifiedContactsFragment.newInstance();
        FragmentManager unverifiedContactsFragmentManager = getSupportFragmentManager();
        unverifiedContactsFragmentManager.beginTransaction()
                .replace(R.id.frameLayout_UnverifiedContactsFragment, unverifiedContactsFragment).commit();

        // Runs on the thread pool executor so it does not wait behind other AsyncTasks on the
        // default serial executor.
        new LoadCardListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        mCardAdapter = null;
        super.onDestroy();
    }

    public class LoadCardListTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(UnverifiedContactsActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
            // Not cancelable, so the user cannot dismiss it before the query finishes.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Writes the static list from the worker thread, and onPostExecute reads it on the
            // main thread afterwards.
            mUnverifiedContactsList = Card.querySimpleCardList(UnverifiedContactsActivity.this, 3, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed only while the activity is not finishing.
            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                mProgressDialog.dismiss();
            }

            // Null once onDestroy has run, so results that arrive after the activity is gone are
            // dropped.
            if (mCardAdapter != null) {
                mCardAdapter.putItems(mUnverifiedContactsList);
                mCardAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }


    }
}
