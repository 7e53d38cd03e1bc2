package com.zenvetia.bcr.worldcard.interfaces.normals.sheets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

/**
 * Small row of icons with their words anchored to a view: a one-row TopSheet. A tap reports the
 * icon's index as the position.
 */
public class PopupSheet extends TopSheet {

    public PopupSheet(Context context, LayoutInflater inflater, int[] iconResIDs, int[] titleResIDs,
                      AdapterView.OnItemClickListener listener) {
        // A grid sized to its content is one column wide, so the width is given: 56 dp per icon.
        super(context, iconResIDs, titleResIDs, iconResIDs.length,
                (int) (56 * iconResIDs.length * context.getResources().getDisplayMetrics().density), listener);
    }

    public void show(View anchor) {
        show(anchor, 0);
    }
}
