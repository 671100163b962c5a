/*
 * Builds a ComponentRuntime holding one String and two Integers added into a set, then checks each
 * ComponentLookup helper against it. Single lookups return the String, a type never registered
 * resolves to null, and set lookups return both Integers, or an empty set for an unregistered
 * type.
 */
package firebase.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Qualified;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ComponentLookupTest {
  @Test
  public void looksUpSinglesAndSetsInAContainer() {
    // Runnable::run makes the runtime's executor run its work on the calling thread.
    ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
        .addComponent(Component.of("hello", String.class))
        .addComponent(Component.intoSet(1, Integer.class))
        .addComponent(Component.intoSet(2, Integer.class))
        .build();
    assertEquals("hello", ComponentLookup.getInstance(runtime, String.class));
    assertEquals("hello", ComponentLookup.getProvider(runtime, String.class).get());
    assertEquals("hello", ComponentLookup.resolveOrNull(runtime, Qualified.unqualified(String.class)));
    assertNull(ComponentLookup.resolveOrNull(runtime, Qualified.unqualified(Long.class)));
    Set<Integer> both = new HashSet<>(java.util.Arrays.asList(1, 2));
    assertEquals(both, ComponentLookup.getSetOfType(runtime, Integer.class));
    assertEquals(both, ComponentLookup.getSetByQualifier(runtime, Qualified.unqualified(Integer.class)));
    assertEquals(Collections.emptySet(), ComponentLookup.getSetOfType(runtime, Long.class));
  }
}
