/*
 * Contract for a registry of saveable values. It checks values, hands out restored values per key,
 * collects all entries, and registers providers that can be removed later through a Registration.
 */
package saving;

import java.util.Map;

import kotlin.jvm.functions.Function0;

public interface ValueRegistry {
   boolean canBeSaved(Object value);

   Object getFirstValue(String key);

   Map getAllEntries();

   ValueRegistry.Registration register(String key, Function0 valueProvider);

   public interface Registration {
      void unregister();
   }
}
