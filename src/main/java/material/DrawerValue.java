/*
 * Drawer state enum, Closed or Open, with a cached entries list.
 */
package material;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DrawerValue {
    Closed,
    Open;

    /**
     * Created once when the class loads and shared by every getEntries call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
