package app.purchase;

import org.jetbrains.annotations.NotNull;

import enums.EnumEntryList;
import enums.EnumEntryLists;

public enum PurchaseType {
    PREMIUM, WEBVIEW;

    /**
     * Built once from values(), so entries keep declaration order: PREMIUM, then WEBVIEW.
     */
    private static final EnumEntryList $ENTRIES = EnumEntryLists.create(values());

    @NotNull
    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
