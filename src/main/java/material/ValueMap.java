/*
 * Insertion-ordered map from keys to floats; putting an existing key again replaces its value in
 * place, and getValues returns the live map.
 */
package material;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ValueMap {
    private final Map<Object, Float> values = new LinkedHashMap<>();

    public final void put(Object key, float value) {
        this.values.put(key, Float.valueOf(value));
    }

    public final Map<Object, Float> getValues() {
        return this.values;
    }
}
