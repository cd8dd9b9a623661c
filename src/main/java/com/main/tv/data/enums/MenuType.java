/*
 * Lists the menu types, which carry no extra data; getEntries returns a Kotlin EnumEntries list
 * built once from values() in declaration order.
 */
package com.main.tv.data.enums;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MenuType {
    VPN,
    LOCATION,
    MY_ACCOUNT,
    SETTINGS,
    SUBSCRIPTION;

    private static final EnumEntries<MenuType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<MenuType> getEntries() {
        return $ENTRIES;
    }
}
