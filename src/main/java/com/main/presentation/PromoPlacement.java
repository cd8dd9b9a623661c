/*
 * Five placement kinds; getEntries returns an untyped EnumEntries, built once from values(), whose
 * elements need a cast.
 */
package com.main.presentation;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PromoPlacement {
    BANNER, DIALOG, AD_BLOCKER_MAIN, FREEMIUM_BANNER, FREEMIUM_PROTOCOL;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
