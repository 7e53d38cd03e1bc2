package com.zenvetia.bcr.worldcard.interfaces.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.salesforce.R;

/**
 * The favorite cards of the main screen, bound to the shared MainActivity.mFavoritesAdapter.
 */
public class FavoritesFragment extends Fragment {
    /**
     * The inflater of the latest view; FavoritesAdapter builds its popup sheet with it.
     */
    public static LayoutInflater mLayoutInflater;

    private TextView mTextViewNoData;

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View v = inflater.inflate(R.layout.fragment_favorites, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView_FavoritesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(MainActivity.mFavoritesAdapter);
        mTextViewNoData = v.findViewById(R.id.textView_NoData);
        setFavoritesListUI();
        return v;
    }

    /**
     * Shows the no-data text when the list holds only its end row.
     */
    public void setFavoritesListUI() {
        if (mTextViewNoData != null && MainActivity.mFavoritesAdapter != null) {
            mTextViewNoData.setVisibility(MainActivity.mFavoritesAdapter.getItemCount() > 1 ? View.GONE : View.VISIBLE);
        }
    }
}
