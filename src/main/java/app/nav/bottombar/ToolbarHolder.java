/*
 * Declares one builder that returns a NavTypeProvider for a given title.
 */
package app.nav.bottombar;

import navigation.NavEntryPoint;
import app.navigation2.NavTypeProvider;

public interface ToolbarHolder extends NavEntryPoint {
    NavTypeProvider createToolbar(String title);
}
