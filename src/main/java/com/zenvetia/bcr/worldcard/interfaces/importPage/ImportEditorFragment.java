/*
 * Shows the shared import adapter's rows in edit mode in a vertical list, stacked over the
 * selector screen. The adapter is the static instance on ImportActivity, so the edit flag set here
 * is seen by every list bound to it. The fragment turns edit mode on once its activity is created
 * and turns it off again when its view is torn down.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.salesforce.R;

public class ImportEditorFragment extends Fragment {
    private static final String TAG = "ImportEditorFragment";
    private Activity mActivity;
    private RecyclerView mRecyclerViewCardList;

    /**
     * Instantiates a new instance.
     *
     * @return the instance
     */

    public static synchronized ImportEditorFragment newInstance(){
        ImportEditorFragment importFragment = new ImportEditorFragment();
        return importFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_importeditor, container, false);

        FrameLayout frameLayoutBackButton = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        frameLayoutBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment directly instead of popping the back stack; the removal
                // runs onDestroyView, which turns edit mode back off.
                getActivity().getSupportFragmentManager().beginTransaction().remove(ImportEditorFragment.this).commit();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);

        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_FieldList);
        mRecyclerViewCardList.setLayoutManager(linearLayoutManager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag is set before the adapter is attached, so rows bound for this list already see
        // edit mode.
        ImportActivity.mImportAdapter.mIsEditMode = true;
        mRecyclerViewCardList.scrollToPosition(0);
        mRecyclerViewCardList.setAdapter(ImportActivity.mImportAdapter);
    }

    @Override
    public void onDestroyView() {
        // The same adapter instance still backs the selector list beneath this one, so edit mode
        // is cleared and every row is rebound before the view goes away.
        ImportActivity.mImportAdapter.mIsEditMode = false;
        ImportActivity.mImportAdapter.notifyDataSetChanged();
        mRecyclerViewCardList.setAdapter(null);

        super.onDestroyView();
    }
}
