/*
 * Stand-in for the maker's e-mail signature module (com.zenvetia.emailsignaturecomponent), which
 * can't be had: a text box for a pasted signature. Its lines are sorted like the recogniser's:
 * e-mail, web and phone by pattern (phones by libphonenumber), the other lines in order as name,
 * title, company, then address; the result is the recogniser's record buffer without rectangles
 * (type, length, data) plus the raw text. Cancel returns RESULT_CANCELED.
 */
package com.zenvetia.emailsignaturecomponent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailSignatureMain extends Activity {
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
    private static final Pattern WEB = Pattern.compile("(?i)(https?://|www\\.)[^\\s,;]+");
    private static final Pattern FAX = Pattern.compile("(?i)fax|\\bf\\b");
    private static final Pattern MOBILE = Pattern.compile("(?i)mob|cell|\\bm\\b");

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
            if (text.isEmpty() || sortLines(text, buffer) == 0) {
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

    /** Writes the records into buffer (buffer[0] = count) and returns the count. */
    static int sortLines(String text, char[] buffer) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String region = Locale.getDefault().getCountry();
        if (!util.getSupportedRegions().contains(region)) region = "US";
        int[] pos = {1};
        List<String> rest = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            boolean found = false;
            Matcher m = EMAIL.matcher(line);
            while (m.find()) {
                found |= put(buffer, pos, '\u13c3', m.group());
            }
            line = m.replaceAll(" ");
            m = WEB.matcher(line);
            while (m.find()) {
                found |= put(buffer, pos, '\u13c5', m.group());
            }
            line = m.replaceAll(" ");
            int from = 0;
            for (PhoneNumberMatch pm : util.findNumbers(line, region, PhoneNumberUtil.Leniency.VALID, Long.MAX_VALUE)) {
                String label = line.substring(from, pm.start());
                char type = FAX.matcher(label).find() ? '\u13c0' : MOBILE.matcher(label).find() ? '\u13c2' : '\u13bf';
                found |= put(buffer, pos, type, pm.rawString());
                from = pm.end();
            }
            int letters = 0;
            for (char c : line.toCharArray()) if (Character.isLetterOrDigit(c)) letters++;
            if (!found && letters >= 2) rest.add(line.trim());
        }
        List<String> address = new ArrayList<>();
        for (int i = 0; i < rest.size(); i++) {
            String line = rest.get(i);
            if (i == 0) {
                // The family and the given name as records of their own (the parser reads no
                // name text from a signature's name record); a Western name ends with the family name.
                int space = line.lastIndexOf(' ');
                put(buffer, pos, '\u13d4', space > 0 ? line.substring(space + 1) : line);
                if (space > 0) put(buffer, pos, '\u13d5', line.substring(0, space).trim());
            } else if (i == 1) put(buffer, pos, '\u13bc', line);
            else if (i == 2) put(buffer, pos, '\u13bd', line);
            else address.add(line);
        }
        if (!address.isEmpty()) put(buffer, pos, '\u13be', String.join(", ", address));
        return buffer[0];
    }

    /** Appends one record (type, length, data) when it fits, and counts it. */
    private static boolean put(char[] buffer, int[] pos, char type, String data) {
        int p = pos[0];
        if (data.isEmpty() || p + 2 + data.length() > buffer.length) return false;
        buffer[p++] = type;
        buffer[p++] = (char) data.length();
        data.getChars(0, data.length(), buffer, p);
        pos[0] = p + data.length();
        buffer[0]++;
        return true;
    }
}
