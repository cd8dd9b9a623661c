/*
 * Lists the home screen sections, each tied to an int resource id for its title, and exposes the
 * constants as a Kotlin EnumEntries list.
 */
package com.main.tv.data.enums;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import app.res.ResourceIds;

public enum HomeSection {
    QUICK_ACTION(ResourceIds.quickActionTitle),
    RECENTLY(ResourceIds.recentlyTitle),
    LOCATION(ResourceIds.locationListTitle);

    /**
     * Built once from values(), so getEntries returns the same list each time.
     */
    private static final EnumEntries<HomeSection> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int title;

    HomeSection(final int title) {
        this.title = title;
    }

    @NotNull
    public static EnumEntries<HomeSection> getEntries() {
        return $ENTRIES;
    }

    public int getTitle() {
        return this.title;
    }
}
