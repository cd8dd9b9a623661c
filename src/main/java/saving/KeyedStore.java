/*
 * Keyed contract for Compose: drop the entry for a key, or put content under a key with the
 * current Composer and changed flags.
 */
package saving;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public interface KeyedStore {
   void discard(Object key);

   void putWithFallback(Object key, Function2 content, Composer composer, int changed);
}
