package com.alrelin.veepnnew.vpncore.ovpn

import android.util.Log

/** Stand-in for the OpenVPN core's logger (the core is native and not here): writes to logcat. */
object VpnLogger {
    var isEnabled: Boolean = true

    fun log(tag: String, message: String) {
        if (isEnabled) Log.d(tag, message)
    }
}
