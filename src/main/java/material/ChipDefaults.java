/*
 * Singleton holding the default chip padding, a fixed 8 dp value exposed through a getter.
 */
package material;

import units.DpValue;

public final class ChipDefaults {
    public static final ChipDefaults INSTANCE = new ChipDefaults();
    private static final float chipPadding = DpValue.of(8);

    private ChipDefaults() {
    }

    public final float getChipPadding() {
        return chipPadding;
    }
}
