/*
 * Singleton of card defaults: an 8 dp elevation, and padding values returned as the shape.
 */
package material;

import layout.PaddingFactory;
import layout.PaddingValues;

import units.DpValue;

public final class CardDefaults {
    public static final CardDefaults INSTANCE = new CardDefaults();
    private static final float cardElevation = DpValue.of(8);
    private static final float cardPadding = DpValue.of(4);
    /**
     * Mask 10 sets the bits worth 2 and 8, so the second and fourth arguments take their defaults
     * instead of the zeros passed.
     */
    private static final PaddingValues cardShape = PaddingFactory.create$default(Paddings.horizontal(), 0.0f, Paddings.horizontal(), 0.0f, 10, null);

    private CardDefaults() {
    }

    public final float getElevation() {
        return cardElevation;
    }

    public final PaddingValues getShape() {
        return cardShape;
    }
}
