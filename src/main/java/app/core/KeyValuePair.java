package app.core;

/**
 * Same shape as StringPair: two public mutable strings, no validation.
 */
public class KeyValuePair {
    public String first;
    public String second;

    public KeyValuePair(String a, String b) {
        this.first = a;
        this.second = b;
    }
}
