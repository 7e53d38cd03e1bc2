package com.zenvetia.bcr.worldcard.interfaces.normals.sheets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * Small row of icons anchored to a view. A tap reports the icon's index as the position; the
 * listener dismisses the sheet.
 */
public class PopupSheet {
    private final PopupWindow mPopupWindow;

    public PopupSheet(final Context context, LayoutInflater inflater, final int[] iconResIDs,
                      AdapterView.OnItemClickListener listener) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(iconResIDs.length);
        gridView.setBackgroundColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return iconResIDs.length;
            }

            @Override
            public Object getItem(int position) {
                return iconResIDs[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView icon = new ImageView(context);
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                icon.setPadding(pad, pad, pad, pad);
                icon.setImageResource(iconResIDs[position]);
                return icon;
            }
        });
        gridView.setOnItemClickListener(listener);

        // A grid sized to its content is one column wide, so the width is given: 56 dp per icon.
        int width = (int) (56 * iconResIDs.length * context.getResources().getDisplayMetrics().density);
        mPopupWindow = new PopupWindow(gridView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }

    public void show(View anchor) {
        mPopupWindow.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
