/*
 * Shows a dropdown marker in the right compound-drawable slot of an editable text field and routes
 * touch and focus events through itself. init, run by every constructor, picks the marker and
 * registers the view as its own touch and focus listener through super; the overridden setters
 * then only store an outer listener, which onTouch and onFocusChange forward to.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.salesforce.R;

public class DropdownSpinnerEditText extends AppCompatEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {

    public interface Listener {
        void didClearText();
    }

    private Drawable mDrawable;
    private Listener mListener;

    private View.OnTouchListener mOnTouchListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;

    public DropdownSpinnerEditText(Context context) {
        super(context);

        init();
    }

    public DropdownSpinnerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DropdownSpinnerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Load the drawable
        mDrawable = getCompoundDrawables()[2];
        // Slot 2 is the right-hand drawable; when the layout set none, the bundled marker is
        // loaded, with a null theme on API 21 and later.
        if (mDrawable == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                mDrawable = getResources().getDrawable(R.drawable.pp_marker_spinner_bg, null);
            } else {
                mDrawable = getResources().getDrawable(R.drawable.pp_marker_spinner_bg);
            }
        }
        // setCompoundDrawables draws within the drawable's bounds, so they are set to its
        // intrinsic size here.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());

        // Show the dropdown icon
        setDropdownIconVisible(true);

        // Going through super installs the real listeners; the overridden setters below would only
        // store them.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
    }

    protected void setDropdownIconVisible(boolean visible) {
        // Only the right slot changes, and only when visibility actually changes; the other three
        // slots are passed back as they are.
        boolean wasVisible = (getCompoundDrawables()[2] != null);
        if (visible != wasVisible) {
            Drawable x = visible ? mDrawable : null;
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
        }
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.mOnFocusChangeListener = onFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.mOnTouchListener = onTouchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no outer listener, returning false leaves touch handling to EditText.
        if (mOnTouchListener != null) {
            return mOnTouchListener.onTouch(v, event);
        } else {
            return false;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText editText, String newText) {
    }
}
