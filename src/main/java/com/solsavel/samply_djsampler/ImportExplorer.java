/*
 * Browses external storage like FolderView, but lists only folders and files ending in ".samply"
 * and returns the chosen file's path with its name minus the extension. items and currentPath work
 * the same way: each navigation clears items, adds "..." below the storage root, refills through
 * getItems and notifies the adapter. Errors while listing a folder are caught and reported with a
 * toast so the screen stays open.
 */
package com.solsavel.samply_djsampler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ImportExplorer extends AutoOrientationActivity {

    FolderViewAdapter adapter;
    ListView listView;
    ArrayList<String> items;
    String currentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_view);

        items = new ArrayList<>();
        getItems(Environment.getExternalStorageDirectory().getAbsolutePath());
        listView = (ListView)findViewById(R.id.folderListView);
        adapter = new FolderViewAdapter(items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                        String fileName = check.getName();
                        // Cuts at the last dot, and pos > 0 keeps names that start with a dot
                        // whole: "set1.samply" gives "set1" while ".samply" stays ".samply".
                        int pos = fileName.lastIndexOf(".");
                        if (pos > 0) {
                            fileName = fileName.substring(0, pos);
                        }
                        i.putExtra("name", fileName);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Appends to items, so callers clear it first; a folder that cannot be listed throws inside
     * the try and ends in the toast, keeping whatever was already in the list.
     */
    public void getItems(String path) {
        try {
            currentPath = path;
            File file = new File(path);
            for (File f : file.listFiles()) {
                if (f.isDirectory()) {
                    items.add(f.getAbsolutePath());
                } else {
                    String[] filenameArray = f.getName().split("\\.");

                    // Case-sensitive match on the text after the last dot.
                    if (filenameArray[filenameArray.length - 1].equals("samply")) {
                        items.add(f.getAbsolutePath());
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong. Please let us know about it if it happens a lot (use the feedback menu entry).", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // At the storage root back closes the screen; from any deeper folder it lists the parent.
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
