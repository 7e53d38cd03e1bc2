/*
 * Vertical LinearLayout that adds a hidden ProgressBar in its constructor. beginRefreshing makes
 * it visible, and endRefreshing sets it to GONE, so it takes no space.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Refresh container: a spinner header above its content, shown between beginRefreshing and
 * endRefreshing.
 */
public class BGARefreshLayout extends LinearLayout {
    private final ProgressBar mHeader;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new ProgressBar(context);
        mHeader.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Index 0 keeps the header above children that are appended later, such as those inflated
        // from XML.
        addView(mHeader, 0, params);
    }

    public void beginRefreshing() {
        mHeader.setVisibility(VISIBLE);
    }

    public void endRefreshing() {
        mHeader.setVisibility(GONE);
    }
}
