package com.main.tv.data.enums;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MenuItem2 {
    VPN,
    LOCATION,
    MY_ACCOUNT,
    SETTINGS,
    SUBSCRIPTION;

    /**
     * Built once at class load; getEntries returns this same list in declaration order.
     */
    private static final EnumEntries<MenuItem2> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<MenuItem2> getEntries() {
        return $ENTRIES;
    }
}
