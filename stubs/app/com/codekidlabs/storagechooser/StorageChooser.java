/*
 * Stand-in for com.codekidlabs.storagechooser's StorageChooser, which no registry here serves: a
 * dialog that lists the folders (and, as a file picker, the files) of the device's external
 * storage, opens a folder on a tap and hands the chosen folder or file path to the listener.
 * The Builder takes the caller's options, but this replacement always opens the folder list
 * itself: it has no storage overview, no custom path and no folder creation.
 */
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageChooser {
    public static final String DIRECTORY_CHOOSER = "directory";
    public static final String FILE_PICKER = "file";

    public interface OnSelectListener {
        void onSelect(String path);
    }

    private final Activity activity;
    private final String type;
    private final File root = Environment.getExternalStorageDirectory();
    private OnSelectListener listener;

    private StorageChooser(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(root);
    }

    private void show(final File dir) {
        final List<File> entries = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (!dir.equals(root)) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() || FILE_PICKER.equals(type)) {
                    entries.add(file);
                    names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(dir.getAbsolutePath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    File chosen = entries.get(which);
                    if (chosen.isDirectory()) {
                        show(chosen);
                    } else {
                        listener.onSelect(chosen.getAbsolutePath());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (DIRECTORY_CHOOSER.equals(type)) {
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onSelect(dir.getAbsolutePath()));
        }
        builder.show();
    }

    public static class Builder {
        private Activity activity;
        private String type = DIRECTORY_CHOOSER;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder allowAddFolder(boolean allowAddFolder) {
            return this;
        }

        public Builder skipOverview(boolean skipOverview) {
            return this;
        }

        public Builder allowCustomPath(boolean allowCustomPath) {
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(activity, type);
        }
    }
}
