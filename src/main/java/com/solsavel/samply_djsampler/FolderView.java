/*
 * Lets the user browse external storage and pick an audio file, returning its path and name as the
 * activity result. items holds the absolute paths of folders and of MP3, WAV or AAC files in
 * currentPath, plus a "..." entry when below the storage root. getItems fills items, and each
 * navigation clears it first and then notifies the adapter. A hint about supported formats is
 * shown only the first time, tracked by a flag in the "other" prefs.
 */
package com.solsavel.samply_djsampler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gc.materialdesign.widgets.SnackBar;

import java.io.File;
import java.util.ArrayList;

public class FolderView extends AutoOrientationActivity {

    FolderViewAdapter adapter;
    ListView listView;
    /**
     * Absolute paths shown in the list; the literal "..." entry means go up one folder.
     */
    ArrayList<String> items;
    /**
     * Folder last passed to getItems; back and "..." both navigate up from it.
     */
    String currentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_view);

        SharedPreferences prefs = getSharedPreferences("other", MODE_PRIVATE);
        boolean hintShown = prefs.getBoolean("activityOneFirst", false);

        if(!hintShown) {
            SnackBar snackBar = new SnackBar(this, "Supported media files: 'MP3', 'WAV', 'AAC'.",null,null);
            snackBar.show();
            SharedPreferences.Editor editor = getSharedPreferences("other", MODE_PRIVATE).edit();
            editor.putBoolean("activityOneFirst", true);
            editor.commit();
        }

        items = new ArrayList<>();
        getItems(Environment.getExternalStorageDirectory().getAbsolutePath());
        listView = (ListView)findViewById(R.id.folderListView);
        adapter = new FolderViewAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When going up, "..." is added only if the parent is below the storage root, so
                // the list at the root has no up entry.
                if (items.get(position).equals("...")) {
                    items.clear();
                    File f = new File(currentPath);
                    String newPath = f.getParent();
                    if(!newPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        items.add("...");
                    }
                    getItems(newPath);

                    adapter.notifyDataSetChanged();
                } else {
                    File check = new File(items.get(position));

                    if(check.isDirectory()) {
                        items.clear();
                        items.add("...");
                        getItems(check.getAbsolutePath());
                        adapter.notifyDataSetChanged();
                    } else {
                        Intent i = new Intent();
                        i.putExtra("path", items.get(position));
                        i.putExtra("name", check.getName());
                        // Returns the full path under "path" and the file name with its extension
                        // under "name".
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Appends to items rather than replacing them, so callers clear the list and add "..." when
     * needed before calling.
     */
    public void getItems(String path) {
        currentPath = path;
        File file = new File(path);
        File[] files = file.listFiles();
        // An unreadable folder, or storage without permission, lists nothing.
        if (files == null) return;
        for (File f : files){
            if (f.isDirectory()) {
                items.add(f.getAbsolutePath());
                System.out.println(f.getAbsolutePath());
            } else {
                // The extension is the text after the last dot and the match is case-sensitive:
                // "kick.mp3" matches but "KICK.MP3" does not.
                String[] filenameArray = f.getName().split("\\.");

                if(filenameArray[filenameArray.length-1].equals("mp3") ||
                        filenameArray[filenameArray.length-1].equals("wav") ||  filenameArray[filenameArray.length-1].equals("aac")) {
                    items.add(f.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // At the storage root back closes the screen; anywhere deeper it shows the parent folder,
        // the same as tapping "...".
        if(currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            finish();
        } else {
            items.clear();
            File f = new File(currentPath);
            String newPath = f.getParent();
            if(!newPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                items.add("...");
            }
            getItems(newPath);
            adapter.notifyDataSetChanged();
        }

    }
}
