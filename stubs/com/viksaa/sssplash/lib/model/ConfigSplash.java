/*
 * Stand-in for the AwesomeSplash library's ConfigSplash (not served): what the splash shows and
 * for how long.
 */
package com.viksaa.sssplash.lib.model;

/**
 * Only these six settings exist in this stub; the library's ConfigSplash has more, such as the
 * title's colour and font.
 */
public class ConfigSplash {

    private int backgroundColor, animCircularRevealDuration, logoSplash, animLogoSplashDuration;
    private String titleSplash;
    private float titleTextSize;

    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public int getAnimCircularRevealDuration() { return animCircularRevealDuration; }
    public void setAnimCircularRevealDuration(int duration) { this.animCircularRevealDuration = duration; }
    public int getLogoSplash() { return logoSplash; }
    public void setLogoSplash(int logoSplash) { this.logoSplash = logoSplash; }
    public int getAnimLogoSplashDuration() { return animLogoSplashDuration; }
    public void setAnimLogoSplashDuration(int duration) { this.animLogoSplashDuration = duration; }
    public String getTitleSplash() { return titleSplash; }
    public void setTitleSplash(String titleSplash) { this.titleSplash = titleSplash; }
    public float getTitleTextSize() { return titleTextSize; }
    public void setTitleTextSize(float titleTextSize) { this.titleTextSize = titleTextSize; }
}
