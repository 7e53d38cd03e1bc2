package com.zenvetia.cardviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the card images screen.
 */
public class CustomViewpager extends ViewPager {

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
