package app.registry;

import com.google.firebase.components.ComponentRegistrar;

import h5.e_2;
import h5.j_2;

import java.util.ArrayList;
import java.util.List;

import app.registry.c_2;

/**
 * Wraps the factory of every named component so that its creation runs inside a trace section
 * labelled with the component's name.
 */
public class TracedComponentRegistrar implements j_2 {

    /**
     * The closing call is in finally, so the section ends even when the factory throws.
     */
    private static Object trace(String label, h5.c_2 ci, e_2 container) {
        try {
            c_2.b(label);
            return ci.h().a(container);
        } finally {
            c_2.a();
        }
    }

    @Override
    public List<h5.c_2<?>> a(ComponentRegistrar delegate) {
        List<h5.c_2<?>> out = new ArrayList<>();
        for (h5.c_2 ci : delegate.getComponents()) {
            String label = ci.i();
            // Unnamed components are passed through unchanged, with no trace section.
            if (label == null) {
                out.add(ci);
                continue;
            }

            h5.c_2 wrappedCi = ci.t(container -> trace(label, ci, container));
            out.add(wrappedCi);
        }
        return out;
    }
}
