package com.google.android.gms.ads.identifier

import android.content.Context
import java.io.IOException

/**
 * Stand-in for Play services' advertising-id client (an ads service, not rebuilt here): there are
 * no Play services on this host, so the id can't be read, as on a device without them.
 */
object AdvertisingIdClient {
    class Info(val id: String?)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = throw IOException("Google Play services not available")
}
