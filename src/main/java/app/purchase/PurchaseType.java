/*
 * Two purchase kinds; getEntries returns one EnumEntries built from values() at class
 * initialisation, in declaration order.
 */
package app.purchase;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PurchaseType {
    PREMIUM, WEBVIEW;

    private static final EnumEntries<PurchaseType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<PurchaseType> getEntries() {
        return $ENTRIES;
    }
}
