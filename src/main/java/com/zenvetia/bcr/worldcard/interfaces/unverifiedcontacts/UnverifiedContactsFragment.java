/*
 * Inflates the unverified-cards screen and points its RecyclerView at the static
 * UnverifiedContactsActivity.mCardAdapter, so the rows come from that shared adapter and the
 * fragment holds no cards of its own.
 */
package com.zenvetia.bcr.worldcard.interfaces.unverifiedcontacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.activities.UnverifiedContactsActivity;
import com.zenvetia.bcr.worldcard.salesforce.R;

/**
 * 未歸類名片頁: the list bound to the shared UnverifiedContactsActivity.mCardAdapter.
 */
public class UnverifiedContactsFragment extends Fragment {

    public static UnverifiedContactsFragment newInstance() {
        return new UnverifiedContactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unverifiedcontacts, container, false);

        // Back returns RESULT_OK like the Back key of the activity, so the caller reloads.
        v.findViewById(R.id.frameLayout_BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses getActivity() directly, so the fragment must still be attached when the
                // button is pressed.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView_CardList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Every instance shares this one adapter; refreshing it updates the list shown here.
        recyclerView.setAdapter(UnverifiedContactsActivity.mCardAdapter);
        return v;
    }
}
