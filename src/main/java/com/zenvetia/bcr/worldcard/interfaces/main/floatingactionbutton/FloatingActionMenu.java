package com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Expandable button menu: the main button at the bottom toggles the rows of child buttons above
 * it, each shown with its label. A child's own listener runs on a tap (it closes the menu itself).
 */
public class FloatingActionMenu extends LinearLayout {
    private final FloatingActionButton mMenuButton;
    private boolean mIsOpened = false;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);

        mMenuButton = new FloatingActionButton(context);
        mMenuButton.setColorNormal(getResources().getColor(com.zenvetia.license.sdk.R.color.background_toolbar));
        mMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsOpened) {
                    close(true);
                } else {
                    open();
                }
            }
        });
        addView(mMenuButton);
    }

    public void setMenuButtonResID(int resID) {
        mMenuButton.setImageResource(resID);
    }

    /** Adds a row (label, button) above the main button, hidden until the menu opens. */
    public void addMenuButton(FloatingActionButton button) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        TextView label = new TextView(getContext());
        label.setText(button.getLabelText());
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        row.addView(label);
        row.addView(button);
        row.setVisibility(mIsOpened ? VISIBLE : GONE);
        addView(row, getChildCount() - 1);
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void open() {
        mIsOpened = true;
        setRowsVisibility(VISIBLE);
        mMenuButton.setRotation(45);
    }

    public void close(boolean animate) {
        mIsOpened = false;
        setRowsVisibility(GONE);
        mMenuButton.setRotation(0);
    }

    private void setRowsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mMenuButton) {
                getChildAt(i).setVisibility(visibility);
            }
        }
    }
}
