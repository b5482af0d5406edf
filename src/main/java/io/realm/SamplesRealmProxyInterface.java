/*
 * Declares a realmGet$/realmSet$ accessor pair for each of seven fields, so an implementer exposes
 * every value through a matching get and set method.
 */
package io.realm;

public interface SamplesRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$URL();
    public void realmSet$URL(String value);
    public int realmGet$button();
    public void realmSet$button(int value);
    public int realmGet$color();
    public void realmSet$color(int value);
    /**
     * Volume is the only float field and looping the only boolean; the other fields are strings or
     * ints.
     */
    public float realmGet$volume();
    public void realmSet$volume(float value);
    public boolean realmGet$looping();
    public void realmSet$looping(boolean value);
}
