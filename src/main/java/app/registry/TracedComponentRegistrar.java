/*
 * Rewrites a registrar's component list so that creating a named component runs its original
 * factory inside a trace section labelled with that name. processRegistrar builds the new list,
 * and each wrapped factory calls trace only when the container later creates the component.
 */
package app.registry;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the factory of every named component so that its creation runs inside a trace section
 * labelled with the component's name.
 */
public class TracedComponentRegistrar implements ComponentRegistrarProcessor {

    /**
     * The finally block pops the section even if the factory throws, so pushes and pops stay
     * paired.
     */
    private static Object trace(String label, Component ci, ComponentContainer container) {
        try {
            FirebaseTrace.pushTrace(label);
            return ci.getFactory().create(container);
        } finally {
            FirebaseTrace.popTrace();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar delegate) {
        List<Component<?>> out = new ArrayList<>();
        for (Component ci : delegate.getComponents()) {
            String label = ci.getName();
            // Components without a name have no trace label, so they are added unchanged.
            if (label == null) {
                out.add(ci);
                continue;
            }

            out.add(ci.withFactory(container -> trace(label, ci, container)));
        }
        return out;
    }
}
