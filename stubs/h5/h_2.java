// Stand-in for Firebase's ComponentFactory (obfuscated h5.h_2): creates a component's instance.
package h5;

public interface h_2<T> {
    T a(e_2 container);
}
