/*
 * Stand-in for the maker's tips module (com.zenvetia.tipsmanager), which can't be had: the shape
 * a tip draws around its target.
 */
package com.zenvetia.tipsmanager.enumlib;

public enum FocusRegionType {
    CIRCLE, RECT, ROUND_RECT
}
