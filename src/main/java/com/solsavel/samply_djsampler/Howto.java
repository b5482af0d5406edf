/*
 * Shows the static how-to-use layout under the title "How to use".
 */
package com.solsavel.samply_djsampler;

import android.os.Bundle;

public class Howto extends AutoOrientationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howtouse);
        setTitle("How to use");
    }
}
