package app.core;

/**
 * Plain mutable holder for two strings, with no validation.
 */
public class StringPair {
    public String first;
    public String second;

    public StringPair(String a, String b) {
        this.first = a;
        this.second = b;
    }
}
