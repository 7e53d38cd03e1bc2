/*
 * Reports every scroll position change of this ScrollView to at most one listener, passing the
 * view itself with the new and old offsets so one listener can serve several views.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling to a listener (the card viewer collapses its toolbar with
 * it).
 */
public class ScrollViewExt extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY);
    }

    private ScrollViewListener mScrollViewListener;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The base call runs first, so the scroll state is already updated when the listener reads
        // it; with no listener set, or null given, nothing more happens.
        super.onScrollChanged(x, y, oldX, oldY);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
