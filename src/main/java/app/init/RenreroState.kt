/*
 * Keeps process-wide SDK state in one singleton: configuration, device and engine details, the
 * shared SharedPreferences and PackageRepository, and a persistent random id. Setting config also
 * updates configSet, which RenreroInitializer checks. randId stays empty until attachPreferences
 * is called.
 */
package app.init

import android.content.SharedPreferences
import android.os.Build
import app.assets.HashUtils

import com.brarilia.renrero.RenreroConfig
import com.brarilia.renrero.internal.InternalConfig
import com.brarilia.renrero.internal.db.PackageRepository
import com.brarilia.renrero.solteZo.SolteZoConfig
import com.brarilia.renrero.updater.UpdaterConfig
import java.util.Date
import java.util.Locale
import java.util.UUID

internal object RenreroState {
    val sdkVersion = String.format(Locale.US, "%s.%d", "3.6.0", 0)
    val callbacks = arrayListOf<Any>()
    /**
     * The providers are lambdas, so Build.VERSION.RELEASE is parsed on each call rather than once.
     */
    val osMajorProvider: () -> Int = {parseMajorVersion()}
    val osMinorProvider: () -> Int = { parseMinorVersion() }
    val fallbackProvider: () -> Int = { defaultVersion() }
    var lastMessage: String = ""

    var internalConfig = InternalConfig()

    var userAgent: String = ""

    var packageName: String = ""
        set(value) {field = value}

    var locale: String = ""
        set(value) {field = value}

    var country: String = ""
        set(value) {field = value}

    var initialized = false

    var lastUpdate: Date = Date(0)

    // What the engine reported when the last scanner instance was made (LocalScannerImpl).
    var engineVersion: String = ""
    var vdfVersion: String = ""
    var vdfDate: String = ""
    var keyExpirationDate: Date = Date(0)

    /** Debug builds of the SDK also send each detection to the FPC cloud; nothing turns it on here. */
    var debug = false

    var config: RenreroConfig? = null
        set(value) {field = value; configSet = value != null}

    var configSet = false

    var prefs: SharedPreferences? = null
        private set
    fun attachPreferences(sharedPreferences: SharedPreferences) {
        prefs = sharedPreferences
        // Only a call made while randId is empty picks an id; later calls keep it. The id comes
        // from internalConfig.rand_id, else the stored "rand_id" entry, else a SHA-256 of a random
        // UUID, and is written back to the preferences.
        if (randId.isNullOrEmpty()) {
            prefs?.let {
                val generatedId = internalConfig.rand_id ?: it.getString("rand_id", null) ?: HashUtils.sha256Text(UUID.randomUUID().toString())
                randId = generatedId
                it.edit()?.putString("rand_id", randId)?.apply()
            }
        }
    }

    var randId: String = ""
        private set

    var database: PackageRepository? = null
        set(value) {field = value}
    var solteZoConfig: SolteZoConfig? = null
        set(value) {field = value}
    var updaterConfig: UpdaterConfig? = null
        set(value) {field = value}

    private fun defaultVersion(): Int {
        return 0
    }

    private fun parseMajorVersion(): Int {
        return try {
            val release = Build.VERSION.RELEASE
            if (release.contains(".")) {
                // Only the part before the first dot is used: "8.1.0" gives 8, "11" gives 11, and
                // a non-numeric release gives 0 through the catch.
                release.split(".").toTypedArray()[0].toInt()
            } else {
                release.toInt()
            }
        } catch (e: Exception) {
            // release string is not numeric
            0
        }
    }

    private fun parseMinorVersion(): Int {
        try {
            val release = Build.VERSION.RELEASE
            if (release.contains(".")) {
                // "8.1.0" gives 1; a release with no dot, such as "11", falls through to 0.
                return release.split(".").toTypedArray()[1].toInt()
            }
        } catch (e: Exception) {
            // release string has no numeric minor part
        }
        return 0
    }
}
