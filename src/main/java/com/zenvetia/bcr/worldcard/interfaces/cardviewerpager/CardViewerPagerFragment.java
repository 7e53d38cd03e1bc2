/*
 * Shares state with CardViewerActivity through its static card list and pager position.
 * onCreateView reads the query list type from the arguments, builds pages over that list, opens at
 * the saved position and writes each selected page back. onResume rebuilds the pages on every
 * resume after the first.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer.CardViewerFragment;
import com.zenvetia.bcr.worldcard.salesforce.R;

/**
 * Pages through CardViewerActivity.mCustomSimpleCardList, one CardViewerFragment per card, and
 * keeps CardViewerActivity.mPagerPosition on the page shown.
 */
public class CardViewerPagerFragment extends Fragment {
    private int mQueryListType;
    private ViewPager mViewPager;
    private boolean mIsResumedBefore = false;
    private static final String ARG_QUERY_LIST_TYPE = "queryListType";

    /** Redrawn (its pages rebuilt) by notifyDataSetChanged. */
    public PagerAdapter mCardViewerPagerAdapter;

    public static CardViewerPagerFragment newInstance(int queryListType) {
        CardViewerPagerFragment fragment = new CardViewerPagerFragment();
        // The system recreates fragments through the no-argument constructor, so only the Bundle
        // keeps this value; onCreateView reads it back from there.
        fragment.mQueryListType = queryListType;
        Bundle args = new Bundle();
        args.putInt(ARG_QUERY_LIST_TYPE, queryListType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mQueryListType = getArguments().getInt(ARG_QUERY_LIST_TYPE, mQueryListType);
        }
        mViewPager = (ViewPager) inflater.inflate(R.layout.fragment_cardviewerpager, container, false);
        mCardViewerPagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The list is read each time a page is built, so after notifyDataSetChanged pages
                // reflect the list's current contents.
                return CardViewerFragment.newInstance(
                        CardViewerActivity.mCustomSimpleCardList.get(position).mID, mQueryListType, position);
            }

            @Override
            public int getCount() {
                return CardViewerActivity.mCustomSimpleCardList.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // With POSITION_NONE, every existing page is dropped and recreated on
                // notifyDataSetChanged instead of being kept.
                return POSITION_NONE;
            }
        };
        mViewPager.setAdapter(mCardViewerPagerAdapter);
        // A negative saved position falls back to the first page, and the jump is made without
        // scrolling animation.
        mViewPager.setCurrentItem(Math.max(0, CardViewerActivity.mPagerPosition), false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CardViewerActivity.mPagerPosition = position;
            }
        });
        return mViewPager;
    }

    /**
     * Also called by the host after the card images screen returns: the pages are built again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because onCreateView has just built the pages.
        if (mIsResumedBefore && mCardViewerPagerAdapter != null) {
            mCardViewerPagerAdapter.notifyDataSetChanged();
        }
        mIsResumedBefore = true;
    }
}
