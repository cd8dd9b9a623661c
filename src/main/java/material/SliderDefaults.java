/*
 * Singleton of slider defaults; only the 4 dp thumb size has a getter, and the spring spec is
 * private with none.
 */
package material;

import animation.SpringSpec;

import units.DpValue;

public final class SliderDefaults {
    public static final SliderDefaults INSTANCE = new SliderDefaults();
    private static final float thumbSize = DpValue.of(4);
    private static final SpringSpec spring = new SpringSpec(1.0f, 50.0f, Float.valueOf(0.001f));

    private SliderDefaults() {
    }

    public final float getThumbSize() {
        return thumbSize;
    }
}
