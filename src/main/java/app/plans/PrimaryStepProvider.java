/*
 * Contract for a route that exposes one primary step provider.
 */
package app.plans;

import app.navigation2.NavRoute;
import app.navigation2.NavTypeProvider;

public interface PrimaryStepProvider extends NavRoute {
   NavTypeProvider getPrimaryStep();
}
