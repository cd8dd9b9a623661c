/*
 * Defines the navigation entries for a plan flow as an extension of NavRoute, with each entry
 * returned as a NavTypeProvider. setupSteps takes a flag, and the static helper supplies false for
 * that flag when a caller omits it.
 */
package app.plans;

import app.navigation2.NavRoute;
import app.navigation2.NavTypeProvider;

public interface PlanSteps extends NavRoute {
   NavTypeProvider setupSteps(final boolean secondary);

   // $FF: synthetic method
   static NavTypeProvider setupSteps$default(PlanSteps steps, boolean secondary, int mask, Object handler) {
      // A non-null handler means a super call with default arguments, which cannot be served here,
      // so it throws UnsupportedOperationException.
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setupSteps");
      } else {
         // Bit 0 of mask set means the caller left out secondary, so it falls back to false before
         // delegating.
         if ((mask & 1) != 0) {
            secondary = false;
         }

         return steps.setupSteps(secondary);
      }
   }

   NavTypeProvider getWizard();

   NavTypeProvider getStepsHolder();

   NavTypeProvider getFlow();

   NavTypeProvider findStep(final String name);

   NavTypeProvider getBlueprint();

   NavTypeProvider getLayout();
}
