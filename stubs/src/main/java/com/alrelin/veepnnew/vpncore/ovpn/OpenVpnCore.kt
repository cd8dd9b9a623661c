// Stand-in for the native OpenVPN engine's entry point, which the tree does not hold: the app
// calls init once at start; the engine itself is not rebuilt.
package com.alrelin.veepnnew.vpncore.ovpn

import android.content.Context

object OpenVpnCore {
    /** The application context the engine was started with; null until init. */
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
