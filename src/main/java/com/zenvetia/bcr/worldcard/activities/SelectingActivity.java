/*
 * Hosts SelectingFragment for picking several cards from the static mSelectingCardList, which the
 * caller fills before starting this activity. onCreate reads the long-pressed position from the
 * "click_position" extra, builds SelectingAdapter over the shared list and pre-checks that
 * position in mCheckedList. After each item click, the listener recounts mCheckedList to update
 * the fragment's check-all button and title. mCheckedList is saved and restored across recreation,
 * and the back key reports RESULT_OK only when mIsEdited was set. mHandler copies card-limit
 * figures from a PlusCardNumberResponse into AppPreferenceManager.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.zenvetia.bcr.worldcard.interfaces.selecting.SelectingAdapter;
import com.zenvetia.bcr.worldcard.interfaces.selecting.SelectingFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.license.sdk.pp.PlusCardNumberResponse;
import com.zenvetia.ppbasicsupport.PPLog;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 列表內選取activity
 *
 */
public class SelectingActivity extends FragmentActivity {

    public static final int REQUEST_CODE_SELECTING = 9018;

    /**
     * Static so the launching activity can hand over the cards before the intent starts. This
     * activity reads it only when building the adapter.
     */
    public static LinkedList<CardModel> mSelectingCardList = new LinkedList<>();
    /**
     * Static. On recreation it is not read again from the intent and keeps the last launch's
     * value.
     */
    public static int mPosition = -1;

    public boolean mIsEdited;
    /**
     * One flag per card, indexed like the card list. It is persisted in onSaveInstanceState as a
     * Serializable.
     */
    public ArrayList<Boolean> mCheckedList;

    private SelectingFragment mSelectingFragment;
    public SelectingAdapter mCardAdapter;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here, so super never sees it. The result tells the caller whether
            // anything was edited.
            if (mIsEdited) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selecting);
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                mPosition = getIntent().getIntExtra("click_position", -1);
            }

            // Starts empty, but the set call below needs an entry at mPosition by then or it
            // throws IndexOutOfBoundsException.
            mCheckedList = new ArrayList<>();
        } else {
            mCheckedList = (ArrayList<Boolean>) savedInstanceState.getSerializable("mCheckedList");
        }
        PPLog.debugLog("20190303", "要進行選取的頁面是 : mPosition = " + mPosition);
        PPLog.debugLog("20190303", "選取頁面所要引用的列表為 : mCheckedList = " + mCheckedList);
        PPLog.debugLog("20190303", "選取頁面所要引用的列表為 : mCheckedList.size() = " + mCheckedList.size());

        // Reset on every creation, including a restore, so an edit made before recreation no
        // longer counts.
        mIsEdited = false;

        mCardAdapter = new SelectingAdapter(this, mSelectingCardList);
        mCardAdapter.setOnItemClickListener(new SelectingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int cardId, int kind) {
                int lCheckedCount = 0;
                boolean IsCheckAll = false;

                // Recounts all flags on each click instead of tracking changes. Flags [true,
                // false, true] give 2 of 3, so the button gets true and the title gets 2. An empty
                // list counts as all checked.
                for (boolean isChecked : mCheckedList) {
                    if(isChecked) {
                        lCheckedCount++;
                    }
                }

                if (lCheckedCount == mCheckedList.size()) {
                    IsCheckAll = true;
                }

                // The fragment may not exist yet when the adapter reports a click, and both calls
                // are skipped in that case.
                if(mSelectingFragment != null) {
                    mSelectingFragment.setCheckAllButton(!IsCheckAll);
                    mSelectingFragment.setTitle(lCheckedCount);
                }

            }

            @Override
            public boolean onItemLongClick(View view, int position, int cardId, int kind) {
                return false;
            }

        });

        // 預選長按進入這個頁面時的那張名片（位置在：mPosition）
        if (mPosition != -1) {
            mCheckedList.set(mPosition, true);
        }

        mSelectingFragment = SelectingFragment.newInstance();

        FragmentManager selectingFragmentManager = getSupportFragmentManager();

        selectingFragmentManager.beginTransaction()
                .replace(R.id.frameLayout_SelectingFragment, mSelectingFragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mCheckedList", mCheckedList);
    }

    /**
     * Created with no Looper argument while the activity is constructed, so messages are handled
     * on that thread's looper.
     */
    public Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 4:
                    // Only what 4 with arg1 0 is handled; every other message is ignored.
                    if (msg.arg1 == 0) {
                        // 成功
                        PlusCardNumberResponse response = (PlusCardNumberResponse) msg.obj;
                        if (response != null) {
                            // The limits are stored only when StringUtil.isValid rejects
                            // response.message; otherwise nothing changes. The three preference
                            // values are logged before and after the update.
                            if (!StringUtil.isValid(response.message)) {
                                PPLog.debugLog("20190315", "最大評估數量" + " = " +
                                        AppPreferenceManager.getMaxCardLimit(SelectingActivity.this));

                                PPLog.debugLog("20190315", "已經使用的評估數量" + " = " +
                                        AppPreferenceManager.getUsedCardNumber(SelectingActivity.this));

                                PPLog.debugLog("20190315", "offline的名片數量" + " = " +
                                        AppPreferenceManager.getEvaluationStatus(SelectingActivity.this));

                                AppPreferenceManager.setMaxCardLimit(SelectingActivity.this, response.data.maxCardLimit);
                                AppPreferenceManager.setUsedCardNumber(SelectingActivity.this, response.data.currentCardNumber);
                                AppPreferenceManager.setEvaluationStatus(SelectingActivity.this, 0);

                                PPLog.debugLog("20190315", "最大評估數量" + " = " +
                                        AppPreferenceManager.getMaxCardLimit(SelectingActivity.this));

                                PPLog.debugLog("20190315", "已經使用的評估數量" + " = " +
                                        AppPreferenceManager.getUsedCardNumber(SelectingActivity.this));

                                PPLog.debugLog("20190315", "offline的名片數量" + " = " +
                                        AppPreferenceManager.getEvaluationStatus(SelectingActivity.this));

                            }
                        }

                    }

                    break;

                default:
                    break;
            }
        }
    };


}
