/*
 * Declares a single realmGet$/realmSet$ accessor pair for one string field, name.
 */
package io.realm;

public interface SavedRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
}
