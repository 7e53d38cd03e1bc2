/*
 * Stand-in for the maker's tips module (com.zenvetia.tipsmanager), which can't be had: a target
 * that is a view, found by its id in the given root or else in the activity.
 */
package com.zenvetia.tipsmanager.targets;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewTarget implements Target {
    private final int mViewId;
    private final Activity mActivity;
    private final View mRoot;
    private final Rect mRect = new Rect();

    public ViewTarget(int viewId, Activity activity) {
        this(viewId, activity, null);
    }

    public ViewTarget(int viewId, Activity activity, View root) {
        mViewId = viewId;
        mActivity = activity;
        mRoot = root;
        refreshTarget();
    }

    @Override
    public Point getPoint() {
        return new Point(mRect.centerX(), mRect.centerY());
    }

    @Override
    public Rect getRect() {
        return new Rect(mRect);
    }

    @Override
    public int getWidth() {
        return mRect.width();
    }

    @Override
    public int getHeight() {
        return mRect.height();
    }

    @Override
    public void refreshTarget() {
        View view = mRoot != null ? mRoot.findViewById(mViewId) : null;
        if (view == null && mActivity != null) {
            view = mActivity.findViewById(mViewId);
        }
        if (view == null) {
            mRect.setEmpty();
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        mRect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
