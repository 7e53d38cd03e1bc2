/*
 * Stand-in for the maker's e-mail signature module (com.zenvetia.emailsignaturecomponent), which
 * can't be had: a text box for a pasted signature, whose lines the recogniser stand-in sorts
 * (JNISDK.SortTextLines) into its record buffer without rectangles; the raw text goes along.
 */
package com.zenvetia.emailsignaturecomponent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenvetia.bcr.JNISDK;

public class EmailSignatureMain extends Activity {
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mEditText = new EditText(this);
        mEditText.setId(android.R.id.edit);
        mEditText.setMinLines(8);
        mEditText.setHint("Paste an e-mail signature");
        layout.addView(mEditText);
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            String text = mEditText.getText().toString().trim();
            char[] buffer = new char[2048];
            if (JNISDK.SortTextLines(text, buffer) == 0) {
                setResult(RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putExtra(ESDefine.Result.INTENT_ID_RECORD_BUFFER, buffer);
                data.putExtra(ESDefine.Result.INTENT_ID_SIGNATURE_TEXT, text);
                setResult(RESULT_OK, data);
            }
            finish();
        });
        layout.addView(done);
        setContentView(layout);
    }
}
