/*
 * Realm model holding only a name; its accessors go through realmGet$ and realmSet$ so a managed
 * proxy can intercept them, and the constructor injects context only for proxies.
 */
package com.solsavel.samply_djsampler;

import io.realm.RealmObject;
import io.realm.SavedRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Saved extends RealmObject implements SavedRealmProxyInterface {
    private String name;

    public Saved() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setName(String n){realmSet$name(n);}
    public String getName(){return realmGet$name();}

    @Override
    public String realmGet$name(){return name;}
    @Override
    public void realmSet$name(String n){name=n;}
}
