package com.appsflyer

import android.content.Context

/**
 * Stand-in for the AppsFlyer SDK (an analytics service, not rebuilt here): it is never started, so
 * it holds no install id.
 */
class AppsFlyerLib private constructor() {
    fun getAppsFlyerUID(context: Context): String? = null

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
