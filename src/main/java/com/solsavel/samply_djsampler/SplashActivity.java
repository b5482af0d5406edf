package com.solsavel.samply_djsampler;

import android.content.Intent;

import com.viksaa.sssplash.lib.activity.AwesomeSplash;
import com.viksaa.sssplash.lib.model.ConfigSplash;

public class SplashActivity extends AwesomeSplash {
    @Override public void initSplash(ConfigSplash configSplash) {
        //Customize Circular Reveal
        configSplash.setBackgroundColor(R.color.color_intro); //color from colors.xml
        configSplash.setAnimCircularRevealDuration(700); //int ms
        //Logo Splash
        configSplash.setLogoSplash(R.drawable.logo_black); //logo from drawables
        configSplash.setAnimLogoSplashDuration(1200); //int ms

        //customize Title
        configSplash.setTitleSplash("Samply - DJ Sampler");
        configSplash.setTitleTextSize(24f); //float value
    }
    /**
     * Called by the library once the circular reveal and logo animations set above have ended.
     */
    @Override public void animationsFinished() {
        //transit to the main activity
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // Finishing the splash keeps it off the back stack, so pressing Back in the main activity
        // does not return to it.
        finish();
    }
}
