/*
 * Lists the entries of a folder that are not hidden, starting at external storage. A tapped folder
 * row opens that folder, and a tapped file row returns the file's absolute path as the result.
 * showDir, the click handler and back handling share currentDir and entries. entries stays in the
 * same order as the displayed names, so a list position maps to its File.
 */
package com.dortevel.master.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user walk the external storage and pick one file. The chosen path is returned in the
 * "file_path" extra. Back in a sub folder goes up one level.
 */
public class FilePickerActivity extends ListActivity {

    private File currentDir;
    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDir(Environment.getExternalStorageDirectory());
    }

    private void showDir(File dir) {
        currentDir = dir;
        setTitle(dir.getAbsolutePath());
        entries.clear();
        // listFiles returns null for an unreadable folder, which leaves the list empty instead of
        // failing.
        File[] files = dir.listFiles();
        if (files != null) {
            // File's natural order sorts by path name, so folders and files are mixed together.
            Arrays.sort(files);
            for (File file : files) {
                if (!file.isHidden()) {
                    entries.add(file);
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (File file : entries) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            showDir(file);
        } else {
            Intent result = new Intent();
            result.putExtra("file_path", file.getAbsolutePath());
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        File parent = currentDir.getParentFile();
        // Going up stops at the storage root. Back there, or at a folder with no parent, closes
        // the picker without setting a result.
        if (parent != null && !currentDir.equals(Environment.getExternalStorageDirectory())) {
            showDir(parent);
        } else {
            super.onBackPressed();
        }
    }
}
