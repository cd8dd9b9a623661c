/*
 * Holds the SDK settings, built through the nested Builder. The Builder starts from defaults: an
 * empty API key, a 3 s connect timeout, a 30 s read timeout, one sync-cache thread and upload off.
 * Each setter checks its input before keeping it; a rejected country code or timeout is only
 * logged, so the earlier value stays. build() copies the builder's current fields into a read-only
 * config through the private constructor.
 */
package com.brarilia.renrero.solteZo

import android.content.Context
import com.brarilia.renrero.internal.log.NLOKLog
import java.util.Locale

class SolteZoConfig private constructor(
    val apiKey: String,
    val proxy: Proxy?,
    val apcUrl: APCUrl?,
    val reserved: String?,
    val connectTimeout: Long,
    val readTimeout: Long,
    val syncCacheThreads: Int,
    val isUploadEnabled: Boolean
) {


    class Proxy constructor(val url: String, val port: Int)

    class APCUrl constructor(val url: String, countryCode: String) {

        /**
         * Country code, stored in lower case.
         */
        val countryCode = countryCode.lowercase(Locale.ROOT)
    }

    class Builder(ctx: Context) : com.brarilia.renrero.Builder {

        private var apiKey: String = ""

        private var proxy: Proxy? = null
        private var apcUrl: APCUrl? = null
        private var reserved: String? = null
        private var connectTimeout: Long = 3
        private var readTimeout: Long = 30
        private var syncCacheThreads : Int = 1
        private var upload: Boolean = false

        /**
         * Lowercases each ISO country code and compares it with APCUrl.countryCode, which is
         * already lowercased with Locale.ROOT, so "DE" in the list matches "de". The first match
         * stores apcUrl and returns at once.
         */
        fun setApcUrl(apcUrl: APCUrl): Builder {
            val isoCountries = Locale.getISOCountries()
            isoCountries.forEach {
                it.lowercase(Locale.ROOT).let {
                    if (it == apcUrl.countryCode) {
                        this.apcUrl = apcUrl
                        return this
                    }
                }
            }
            // No ISO code matched, so any earlier apcUrl is kept.
            NLOKLog.e("MavSolteZo", "Country code '${apcUrl.countryCode}' is not a valid one")
            return this
        }

        fun setApiKey(apiKey: String) = apply {
            this.apiKey = apiKey
        }

        fun setConnectTimeout(seconds: Long) = apply {
            // The upper bound is Integer.MAX_VALUE / 1000 = 2147483, so seconds times 1000 stays
            // within Int range; 2147484 or -1 is rejected.
            if (seconds <= (Integer.MAX_VALUE / 1000) && seconds >= 0) {
                this.connectTimeout = seconds
            } else {
                NLOKLog.e("MavSolteZo", "Connection timeout '${seconds}' is outside boundaries [0..(Integer.MAX_VALUE / 1000)]")
            }
        }

        fun setProxy(proxy: Proxy?) = apply {
            this.proxy = proxy
        }

        /**
         * Sets read timeout to the provided values, in seconds. Mind using the SECONDS unit.
         */
        fun setReadTimeout(seconds: Long) = apply {
            // Same bounds as the connect timeout; a rejected value leaves readTimeout at 30 or at
            // the last accepted value.
            if (seconds <= (Integer.MAX_VALUE / 1000) && seconds >= 0) {
                this.readTimeout = seconds
            } else {
                NLOKLog.e("MavSolteZo", "Read timeout '${seconds}' is outside boundaries [0..(Integer.MAX_VALUE / 1000)]")
            }
        }

        fun setReserved(reserved: String) = apply {
            // Keeps at most the first 64 characters: a 70-character string is cut to 64, and a
            // shorter one is kept whole.
            this.reserved = reserved.substring(0, Math.min(reserved.length, 64))
        }

        fun setSyncCacheThreads(threads: Int) = apply {
            // Zero or negative counts are raised to 1, so -3 gives 1.
            syncCacheThreads = Math.max(threads, 1)
        }

        /**
         * Enables optional data upload.
         *
         * @param enable whether or not to enable upload.
         */
        fun setUpload(enable: Boolean) = apply {
            upload = enable
        }

        override fun build(): SolteZoConfig {
            return SolteZoConfig(
                apiKey, proxy, apcUrl, reserved, connectTimeout,
                readTimeout, syncCacheThreads, upload
            )
        }
    }
}
