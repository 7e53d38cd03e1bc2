/*
 * Gives the card images pager one fragment per CardCount. getItem turns each page's mWhichShow
 * into a file path: 1 gives the front, 2 the back and anything else the rendered card.
 * PageFragment then loads that file, scaled down to the screen size. Because getItemPosition
 * always answers POSITION_NONE, notifyDataSetChanged rebuilds every page, so a changed mWhichShow
 * appears.
 */
package com.zenvetia.cardviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;

import java.util.ArrayList;

/**
 * One page per CardCount, showing the side the page shows (the rendered card when it shows none).
 */
public class PagesViewItemAdapter extends FragmentStatePagerAdapter {
    /**
     * The caller's list is kept as given, so changes to it show after notifyDataSetChanged.
     */
    private final ArrayList<CardCount> mPages;

    public PagesViewItemAdapter(FragmentManager fm, ArrayList<CardCount> pages) {
        super(fm);
        mPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        CardCount page = mPages.get(position);
        String path;
        // Example: a page with mWhichShow 2 shows mNegativeCard; 0 or any other value falls back
        // to mVirtualCard.
        switch (page.mWhichShow) {
            case 1:
                path = page.mPositiveCard;
                break;
            case 2:
                path = page.mNegativeCard;
                break;
            default:
                path = page.mVirtualCard;
                break;
        }
        return PageFragment.newInstance(path);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of a crash.
        return mPages == null ? 0 : mPages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public static class PageFragment extends Fragment {

        static PageFragment newInstance(String path) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            // The path goes in the arguments so a fragment rebuilt from its saved state still
            // knows its file.
            args.putString("path", path);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(inflater.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // With no path the page is an empty ImageView.
            String path = getArguments() == null ? null : getArguments().getString("path");
            if (path != null) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Sampling to the screen's pixel size keeps large card photos from being decoded
                // at full size.
                imageView.setImageBitmap(BitmapUtil.loadBitmapAndSizeLimitBySampling(path,
                        metrics.widthPixels, metrics.heightPixels));
            }
            return imageView;
        }
    }
}
