// Stand-in for Firebase's Component (obfuscated h5.c_2): a named factory of one instance type.
package h5;

public class c_2<T> {
    private final String name;
    private final h_2<T> factory;

    public c_2(String name, h_2<T> factory) {
        this.name = name;
        this.factory = factory;
    }

    /** The component's name, or null. */
    public String i() {
        return name;
    }

    /** The factory that creates the instance. */
    public h_2<T> h() {
        return factory;
    }

    /** The same component with another factory. */
    public c_2<T> t(h_2<T> newFactory) {
        return new c_2<>(name, newFactory);
    }
}
