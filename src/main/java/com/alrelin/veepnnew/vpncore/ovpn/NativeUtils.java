/*
 * Loads one of two native helper libraries, chosen from the ABIs the device supports, and exposes
 * a JNI call that reports the native API. Under Robolectric it returns a fixed marker instead of
 * making that call.
 */
package com.alrelin.veepnnew.vpncore.ovpn;

import android.os.Build;

import androidx.annotation.Keep;

@Keep
public class NativeUtils {

    public static boolean is32BitArchitecture() {
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        if (supportedAbis != null && supportedAbis.length != 0) {
            for (String abi : supportedAbis) {
                // Any listed 64-bit ABI makes the device count as 64-bit. A null or empty ABI list
                // falls through to true.
                if (abi.equalsIgnoreCase("arm64-v8a") || abi.equalsIgnoreCase("x86_64")) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isRoboUnitTest() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    public static String getNativeAPI() {
        // Checked first so that Robolectric runs never reach the JNI method.
        if (isRoboUnitTest()) {
            return "ROBO";
        }
        return getJNIAPI();
    }

    private static native String getJNIAPI();

    // Load the native helper library built for the device's ABI width
    static {
        if (is32BitArchitecture()) {
            System.loadLibrary("opvpnutil");
        } else {
            System.loadLibrary("ovpnutil");
        }
    }
}
