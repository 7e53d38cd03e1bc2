/*
 * Draws an image button as a fixed-size square of 56 or 40 dp, on an optional oval color
 * background, and keeps a label text for a menu to show.
 */
package com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round action button. Inside a FloatingActionMenu its label is shown beside it.
 */
public class FloatingActionButton extends ImageButton {
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private int mButtonSize = SIZE_NORMAL;
    private String mLabelText;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER);
    }

    public void setColorNormal(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        setBackground(circle);
    }

    /** 0 normal (56 dp), 1 mini (40 dp). */
    public void setButtonSize(int size) {
        mButtonSize = size;
        // Measures again so the new size takes effect.
        requestLayout();
    }

    public void setLabelText(String text) {
        mLabelText = text;
    }

    public String getLabelText() {
        return mLabelText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; pixels are dp times screen density, e.g. mini at density
        // 2.0 gives 80 by 80 px, normal at 3.0 gives 168. Any size other than SIZE_MINI measures
        // as normal.
        int size = (int) ((mButtonSize == SIZE_MINI ? 40 : 56) * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }
}
