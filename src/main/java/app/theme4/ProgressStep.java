/*
 * Enum of two steps, Done and Next, with a cached entries list.
 */
package app.theme4;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ProgressStep {
    Done,
    Next;

    /**
     * Built once when the class loads, so every getEntries call returns this one shared instance.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
