/*
 * Tests that TracedComponentRegistrar returns a registrar's components in order. Each named
 * component is replaced by one whose factory runs inside a trace section bearing the component's
 * name. Unnamed components pass through as the same object. Robolectric's ShadowTrace records the
 * open sections, so a factory can report what is open while it runs, and the test can check that
 * nothing is left open afterwards.
 */
package app.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

import com.google.firebase.components.Component;

@RunWith(RobolectricTestRunner.class)
public class TracedComponentRegistrarTest {

    @Test
    public void wrapsNamedFactoryInTraceSectionAndPassesUnnamedThrough() {
        Component<Object> named = Component.builder(Object.class).name("clock")
                .factory(container -> new ArrayList<>(ShadowTrace.getCurrentSections())).build();
        Component<String> unnamed = Component.of("plain", String.class);

        List<Component<?>> out = new TracedComponentRegistrar().processRegistrar(() -> Arrays.asList(named, unnamed));

        assertEquals(Arrays.asList("clock"), out.get(0).getFactory().create(null));
        assertEquals("clock", out.get(0).getName());
        assertSame(unnamed, out.get(1));
        // Once create has returned, the section has been ended.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }

    @Test
    public void closesSectionWhenFactoryThrows() {
        Component<Object> failing = Component.builder(Object.class).name("broken")
                .factory(container -> { throw new IllegalStateException(); }).build();
        List<Component<?>> out = new TracedComponentRegistrar().processRegistrar(() -> Arrays.asList(failing));
        try {
            // The section must be ended even when the factory throws, or it would stay open around
            // later traces.
            out.get(0).getFactory().create(null);
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        }
    }
}
