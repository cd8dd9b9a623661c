/*
 * Collects values to save under string keys from two sources. Restored values come in through the
 * constructor and are handed out one at a time by getFirstValue. register attaches provider
 * functions to a key. getAllEntries runs those providers, checks each non-null result with
 * canBeSaved, and merges the results over the restored lists. Registration handles share the
 * registered map, so unregistering changes what the next getAllEntries collects.
 */
package saving;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.p0_2;
import kotlin.collections.u_2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import w.f1_2;
import w.g1_2;
import w.u0_2;

final class SaverRegistry implements ValueRegistry {
   private final Function1 canBeSaved;
   private final u0_2 restored;
   /**
    * Maps each key to its list of providers. It stays null until the first register call.
    */
   private u0_2 registered;

   public SaverRegistry(Map restoredValues, Function1 canBeSaved) {
      this.canBeSaved = canBeSaved;
      u0_2 restoredMap;
      // A null or empty input leaves restored null, which makes getFirstValue return null for
      // every key.
      if (restoredValues != null && !restoredValues.isEmpty()) {
         restoredMap = RegistryUtils.toMutableMap(restoredValues);
      } else {
         restoredMap = null;
      }

      this.restored = restoredMap;
   }

   @Override
   public boolean canBeSaved(Object value) {
      // The predicate must return a Boolean; any other result fails the cast, and null fails the
      // unboxing.
      return ((Boolean)this.canBeSaved.invoke(value)).booleanValue();
   }

   @Override
   public ValueRegistry.Registration register(String key, Function0 valueProvider) {
      // Keys that RegistryUtils.isBlankKey rejects throw IllegalArgumentException before any map
      // is created.
      if (RegistryUtils.isBlankKey(key)) {
         throw new IllegalArgumentException("Registered key is empty or blank");
      } else {
         u0_2 map = this.registered;
         // The map is created on first use, and the same instance is reused for later
         // registrations and handles.
         if (map == null) {
            map = g1_2.b();
            this.registered = map;
         }

         Object providers = map.e(key);
         // Each key gets one list, created on first use. Later providers for the same key,
         // including repeats of one provider, are appended to that list.
         if (providers == null) {
            providers = new ArrayList();
            map.x(key, providers);
         }

         ((List)providers).add(valueProvider);
         return new RegistrationHandle(map, key, valueProvider);
      }
   }

   @Override
   public Map getAllEntries() {
      f1_2 restoredMap = this.restored;
      // When both maps are null, it returns p0_2.h() without allocating a HashMap.
      if (restoredMap == null && this.registered == null) {
         return p0_2.h();
      } else {
         int restoredSize;
         if (restoredMap != null) {
            restoredSize = restoredMap.g();
         } else {
            restoredSize = 0;
         }

         f1_2 registeredMap = this.registered;
         int registeredSize;
         if (registeredMap != null) {
            registeredSize = registeredMap.g();
         } else {
            registeredSize = 0;
         }

         // Sizes the map for both sources; for example, 3 restored keys and 2 registered keys give
         // an initial capacity of 5.
         Map entries = (Map)(new HashMap(restoredSize + registeredSize));
         if (restoredMap != null) {
            Object[] keys = restoredMap.b;
            Object[] values = restoredMap.c;
            long[] metadata = restoredMap.a;
            int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
               // each metadata word holds 8 control bytes; a byte below 0x80 marks a full slot
               for (int group = 0; ; ++group) {
                  long slots = metadata[group];
                  // Groups that fail this mask test are passed over without a per-slot scan.
                  if ((~slots << 7 & slots & -9187201950435737472L) != -9187201950435737472L) {
                     // Evaluates to 8 for every group before lastGroup and to 7 for lastGroup.
                     // With three metadata words, lastGroup is 1, so group 0 scans 8 slots and
                     // group 1 scans 7.
                     int slotCount = 8 - (~(group - lastGroup) >>> 31);

                     for (int slot = 0; slot < slotCount; ++slot) {
                        if ((slots & 255L) < 128L) {
                           // Slot index is group times 8 plus slot; for example, group 2, slot 3
                           // gives index 19.
                           int index = (group << 3) + slot;
                           Object key = keys[index];
                           List list = (List)values[index];
                           // Restored lists are stored as they are, without running canBeSaved on
                           // them.
                           entries.put((String)key, list);
                        }

                        slots >>= 8;
                     }

                     // Only lastGroup yields fewer than 8 slots, so this ends the scan after it.
                     if (slotCount != 8) {
                        break;
                     }
                  }

                  if (group == lastGroup) {
                     break;
                  }
               }
            }
         }

         // Registered keys are put after restored ones, so Map.put replaces a restored list that
         // has the same key.
         if (registeredMap != null) {
            Object[] keys = registeredMap.b;
            Object[] values = registeredMap.c;
            long[] metadata = registeredMap.a;
            int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
               for (int group = 0; ; ++group) {
                  long slots = metadata[group];
                  if ((~slots << 7 & slots & -9187201950435737472L) != -9187201950435737472L) {
                     int slotCount = 8 - (~(group - lastGroup) >>> 31);

                     for (int slot = 0; slot < slotCount; ++slot) {
                        if ((slots & 255L) < 128L) {
                           int index = (group << 3) + slot;
                           String key = (String)keys[index];
                           List providers = (List)values[index];
                           // With one provider, a null result leaves the key out of the map. A
                           // non-null result must pass canBeSaved, and it is stored as
                           // u_2.h(value).
                           if (providers.size() == 1) {
                              Object value = ((Function0)providers.get(0)).invoke();
                              if (value != null) {
                                 if (!this.canBeSaved(value)) {
                                    String message = SaveErrors.cannotSaveMessage(value);
                                    throw new IllegalStateException(message.toString());
                                 }

                                 entries.put(key, u_2.h(value));
                              }
                           } else {
                              // With several providers, the list keeps every result in provider
                              // order, including nulls. Only the non-null results are checked, and
                              // any rejected value throws IllegalStateException with the
                              // SaveErrors message.
                              int size = providers.size();
                              ArrayList savedValues = new ArrayList(size);

                              for (int i = 0; i < size; ++i) {
                                 Object value = ((Function0)providers.get(i)).invoke();
                                 if (value != null && !this.canBeSaved(value)) {
                                    String message = SaveErrors.cannotSaveMessage(value);
                                    throw new IllegalStateException(message.toString());
                                 }

                                 savedValues.add(value);
                              }

                              entries.put(key, savedValues);
                           }
                        }

                        slots >>= 8;
                     }

                     if (slotCount != 8) {
                        // Reached after lastGroup's 7 slots, returning the finished map straight
                        // away.
                        return entries;
                     }
                  }

                  if (group == lastGroup) {
                     break;
                  }
               }
            }
         }

         return entries;
      }
   }

   @Override
   public Object getFirstValue(String key) {
      // Takes the key's list through u and returns its first element. For example, [a, b, c]
      // returns a and passes [b, c] back through r under the same key.
      u0_2 restoredMap = this.restored;
      List values = null;
      if (restoredMap != null) {
         values = (List)restoredMap.u(key);
      }

      // A missing map, a missing key or an empty list all give null.
      if (values != null && !values.isEmpty()) {
         // A single-element list is not passed back through r.
         if (values.size() > 1) {
            restoredMap = this.restored;
            if (restoredMap != null) {
               restoredMap.r(key, values.subList(1, values.size()));
            }
         }

         return values.get(0);
      } else {
         return null;
      }
   }
}
