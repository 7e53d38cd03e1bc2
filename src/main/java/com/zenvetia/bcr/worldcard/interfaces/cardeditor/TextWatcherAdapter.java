/*
 * Forwards only onTextChanged, passing the watched EditText and the whole new text as a String;
 * the before and after callbacks do nothing. ClearableEditText registers one with itself as both
 * view and listener.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * TextWatcher that passes each change of an EditText's text to a listener, with the view.
 */
public class TextWatcherAdapter implements TextWatcher {

    public interface TextWatcherListener {
        void onTextChanged(EditText view, String text);
    }

    private final EditText mView;
    private final TextWatcherListener mListener;

    public TextWatcherAdapter(EditText view, TextWatcherListener listener) {
        mView = view;
        mListener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mListener.onTextChanged(mView, s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
