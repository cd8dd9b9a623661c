package com.brarilia.renrero.internal

import android.content.Context
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Holds optional overrides from the custom config asset. Gson leaves fields missing from the JSON
 * at null.
 */
internal class InternalConfig() {

    var rand_id: String? = null

    companion object {

        // Reads the optional custom config from the assets; falls back to an empty config on any failure.
        fun loadConfig(ctx: Context): InternalConfig {
            return try {
                BufferedReader(InputStreamReader(ctx.assets.open("antivirus/renrero.custom.config"))).use { reader ->
                    Gson().fromJson(reader, InternalConfig::class.java)
                }
            } catch (e: Exception) {
                InternalConfig()
            }
        }

    }
}
