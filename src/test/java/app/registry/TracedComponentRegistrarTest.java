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

import h5.c_2;

@RunWith(RobolectricTestRunner.class)
public class TracedComponentRegistrarTest {

    @Test
    public void wrapsNamedFactoryInTraceSectionAndPassesUnnamedThrough() {
        c_2<List<String>> named = new c_2<>("clock", container -> new ArrayList<>(ShadowTrace.getCurrentSections()));
        c_2<String> unnamed = new c_2<>(null, container -> "plain");

        List<c_2<?>> out = new TracedComponentRegistrar().a(() -> Arrays.asList(named, unnamed));

        assertEquals(Arrays.asList("clock"), out.get(0).h().a(null));
        assertEquals("clock", out.get(0).i());
        assertSame(unnamed, out.get(1));
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }

    @Test
    public void closesSectionWhenFactoryThrows() {
        c_2<Object> failing = new c_2<>("broken", container -> { throw new IllegalStateException(); });
        List<c_2<?>> out = new TracedComponentRegistrar().a(() -> Arrays.asList(failing));
        try {
            out.get(0).h().a(null);
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        }
    }
}
