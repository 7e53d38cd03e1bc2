/*
 * Builds a GridView whose items each show an icon, optionally with a word below it, wraps it in a
 * focusable PopupWindow and shows it below an anchor view. The grid content and its click handling
 * are fixed in the constructor; show and dismiss only drive the popup.
 */
package com.zenvetia.bcr.worldcard.interfaces.normals.sheets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Grid of icon and label actions that drops down under a tool bar. A tap dismisses the sheet and
 * reports the item's index as the position.
 */
public class TopSheet {
    private final PopupWindow mPopupWindow;

    public TopSheet(Context context, LayoutInflater inflater, int[] iconResIDs, int[] titleResIDs,
                    int columns, AdapterView.OnItemClickListener listener) {
        // The public form spans the full width of the window; the package form lets PopupSheet
        // give a fixed width.
        this(context, iconResIDs, titleResIDs, columns, ViewGroup.LayoutParams.MATCH_PARENT, listener);
    }

    /** titleResIDs null: icons only. */
    TopSheet(final Context context, final int[] iconResIDs, final int[] titleResIDs, int columns, int width,
             final AdapterView.OnItemClickListener listener) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(columns);
        gridView.setBackgroundColor(context.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The item count comes from iconResIDs, so a non-null titleResIDs must be at least
                // as long.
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
                // A fresh item is built on each call; convertView is not reused.
                LinearLayout item = new LinearLayout(context);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER);
                // 8 dp of padding in pixels, e.g. 16 px at density 2.0.
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                item.setPadding(pad, pad, pad, pad);
                ImageView icon = new ImageView(context);
                icon.setImageResource(iconResIDs[position]);
                item.addView(icon);
                if (titleResIDs != null) {
                    TextView title = new TextView(context);
                    title.setText(titleResIDs[position]);
                    title.setGravity(Gravity.CENTER);
                    item.addView(title);
                }
                return item;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is already closed when the listener runs.
                dismiss();
                // The listener must not be null, as it is called without a check.
                listener.onItemClick(parent, view, position, id);
            }
        });

        // The height wraps the grid; true makes the popup focusable so it takes key events such as
        // Back.
        mPopupWindow = new PopupWindow(gridView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty background is set together with outside touch, so a touch outside the sheet
        // dismisses it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }

    public void show(View anchor, int yOffset) {
        mPopupWindow.showAsDropDown(anchor, 0, yOffset);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
