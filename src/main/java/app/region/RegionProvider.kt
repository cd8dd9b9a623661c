package app.region

import android.content.Context

/** The app id that a purchase is registered under with the server: the package the store sold it for. */
class RegionProvider(private val context: Context) {
    fun getRegionCode(): String = context.packageName
}
