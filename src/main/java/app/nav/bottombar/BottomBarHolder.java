/*
 * Declares a bottomBarHolder builder that takes a title, plus a static helper that fills in its
 * default argument.
 */
package app.nav.bottombar;

import navigation.NavEntryPoint;
import app.navigation2.NavTypeProvider;

public interface BottomBarHolder extends NavEntryPoint {
    // Applies the default title ("") when bit 0 of the mask is set
    static NavTypeProvider bottomBarHolder$default(BottomBarHolder holder, String title, int mask, Object superMarker) {
        // A non-null marker means a super call, which this helper rejects.
        if (superMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: bottomBarHolder");
        }
        // Example: a mask of 1 passes "" whatever title is, and a mask of 0 passes title.
        return holder.bottomBarHolder((mask & 1) != 0 ? "" : title);
    }

    NavTypeProvider bottomBarHolder(String title);
}
