/*
 * Shows the host activity's record types as a single-choice list and keeps the activity's
 * selection in step with taps. The back button or the back key then hands the chosen index to the
 * activity's finishChecking and closes it. All selection state (mSelectingRecordTypeList,
 * mCurrentRecordType, mSelected, mPickedGroup) lives on the host and is read and written through
 * getActivity(), so the fragment must be hosted by SelectSalesforceRecordTypeActivity or the casts
 * fail.
 */
package com.zenvetia.bcr.worldcard.interfaces.Salesforce;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.activities.SelectSalesforceRecordTypeActivity;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.ppbasicsupport.PPLog;

public class SalesforceRecordTypeSelectFragment extends Fragment {
    private Activity mActivity;

    private ListView mListView;
    private SelectSalesforceRecordTypeActivity.SelectGroupAdapter mGroupAdapter;

    private FrameLayout mButtonBack;

    public static synchronized Fragment newInstance(){
        return new SalesforceRecordTypeSelectFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_salesforce_record_type, container, false);

        mButtonBack = (FrameLayout) view.findViewById(R.id.frameLayout_BackButton);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the activity's mSelected is passed on; the ListView positions are only
                // logged.
                PPLog.debugLog("DevDebug", "取得已經選取的物件 : " + mListView.getSelectedItemPosition());
                PPLog.debugLog("DevDebug", "取得已經勾選的物件 : " + mListView.getCheckedItemPosition());

                ((SelectSalesforceRecordTypeActivity) getActivity()).finishChecking(((SelectSalesforceRecordTypeActivity)getActivity()).mSelected);
                getActivity().finish();
            }
        });

        mGroupAdapter = new SelectSalesforceRecordTypeActivity.SelectGroupAdapter(getActivity(), ((SelectSalesforceRecordTypeActivity)getActivity()).mSelectingRecordTypeList);
        mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setAdapter(mGroupAdapter);
        // Single-choice mode lets only one row be checked at a time, which the setItemChecked call
        // below relies on.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // mCurrentRecordType must be an element of mSelectingRecordTypeList: indexOf returns -1
        // otherwise, and get(-1) throws before the view is returned.
        int currentSelected = ((SelectSalesforceRecordTypeActivity)getActivity()).mSelectingRecordTypeList.indexOf(((SelectSalesforceRecordTypeActivity)getActivity()).mCurrentRecordType);
        ((SelectSalesforceRecordTypeActivity)getActivity()).mSelected = currentSelected;
        ((SelectSalesforceRecordTypeActivity)getActivity()).mPickedGroup = (((SelectSalesforceRecordTypeActivity)getActivity()).mSelectingRecordTypeList).get(currentSelected);

        PPLog.debugLog("DevDebug", "已經先行選取的項目是 : " + currentSelected);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SelectSalesforceRecordTypeActivity)getActivity()).mPickedGroup = ((SelectSalesforceRecordTypeActivity)getActivity()).mSelectingRecordTypeList.get(position);

                // Record current group selected.
                ((SelectSalesforceRecordTypeActivity) getActivity()).mSelected = position;
                ((SelectSalesforceRecordTypeActivity) getActivity()).mCurrentRecordType = ((SelectSalesforceRecordTypeActivity) getActivity()).mSelectingRecordTypeList.get(position);

                // Redraws the rows after the selection fields on the activity change.
                mGroupAdapter.notifyDataSetChanged();
            }
        });

        // Marks the preselected row as checked; the adapter is already set, so the position refers
        // to its rows.
        mListView.setItemChecked(currentSelected, true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // The back key behaves like the back button.
    public void onKeyDown(int key, KeyEvent event) {
        // Fragment has no key callback of its own, so this runs only if the host forwards key
        // events; performClick reuses the back button's finish path.
        if (key == KeyEvent.KEYCODE_BACK) {
            mButtonBack.performClick();
        }
    }
}
