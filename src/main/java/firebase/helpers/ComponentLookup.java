/*
 * Static shortcuts over a Firebase ComponentContainer. Each one either passes a Qualified key
 * straight through or wraps a Class as an unqualified key, then asks for an instance, a provider
 * or a set.
 */
package firebase.helpers;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Provider;

import java.util.Set;

public final class ComponentLookup {
  public static Object resolveOrNull(ComponentContainer root, Qualified key) {
    Provider provider = root.getProvider(key);
    // When no provider is registered for the key, null is returned instead of an instance.
    if (provider == null) {
      return null;
    }
    return provider.get();
  }

  public static Object getInstance(ComponentContainer root, Class type) {
    return root.get(Qualified.unqualified(type));
  }

  public static Provider getProvider(ComponentContainer root, Class type) {
    return root.getProvider(Qualified.unqualified(type));
  }

  public static Set getSetByQualifier(ComponentContainer root, Qualified qualifier) {
    // The set provider is resolved at once, so the set reflects the container at the moment of the
    // call.
    return (Set) root.setOfProvider(qualifier).get();
  }

  public static Set getSetOfType(ComponentContainer root, Class type) {
    return root.setOf(Qualified.unqualified(type));
  }
}
