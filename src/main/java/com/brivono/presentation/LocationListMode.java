/*
 * Enumerates the location list layouts, each with a fixed integer value, and maps an integer back
 * to its mode through a table that is built once when the class loads.
 */
package com.brivono.presentation;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

public enum LocationListMode {
    CATEGORY(0),
    COUNTRY(1),
    CITY(2),
    COUNTRY_AND_CITY(3),
    DOUBLE_LOCATION_EXPANDABLE(4),
    DOUBLE_LOCATION(5),
    DOUBLE_LOCATION_SINGLE(6),
    OPTIMAL_LOCATION(7);
    
    public static final Companion Companion = new Companion(null);
    private static final Map<Integer, LocationListMode> map;
    /**
     * For every constant here, value equals the constant's ordinal position, from 0 to 7.
     */
    private final int value;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final LocationListMode fromValue(int value) {
            // Returns null for an integer that has no mode, so fromValue(8) gives null and
            // fromValue(3) gives COUNTRY_AND_CITY.
            return (LocationListMode) LocationListMode.map.get(Integer.valueOf(value));
        }
    }

    // Lookup table from each mode's value to the mode.
    static {
        LocationListMode[] values = values();
        // mapCapacity sizes the map so that all eight entries fit without rehashing, and the
        // result is then raised to at least 16.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(values.length), 16);
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        for (LocationListMode locationListMode : values) {
            linkedHashMap.put(Integer.valueOf(locationListMode.getValue()), locationListMode);
        }
        map = linkedHashMap;
    }

    LocationListMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
