// Stand-in for Firebase's ComponentContainer (obfuscated h5.e_2): what a component factory creates from.
package h5;

public interface e_2 {
}
