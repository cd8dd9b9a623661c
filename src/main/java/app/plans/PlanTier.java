/*
 * Defines two tiers, PREMIUM and MAP, and builds their entry list once in the static initializer
 * from values().
 */
package app.plans;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PlanTier {
   PREMIUM,
   MAP;

   // $FF: synthetic field
   private static final EnumEntries $ENTRIES;

   static {
      PlanTier[] tiers = values();
      $ENTRIES = EnumEntriesKt.enumEntries(tiers);
   }

   @NotNull
   public static EnumEntries getEntries() {
      // Returns the same list instance on every call.
      return $ENTRIES;
   }
}
