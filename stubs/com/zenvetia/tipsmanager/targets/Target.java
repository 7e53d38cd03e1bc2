/*
 * Stand-in for the maker's tips module (com.zenvetia.tipsmanager), which can't be had: what a tip
 * points at, in screen coordinates.
 */
package com.zenvetia.tipsmanager.targets;

import android.graphics.Point;
import android.graphics.Rect;

public interface Target {
    Point getPoint();

    Rect getRect();

    int getWidth();

    int getHeight();

    void refreshTarget();
}
