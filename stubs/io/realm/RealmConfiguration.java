/*
 * Stand-in for Realm's RealmConfiguration (see Realm.java): names the store an instance opens.
 */
package io.realm;

public class RealmConfiguration {

    final String realmFileName;

    RealmConfiguration(String realmFileName) {
        this.realmFileName = realmFileName;
    }

    public static class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration("default.realm");
        }
    }
}
