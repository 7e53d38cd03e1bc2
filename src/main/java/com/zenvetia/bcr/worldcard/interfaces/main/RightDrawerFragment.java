/*
 * Hosts the right drawer's RecyclerView and connects it to the adapter held statically by
 * MainActivity. The list lives in a static field: onCreateView creates it with a vertical
 * LinearLayoutManager, onActivityCreated attaches the adapter, and onDestroyView detaches and
 * clears it.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.salesforce.R;

public class RightDrawerFragment extends Fragment {
    public static RecyclerView mRecyclerViewItemList;

    private Activity mActivity;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Kept for onCreateView, which runs after onAttach and needs a Context for the layout
        // manager.
        this.mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cardholder_rightdrawer, container, false);
        mRecyclerViewItemList = (RecyclerView) rootView.findViewById(R.id.recyclerView_FieldList);
        mRecyclerViewItemList.setLayoutManager(new LinearLayoutManager(this.mActivity));

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRecyclerViewItemList.scrollToPosition(0);
        // The adapter is shared, not created here, so its item list and click listener carry over.
        mRecyclerViewItemList.setAdapter(MainActivity.mRightDrawerAdapter);
    }

    @Override
    public void onDestroyView() {
        // Clears the static field only while it still refers to this fragment's own list, leaving
        // a newer instance's list alone.
        if (getView() != null && mRecyclerViewItemList == getView().findViewById(R.id.recyclerView_FieldList)) {
            mRecyclerViewItemList.setAdapter(null);
            mRecyclerViewItemList = null;
        }
        super.onDestroyView();
    }
}
