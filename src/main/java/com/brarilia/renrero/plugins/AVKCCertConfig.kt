package com.brarilia.renrero.plugins

import android.content.Context

/**
 * Configuration options for the Avkccert plugin.
 */
class AVKCCertConfig private constructor(val whitelistPath: String) {

    companion object {
        const val LIBRARY_ANTIVIRUS_NAME = "antivirus"
        /**
         * The first placeholder is the base directory and the second is the library name. The
         * trailing slash marks a directory.
         */
        const val INSTALL_DIR = "%s/bin/%s/"
    }

    class Builder(ctx: Context) : com.brarilia.renrero.Builder {

        /**
         * The default resolves to "<dataDir>/bin/antivirus/" for the app.
         */
        private var whitelistPath: String = String.format(INSTALL_DIR, ctx.applicationInfo.dataDir, LIBRARY_ANTIVIRUS_NAME)

        override fun build(): Any {
            return AVKCCertConfig(
                whitelistPath
            )
        }

        /**
         * Sets the whitelist dir path
         * (e.g. in case you'd like to load your own whitelist)
         *
         * @param path the whitelist dir path
         * @return Builder instance
         */
        fun setWhitelistDirPath(path: String): Builder {
            // The path is stored as given, with no check that the directory exists.
            this.whitelistPath = path
            return this
        }
    }
}
