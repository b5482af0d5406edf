/*
 * Declares realmGet$/realmSet$ accessor pairs for three fields: name and title as strings, and
 * color as an int.
 */
package io.realm;

public interface SetsRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public int realmGet$color();
    public void realmSet$color(int value);
}
