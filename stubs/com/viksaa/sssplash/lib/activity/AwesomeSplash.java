/*
 * Stand-in for the AwesomeSplash library's activity (not served): shows the background colour,
 * logo and title that initSplash configured, for the reveal and logo durations, then calls
 * animationsFinished().
 */
package com.viksaa.sssplash.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viksaa.sssplash.lib.model.ConfigSplash;

public abstract class AwesomeSplash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigSplash config = new ConfigSplash();
        initSplash(config);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(getResources().getColor(config.getBackgroundColor()));
        ImageView logo = new ImageView(this);
        logo.setImageResource(config.getLogoSplash());
        layout.addView(logo);
        TextView title = new TextView(this);
        title.setText(config.getTitleSplash());
        title.setTextSize(config.getTitleTextSize());
        layout.addView(title);
        setContentView(layout);

        // This stub plays no reveal or logo animation; it only waits their two durations added
        // together before calling animationsFinished, whereas the library animates both.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animationsFinished();
            }
        }, config.getAnimCircularRevealDuration() + config.getAnimLogoSplashDuration());
    }

    public abstract void initSplash(ConfigSplash configSplash);

    public abstract void animationsFinished();
}
