/*
 * Stand-in for the MaterialDesign library's SnackBar (not served): shows its text as a Toast.
 */
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

public class SnackBar {

    private final Activity activity;
    private final String text;

    public SnackBar(Activity activity, String text, String buttonText, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.text = text;
    }

    public void show() {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
