/*
 * Realm model for a stored set with a name, title and colour. Accessors route through the
 * realmGet$ and realmSet$ pairs, which use the fields on an unmanaged object and are overridden by
 * a managed proxy to reach the database. The constructor injects the object context only when the
 * instance is a proxy.
 */
package com.solsavel.samply_djsampler;

import io.realm.RealmObject;
import io.realm.SetsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Sets extends RealmObject implements SetsRealmProxyInterface {
    private String name, title;
    private int color;
    public Sets() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    public void setName(String n){realmSet$name(n);}
    public void setTitle(String t){realmSet$title(t);}
    public void setColor(int c){realmSet$color(c);}

    public String getName(){return realmGet$name();}
    public String getTitle(){return realmGet$title();}
    public int getColor(){return realmGet$color();}

    @Override
    public int realmGet$color(){return color;}
    @Override
    public String realmGet$name(){return name;}
    @Override
    public String realmGet$title(){return title;}

    @Override
    public void realmSet$color(int c){color=c;}
    @Override
    public void realmSet$name(String n){name=n;}
    @Override
    public void realmSet$title(String t){title=t;}
}
