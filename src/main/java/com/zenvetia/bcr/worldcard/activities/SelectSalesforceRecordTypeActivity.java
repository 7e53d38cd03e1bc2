/*
 * Shows a single-choice list of Salesforce record types and returns the chosen one to the caller.
 * onCreate fills the static mSelectingRecordTypeList from SalesForceOAuthActivity's available
 * resources, skipping the first entry, and puts SalesforceRecordTypeSelectFragment in the frame.
 * With fewer than two resources it logs them and finishes at once. SelectGroupAdapter keeps the
 * choice in the static mCurrentRecordType and mSelected, and getView reads them to decide which
 * row's radio button is checked. finishChecking turns that state into the activity result and runs
 * both on the back key and in onDestroy.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.interfaces.Salesforce.SalesforceRecordTypeSelectFragment;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;

import java.util.ArrayList;

public class SelectSalesforceRecordTypeActivity extends FragmentActivity {

    /**
     * Intent extra key used both for the incoming current record type and for the chosen type in
     * the result intent.
     */
    public final static String SELECTED_RECORD_GROUP = "SELECTED_RECORD_GROUP";

    private Fragment mSelectingRecordGroupFragment;

    /**
     * Static, so the choice survives between launches: when the starting intent has no extras, the
     * previous value is kept. The adapter finds the checked row with indexOf, so this must equal
     * one list entry exactly for any row to show as checked.
     */
    public static String mCurrentRecordType;
    public String mPickedGroup = null;
    /**
     * Static, and cleared on every onCreate before it is refilled, so it holds only the latest
     * launch's types.
     */
    public static ArrayList<String> mSelectingRecordTypeList = new ArrayList<String>();
    /**
     * Index of the chosen row. It is static and not reset in onCreate, so it may carry a value
     * from an earlier launch.
     */
    public static int mSelected = 0;
    private ListView mListView;
    public SelectGroupAdapter mGroupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selecting_record_group);

        Intent IntentData = getIntent();

        if (IntentData != null && IntentData.getExtras() != null){
            mCurrentRecordType = IntentData.getStringExtra(SELECTED_RECORD_GROUP);
        }

        mSelectingRecordTypeList.clear();

        ArrayList<String> availableResources = SalesForceOAuthActivity.getAvailableResourcesList();
        // At least two resources are needed because index 0 is never offered. For example, [X,
        // Lead, Contact] yields the list [Lead, Contact], while [X] alone finishes the activity.
        if(availableResources != null && availableResources.size() >= 2) {

            for(int i = 1; i < availableResources.size();i++) {
                mSelectingRecordTypeList.add(availableResources.get(i));
            }

            mSelectingRecordGroupFragment = SalesforceRecordTypeSelectFragment.newInstance();

            FragmentManager browserFragmentManager = getSupportFragmentManager();

            browserFragmentManager.beginTransaction()
                    .replace(R.id.frameLayout_SelectingRecordGroupFragment, mSelectingRecordGroupFragment).commit();

        } else {
            PPLog.releaseLog("DevDebug", "availableResources = " + availableResources);
            if(availableResources != null) {
                PPLog.releaseLog("DevDebug", "availableResources.size = " + availableResources.size());
                for(String currentItem : availableResources)
                {
                    PPLog.releaseLog("DevDebug", "availableResources contained resource = " + currentItem);
                }
            }
            // Finishing here still runs onDestroy, so finishChecking sets the result from whatever
            // mCurrentRecordType already holds.
            finish();
        }
    }

    /**
     * Adapter for the record-type list, with one row per string and selection state shared with
     * the activity through its static fields.
     */
    public static class SelectGroupAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private final Context mContext;
        private ArrayList<String> mDataList = null;
        /**
         * Per-row flags kept in step with mSelected, with at most one true after each click. The
         * array is sized once from the constructor's list, so rows beyond that size would index
         * past the array.
         */
        private boolean[] mSelectedList;

        public SelectGroupAdapter(Context context, ArrayList<String> arrayList) {

            mContext = context;
            mDataList = arrayList;

            mSelectedList = new boolean[arrayList.size()];

            for (int i = 0; i < mSelectedList.length; i++) {
                mSelectedList[i] = false;
            }
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        /**
         * Returns the row index itself, not the record-type string.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int aPosition, View aConvertView, ViewGroup aParent) {

            viewHolder holder = new viewHolder();

            // Rows are inflated once and then reused. The holder stored in the tag carries the
            // radio button and label for recycled views.
            if (aConvertView == null) {

                aConvertView = mInflater.inflate(R.layout.select_record_group_item_layout, null);
                aConvertView.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.imageprocess_language_listview_size_5dp));
                holder.selectBtn = (RadioButton) aConvertView.findViewById(R.id.rb_possible_type);

                holder.selectedTv = (TextView) aConvertView.findViewById(R.id.tv_display_type_name);

                aConvertView.setTag(holder);
            } else {
                holder = (viewHolder) aConvertView.getTag();
            }

            if (holder.selectedTv != null) {
                holder.selectedTv.setText(mDataList.get(aPosition));
            }

            // The listener is replaced on every bind because aPosition is captured per call. The
            // holder is read back from the clicked view's tag.
            aConvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder holder = (viewHolder) v.getTag();
                    if (holder != null) {
                        v.setSelected(true);
                        holder.selectBtn.setChecked(true);

                        // A click writes the chosen type into the shared static field, clears
                        // every other flag and redraws. The previously checked row loses its mark
                        // through the indexOf check below.
                        mCurrentRecordType = mDataList.get(aPosition);

                        mSelected = aPosition;

                        mSelectedList[mSelected] = true;
                        for (int i = 0; i < mSelectedList.length; i++) {
                            // 同步記錄已選的選項
                            if (i != mSelected) {
                                mSelectedList[i] = false;
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            // Installed before the setChecked calls below, so those calls also fire this listener
            // for the row being bound whenever the button's state changes.
            holder.selectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    PPLog.debugLog("DevDebug", "onCheckedChanged, buttonView = " + buttonView);
                    PPLog.debugLog("DevDebug", "onCheckedChanged, isChecked = " + isChecked);

                    PPLog.debugLog("DevDebug", "onCheckedChanged, 非參數, aPosition = " + aPosition);

                    PPLog.debugLog("DevDebug", "onCheckedChanged, Content = " + buttonView.getText());


                    if (isChecked) {
                        mCurrentRecordType = mDataList.get(aPosition);
                        mSelected = aPosition;
                        mSelectedList[mSelected] = true;
                    }

                    // Runs even when the button is unchecked, but it only clears flags other than
                    // mSelected and never moves the selection.
                    for (int i = 0; i < mSelectedList.length; i++) {
                        // 同步記錄已選的選項
                        if (i != mSelected) {
                            mSelectedList[i] = false;
                        }
                    }
                }
            });

            int lIndex = -1;

            // The checked row comes from mCurrentRecordType, not mSelectedList. For example, with
            // [Lead, Contact] and type Contact, only position 1 is checked. A null or absent type
            // gives -1, which leaves every row unchecked.
            lIndex = mDataList.indexOf(mCurrentRecordType);

            PPLog.debugLog("DevDebug","NOT CheckChanged, mCurrentRecordType = " + mCurrentRecordType);
            PPLog.debugLog("DevDebug", "NOT CheckChanged, lIndex = " + lIndex);
            PPLog.debugLog("DevDebug", "NOT CheckChanged, aPosition = " + aPosition);

            // 與目前的分類比較是否相同，來判斷是否為選中
            if (lIndex == aPosition) {
                aConvertView.setSelected(true);
                holder.selectBtn.setChecked(true);
                if (mSelectedList[aPosition] == false) {
                    mSelectedList[aPosition] = true;
                }
            } else {
                aConvertView.setSelected(false);
                holder.selectBtn.setChecked(false);
                if (mSelectedList[aPosition] == true) {
                    mSelectedList[aPosition] = false;
                }
            }

            return aConvertView;
        }
    }

    public static class viewHolder {

        public RadioButton selectBtn;
        public TextView selectedTv;
    }

    @Override
    public void onDestroy() {
        PPLog.debugLog("DevDebug", "onDestroyCalled");

        // Runs on every destroy, not only on back, so finishing from onCreate or from the fragment
        // still records a result.
        finishChecking(mSelected);
        super.onDestroy();
    }

    public void finishChecking(int selected) {

        // Falls back to the row at mSelected when no type was set: the list [Lead, Contact] with
        // mSelected 0 yields Lead. An empty list leaves the type null, which gives
        // RESULT_CANCELED.
        if(mCurrentRecordType == null && mSelected >= 0 && mSelected < mSelectingRecordTypeList.size()) {
            mCurrentRecordType = mSelectingRecordTypeList.get(mSelected);
        }

        if (mCurrentRecordType != null) {

            Intent intent = new Intent();
            intent.putExtra(SELECTED_RECORD_GROUP, mCurrentRecordType);
            setResult(RESULT_OK, intent);

        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before super handles the key, which then finishes the activity with
        // that result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finishChecking(mSelected);

        }

        return super.onKeyDown(keyCode, event);
    }




}
