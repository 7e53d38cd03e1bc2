/*
 * Builds the note edit screen on fields of the host NoteActivity, so the fragment itself keeps
 * only the card ID. The first creation in database mode reads the card's note into both host
 * fields; on later creations the box shows what the host already holds. Back and Save only call
 * into the host, which decides how to finish.
 */
package com.zenvetia.bcr.worldcard.interfaces.note;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

/**
 * The note editor shown by NoteActivity. It works on the host's state: in database mode it loads
 * the card's note into mContentSaved and mContentEditing, and the edit box keeps mContentEditing
 * current; Back asks the host to check, Save asks it to save.
 */
public class NoteFragment extends Fragment {
    private String mCardID;

    public static NoteFragment newInstance(String cardID) {
        NoteFragment fragment = new NoteFragment();
        fragment.mCardID = cardID;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires this fragment to live in a NoteActivity.
        final NoteActivity host = (NoteActivity) getActivity();
        View root = inflater.inflate(R.layout.fragment_note, container, false);

        // Loading only when savedInstanceState is null keeps a restored fragment from overwriting
        // unsaved edits with the stored note.
        if (host.mEditMode == NoteActivity.EDIT_MODE.IO_DATABASE_DIRECTLY && savedInstanceState == null
                && StringUtil.isValid(mCardID)) {
            // 11: note field
            CardModel card = DBManager.mCard.queryCompletedCard(host, mCardID);
            String note = "";
            // A missing card or an empty note field leaves the note empty, and filterNull guards a
            // null value; saved and editing text start equal.
            if (card != null && card.mNormalizedFields.get(11).size() > 0) {
                note = StringUtil.filterNull(card.mNormalizedFields.get(11).get(0).mValue);
            }
            host.mContentSaved = note;
            host.mContentEditing = note;
        }

        EditText editText = (EditText) root.findViewById(R.id.editText_Note);
        // The text is set before the watcher is added, so loading it does not go through the
        // watcher.
        editText.setText(host.mContentEditing);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change updates the host, so it holds the current text when asked to check
                // or save.
                host.mContentEditing = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        root.findViewById(R.id.frameLayout_BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.finishChecking();
            }
        });
        root.findViewById(R.id.frameLayout_SaveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only database mode saves here; in any other mode Save behaves like Back and
                // leaves it to finishChecking.
                if (host.mEditMode == NoteActivity.EDIT_MODE.IO_DATABASE_DIRECTLY) {
                    host.finishSaving();
                } else {
                    host.finishChecking();
                }
            }
        });
        return root;
    }
}
