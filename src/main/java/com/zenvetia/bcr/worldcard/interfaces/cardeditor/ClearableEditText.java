/*
 * Turns the right compound drawable into a clear button. init keeps the layout's right drawable,
 * or a platform default, and hides it. It then registers this view as its own touch and focus
 * listener and adds a TextWatcherAdapter that reports text changes back here. The icon is shown or
 * hidden by putting mDrawable into, or taking it out of, the right drawable slot, and that slot's
 * null state is read as the current visibility.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear icon on the right, shown while it has focus and text; a tap on the icon
 * empties it. Like DropdownSpinnerEditText it keeps its own touch and focus registration and
 * forwards both events to the listeners that callers set.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {

    /**
     * Held even while hidden, since setClearIconVisible puts this object back into the right slot.
     */
    private Drawable mDrawable;

    private View.OnTouchListener mOnTouchListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        // Index 2 is the right side in the left, top, right, bottom order of getCompoundDrawables.
        mDrawable = getCompoundDrawables()[2];
        if (mDrawable == null) {
            mDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set before it
        // is shown.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());

        setClearIconVisible(false);

        // Calls go to super because this class's setters only store the listener for forwarding
        // and would never install it on the view.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherAdapter(this, this));
    }

    protected void setClearIconVisible(boolean visible) {
        boolean wasVisible = (getCompoundDrawables()[2] != null);
        // Drawables change only when the state flips; the other three sides are passed back
        // unchanged.
        if (visible != wasVisible) {
            Drawable x = visible ? mDrawable : null;
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        // Not installed on the view: onFocusChange updates the icon first and then calls this
        // listener.
        this.mOnFocusChangeListener = onFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.mOnTouchListener = onTouchListener;
    }

    /**
     * Example: with width 400, right padding 16 and a 48-pixel icon, any x above 336 hits the
     * icon. Every event there, not only ACTION_UP, is consumed, so the caller's touch listener
     * never sees touches on the icon.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch ending on the shown clear icon empties the text; the touch is consumed.
        if (getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mDrawable.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        if (mOnTouchListener != null) {
            return mOnTouchListener.onTouch(v, event);
        } else {
            return false;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        setClearIconVisible(hasFocus && getText() != null && getText().length() > 0);
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText editText, String newText) {
        // Text set while the field is unfocused leaves the icon as it is; the next focus change
        // decides.
        if (isFocused()) {
            setClearIconVisible(newText.length() > 0);
        }
    }
}
