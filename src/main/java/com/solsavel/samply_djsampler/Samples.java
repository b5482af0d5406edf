/*
 * Realm model for one stored sample, holding a button index, name, title, URL, colour, looping
 * flag and volume. Each public getter and setter goes through its realmGet$ or realmSet$ pair,
 * which a managed Realm proxy subclass overrides to read and write the database; on an unmanaged
 * object the pair uses the plain fields. The constructor injects the object context only when the
 * instance is such a proxy.
 */
package com.solsavel.samply_djsampler;

import io.realm.RealmObject;
import io.realm.SamplesRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Samples extends RealmObject implements SamplesRealmProxyInterface {
    private String name, title, URL;
    private int button, color;
    private boolean looping;
    private float volume;

    public Samples() {
        // Objects built with new Samples() are not proxies and skip this; only Realm-created
        // instances get their context here.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Setters delegate instead of assigning fields directly, so a write on a managed object is
     * routed to the database.
     */
    public void setButton(int n){realmSet$button(n);}
    public void setName(String s){realmSet$name(s);}
    public void setTitle(String t){realmSet$title(t);}
    public void setURL(String url){realmSet$URL(url);}
    public void setColor(int c){realmSet$color(c);}
    public void setLooping(boolean l){realmSet$looping(l);}
    public void setVolume(float v){realmSet$volume(v);}


    public int getButton(){return realmGet$button();}
    public String getName(){return realmGet$name();}
    public String getTitle(){return realmGet$title();}
    public String getURL(){return realmGet$URL();}
    public int getColor(){return realmGet$color();}
    public boolean getLooping(){return realmGet$looping();}
    public float getVolume(){return realmGet$volume();}

    @Override
    public String realmGet$URL(){return URL;}
    @Override
    public int realmGet$button(){return button;}
    @Override
    public int realmGet$color(){return color;}
    @Override
    public boolean realmGet$looping(){return looping;}
    @Override
    public String realmGet$name(){return name;}
    @Override
    public String realmGet$title(){return title;}
    @Override
    public float realmGet$volume(){return volume;}

    @Override
    public void realmSet$URL(String url){URL=url;}
    @Override
    public void realmSet$button(int n){button=n;}
    @Override
    public void realmSet$color(int c){color=c;}
    @Override
    public void realmSet$looping(boolean l){looping=l;}
    @Override
    public void realmSet$name(String s){name=s;}
    @Override
    public void realmSet$title(String t){title=t;}
    @Override
    public void realmSet$volume(float v){volume=v;}
}
