package com.instacart.library.truetime;

import java.util.Date;

/**
 * Stand-in for the TrueTime library (network time), which no registry serves: it is not the
 * library. initialize() takes the device clock as the reference, so now() is the device's time.
 */
public final class TrueTime {
    private static volatile boolean initialized;

    public static TrueTime build() {
        return new TrueTime();
    }

    public void initialize() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Date now() {
        return new Date();
    }
}
