/*
 * Slider state interface: bounds, keyed offsets, and animated or snapped moves to a value.
 */
package material;

public interface SliderState {
    Object animateTo(float value, boolean lerp);

    boolean containsAnchor(Object key);

    float getMaxValue();

    float getMinValue();

    float getOffsetFor(Object key);

    Object snapTo(float value);
}
