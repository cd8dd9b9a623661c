/*
 * Holds the settings handed to the local scanner engine, with every option stored as text: numbers
 * as decimal strings and detection switches as "1" or "0". Instances come only from the nested
 * Builder. The Builder takes its default paths from the app's Context, lets setters override
 * defaults, and logs and ignores out-of-range values. build then converts the current state into a
 * new config. isFpcEnabled is the only property that can still change after building.
 */
package com.brarilia.renrero.localScanner

import android.content.Context
import com.brarilia.renrero.internal.log.NLOKLog
import java.io.File

/**
 * The constructor is private, so Builder.build is the only way to get an instance.
 */
class LocalScannerConfig private constructor(

    val productCode: String,

    val libPath: String,

    val enginePath: String,

    val engineDataPath: String,

    val vdfPath: String,

    val keyPath: String,

    val tempPath: String,

    val scanMode: String,

    val archiveMaxRecursion: String,

    val archiveMaxRatio: String,

    val archiveMaxSize: String,

    val archiveMaxCount: String,

    val detectSpr: String,

    val detectAppl: String,

    val detectPfs: String,

    val detectAdware: String,

    val detectAdspy: String,

    val detectPua: String,

    var isFpcEnabled: Boolean
) {

    /**
     * build is declared to return Any by the shared Builder interface, so callers have to cast the
     * result to LocalScannerConfig.
     */
    class Builder(ctx: Context) : com.brarilia.renrero.Builder {

        private var scanMode = "SMART"
        private var archiveMaxRecursion: Long = 5
        private var archiveMaxRatio: Long = 250
        /**
         * 1024 * 1024 * 1024 = 1,073,741,824, which still fits in Int before it is widened to
         * Long, so the default does not overflow.
         */
        private var archiveMaxSize: Long = 1024 * 1024 * 1024
        private var archiveMaxCount: Long = 0
        private var detectSpr = false
        private var detectAppl = false
        private var detectPfs = false
        private var detectAdware = false
        private var detectAdspy = true
        private var productCode = ""
        private var detectPua = true
        private var fpcEnabled = false

        /**
         * The match is exact and case-sensitive, so "smart" is rejected and the previous mode is
         * kept.
         */
        private val validScanModes = listOf("SMART", "ALL")

        private val libPath: String

        private val tempPath: String

        private var engineDataPath: String

        private var vdfPath: String

        private var keyPath: String

        private val enginePath: String

        /**
         * Turns a switch into the text flag the config stores, for example true to "1" and false
         * to "0".
         */
        private fun toFlag(detect: Boolean): String {
            return if (detect) "1" else "0"
        }

        /**
         * Each call reads the builder's current fields, so the builder can be changed and built
         * again without affecting configs already returned.
         */
        override fun build(): Any {
            return LocalScannerConfig(
                productCode = productCode,
                libPath = libPath,
                enginePath = enginePath,
                engineDataPath = engineDataPath,
                vdfPath = vdfPath,
                keyPath = keyPath,
                tempPath = tempPath,
                scanMode = scanMode,
                archiveMaxRecursion = archiveMaxRecursion.toString(),
                archiveMaxRatio = archiveMaxRatio.toString(),
                archiveMaxSize = archiveMaxSize.toString(),
                archiveMaxCount = archiveMaxCount.toString(),
                detectSpr = toFlag(detectSpr),
                detectAppl = toFlag(detectAppl),
                detectPfs = toFlag(detectPfs),
                detectAdware = toFlag(detectAdware),
                detectAdspy = toFlag(detectAdspy),
                detectPua = toFlag(detectPua),
                isFpcEnabled = fpcEnabled
            )
        }

        fun setProductCode(productCode: String): Builder {
            this.productCode = productCode
            return this
        }

        fun setScanMode(scanMode: String): Builder {
            // A rejected mode leaves scanMode unchanged, and the builder is still returned so the
            // chain goes on.
            if (validScanModes.contains(scanMode)) {
                this.scanMode = scanMode
            } else
                NLOKLog.e(TAG, "Scan mode '$scanMode' is not in '$validScanModes'")
            return this
        }

        fun setArchiveMaxRecursion(archiveMaxRecursion: Long): Builder {
            // Accepts 0 through 1000, so 1000 is kept and 1001 is logged and ignored.
            if (0L <= archiveMaxRecursion && archiveMaxRecursion < 1001L)
                this.archiveMaxRecursion = archiveMaxRecursion
            else
                NLOKLog.e(
                    TAG,
                    "Archive Max Recursion '$archiveMaxRecursion' is outside boundaries [0..1000]"
                )
            return this
        }

        fun setArchiveMaxRatio(archiveMaxRatio: Long): Builder {
            // The upper bound equals Int.MAX_VALUE, so a ratio that needs a Long beyond 32 bits is
            // refused.
            if (0L <= archiveMaxRatio && archiveMaxRatio <= 2147483647L)
                this.archiveMaxRatio = archiveMaxRatio
            else
                NLOKLog.e(
                    TAG,
                    "Archive Max Ratio '$archiveMaxRatio' is outside boundaries [0..2147483647]"
                )
            return this
        }

        fun setArchiveMaxSize(archiveMaxSize: Long): Builder {
            // No Long can exceed Long.MAX_VALUE, so only negative sizes end up in the error
            // branch.
            if (0L <= archiveMaxSize && archiveMaxSize <= Long.MAX_VALUE)
                this.archiveMaxSize = archiveMaxSize
            else
                NLOKLog.e(
                    TAG,
                    "Archive Max Size '$archiveMaxSize' is outside boundaries [0..9223372036854775807]"
                )
            return this
        }

        fun setArchiveMaxCount(archiveMaxCount: Long): Builder {
            // As with the size, only negative counts are refused here.
            if (0L <= archiveMaxCount && archiveMaxCount <= Long.MAX_VALUE)
                this.archiveMaxCount = archiveMaxCount
            else
                NLOKLog.e(
                    TAG,
                    "Archive Max Count '$archiveMaxCount' is outside boundaries [0..9223372036854775807]"
                )
            return this
        }

        fun setDetectSpr(detectSpr: Boolean): Builder {
            this.detectSpr = detectSpr
            return this
        }

        fun setDetectAppl(detectAppl: Boolean): Builder {
            this.detectAppl = detectAppl
            return this
        }

        fun setDetectPfs(detectPfs: Boolean): Builder {
            this.detectPfs = detectPfs
            return this
        }

        fun setDetectAdware(detectAdware: Boolean): Builder {
            this.detectAdware = detectAdware
            return this
        }

        fun setDetectAdspy(detectAdspy: Boolean): Builder {
            this.detectAdspy = detectAdspy
            return this
        }

        fun setDetectPua(detectPua: Boolean): Builder {
            this.detectPua = detectPua
            return this
        }

        /**
         * Adds a trailing slash when it is missing, so "x/data" and "x/data/" both become
         * "x/data/", and an empty string becomes "/".
         */
        fun setEngineDataPath(engineDataPath: String): Builder {
            this.engineDataPath = engineDataPath
            if (!engineDataPath.endsWith("/"))
                this.engineDataPath += "/"
            return this
        }

        /**
         * Same normalization as setEngineDataPath, checked on the stored field, which gives the
         * same result.
         */
        fun setVdfPath(vdfPath: String): Builder {
            this.vdfPath = vdfPath
            if (!this.vdfPath.endsWith("/"))
                this.vdfPath += "/"
            return this
        }

        fun setKeyPath(keyPath: String): Builder {
            this.keyPath = keyPath
            if (!this.keyPath.endsWith("/"))
                this.keyPath += "/"
            return this
        }

        fun setFpcEnabled(fpcEnabled: Boolean): Builder {
            this.fpcEnabled = fpcEnabled
            return this
        }

        /**
         * This block sits after every property declaration, so it runs once all property
         * initializers above have run, and it assigns the paths that have none. For a dataDir D it
         * gives tempPath D/temp/ and D/bin/antivirus/ for the engine data, vdf and key paths.
         */
        init {
            libPath = ctx.applicationInfo.nativeLibraryDir + File.separator
            tempPath = TEMP_DIR.format(ctx.applicationInfo.dataDir)
            engineDataPath = INSTALL_DIR.format(ctx.applicationInfo.dataDir, LIBRARY_ANTIVIRUS_NAME)
            vdfPath = INSTALL_DIR.format(ctx.applicationInfo.dataDir, LIBRARY_ANTIVIRUS_NAME)
            keyPath = INSTALL_DIR.format(ctx.applicationInfo.dataDir, LIBRARY_ANTIVIRUS_NAME)

            // The engine path always equals the native library directory and has no setter.
            enginePath = libPath
        }

        companion object {
            private const val TAG = "MavLocalScanner"
        }
    }

    companion object {

        /**
         * Format with the app data directory and then a library name, for example D and
         * "antivirus" give D/bin/antivirus/.
         */
        const val INSTALL_DIR = "%s/bin/%s/"
        const val LIBRARY_ANTIVIRUS_NAME = "antivirus"
        const val TEMP_DIR = "%s/temp/"
    }
}
