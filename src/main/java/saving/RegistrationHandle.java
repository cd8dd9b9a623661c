/*
 * Handle returned by SaverRegistry.register that holds the shared provider map, the key and one
 * provider, so that unregister can take that provider out of the key's list.
 */
package saving;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function0;

import w.u0_2;

public final class RegistrationHandle implements ValueRegistry.Registration {
   final u0_2 registered;
   final String key;
   final Function0 valueProvider;

   RegistrationHandle(u0_2 registered, String key, Function0 valueProvider) {
      this.registered = registered;
      this.key = key;
      this.valueProvider = valueProvider;
   }

   @Override
   public void unregister() {
      // List.remove drops only the first equal element, so a provider registered twice under one
      // key needs both of its handles unregistered.
      List providers = (List)this.registered.u(this.key);
      if (providers != null) {
         providers.remove(this.valueProvider);
      }

      Collection remaining = (Collection)providers;
      // The list is passed back to x under the key only while providers remain. An absent or
      // emptied list is not written back.
      if (remaining != null && !remaining.isEmpty()) {
         this.registered.x(this.key, providers);
      }

   }
}
