/*
 * Mutable pair of two strings in public fields, set together by the constructor.
 */
package app.core;

public class KeyValuePair {
    public String first;
    public String second;

    public KeyValuePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
