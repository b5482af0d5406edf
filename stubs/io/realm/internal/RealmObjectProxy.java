/*
 * Stand-in for Realm's generated-proxy interface (see ../Realm.java); the stand-in generates no
 * proxies, so model objects are never instances of it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
