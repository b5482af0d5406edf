package com.solsavel.samply_djsampler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the file browsers: each absolute path shows as its file or folder name, "..." as it is.
 */
public class FolderViewAdapter extends ArrayAdapter<String> {

    public FolderViewAdapter(ArrayList<String> items, Context context) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(new File(getItem(position)).getName());
        return row;
    }
}
