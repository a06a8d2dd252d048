// Stand-in for Firebase's ComponentRegistrarProcessor (obfuscated h5.j_2): turns a registrar into its components.
package h5;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface j_2 {
    List<c_2<?>> a(ComponentRegistrar registrar);
}
