/*
 * Stand-in for the maker's file explorer module (com.zenvetia.fileexplorer), which can't be had:
 * a plain picker that lists the files of FEPref's folder with its extension, lets the user tick
 * them (one in mode 1, any number otherwise) and returns their paths. It always finishes
 * with an Intent carrying "FERESULT" (null paths when cancelled), as the callers read it.
 */
package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileExplorerMainActivity extends Activity {
    private final ArrayList<File> mFiles = new ArrayList<>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FEPref pref = (FEPref) getIntent().getSerializableExtra("FILE_EXPLORER_PREF");

        File[] files = new File(pref.mRootPath).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith("." + pref.mExtension.toLowerCase())) {
                    mFiles.add(file);
                }
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (File file : mFiles) {
            names.add(file.getName());
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        boolean single = pref.mMode == 1;
        mListView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        layout.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishWith(pickedPaths()));
        layout.addView(done);
        setContentView(layout);
    }

    private String[] pickedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mFiles.size(); i++) {
            if (checked.get(i)) {
                paths.add(mFiles.get(i).getAbsolutePath());
            }
        }
        return paths.isEmpty() ? null : paths.toArray(new String[0]);
    }

    private void finishWith(String[] paths) {
        Intent data = new Intent();
        data.putExtra("FERESULT", new FEResult(paths));
        setResult(paths == null ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWith(null);
    }
}
