/*
 * Declares two no-argument builders, each returning a NavTypeProvider.
 */
package app.nav.bottombar;

import navigation.NavEntryPoint;
import app.navigation2.NavTypeProvider;

public interface DrawerHolder extends NavEntryPoint {
    NavTypeProvider createDrawer();
    NavTypeProvider createNavigation();
}
