/*
 * Lists the location shortcut kinds, each with icon and title resource values.
 */
package com.main.tv.data.enums;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum LocationShortcut {
    /**
     * A mask of 3 sets both bits, so every constant here ends up with icon -1 and title -1.
     */
    QUICK_ACTION_LOCATION_SEARCH(0, 0, 3, null),
    QUICK_ACTION_LOCATION_OPTIMAL(0, 0, 3, null),
    LOCATION(0, 0, 3, null),
    DOUBLE_LOCATION(0, 0, 3, null),
    RECENTLY_LOCATION(0, 0, 3, null),
    RECENTLY_DOUBLE_LOCATION(0, 0, 3, null);
    
    private final int icon;
    private final int title;

    LocationShortcut(int icon, int title) {
        this.icon = icon;
        this.title = title;
    }

    // Each set bit in mask replaces the matching argument with the default -1.
    LocationShortcut(int icon, int title, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? -1 : icon, (mask & 2) != 0 ? -1 : title);
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getTitle() {
        return this.title;
    }
}
