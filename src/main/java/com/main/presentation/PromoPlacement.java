package com.main.presentation;

import org.jetbrains.annotations.NotNull;

import enums.EnumEntryList;
import enums.EnumEntryLists;

public enum PromoPlacement {
    BANNER, DIALOG, AD_BLOCKER_MAIN, FREEMIUM_BANNER, FREEMIUM_PROTOCOL;

    /**
     * Built once from values(), so it follows declaration order; reordering the constants changes
     * it.
     */
    private static final EnumEntryList $ENTRIES = EnumEntryLists.create(values());

    @NotNull
    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
