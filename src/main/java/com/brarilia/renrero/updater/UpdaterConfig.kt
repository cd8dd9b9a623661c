package com.brarilia.renrero.updater

import android.content.Context
import com.brarilia.renrero.internal.log.NLOKLog

/**
 * Config class for the Updater
 * @property downloadPath The path where to download files from server
 * @property updateServers The url address of the server where to search for updates
 * @property randomizeUpdateServerList Used to randomize the order of update servers list when connecting to servers.
 *                                     This could help balance the load between multiple servers
 * @property connectTimeout The connection timeout for the WebServerInterface.
 * When the update server is down or cannot be reached, this is the timeout after an error is returned
 * @property readTimeout The read timeout for the WebServerInterface.
 * @property proxyHost The proxy host server address the update server will use
 * @property proxyPort The proxy port number the update server will use
 */
class UpdaterConfig private constructor(
    val downloadPath: String,
    val updateServers: List<UpdateServer>,
    val randomizeUpdateServerList: Boolean,
    val connectTimeout: Long,
    val readTimeout: Long,
    val proxyHost: String?,
    val proxyPort: Int
) {

    /**
     * Config class for the Updater. You should use this class in order to provide:
     * <ul>
     * <li>the [downloadPath] where to download files from server</li>
     * <li>the [updateServers] url address of the server where to search for updates</li>
     * <li>the flag whether to [randomizeUpdateServerList], used to randomize the order of update servers
     * list when connecting to servers. This could help balance the load between multiple servers</li>
     * <li>the [connectTimeout] connection timeout for the WebServerInterface.
     * When the update server is down or cannot be reached,
     * it's the timeout after an error is returned</li>
     * <li>the [readTimeout] read timeout for the WebServerInterface.</li>
     * <li>[UpdateServer] url address of the server where to search for updates</li>
     * <li>the [proxyHost], the proxy host server address the update server will use</li>
     * <li>the [proxyPort], the proxy port number the update server will use</li>
     * </ul>
     *
     * **Note**: The timeout boundaries are: 0s to 2147483s
     *
     * @param ctx The context of the calling application.
     */
    class Builder(ctx: Context) : com.brarilia.renrero.Builder {
        /**
         * INSTALL_DIR fills to <dataDir>/bin/antivirus/, e.g. dataDir /data/data/app gives
         * /data/data/app/bin/antivirus/.
         */
        private var downloadPath =
            String.format(INSTALL_DIR, ctx.applicationInfo.dataDir, LIBRARY_ANTIVIRUS_NAME)
        /**
         * Refers to the companion's shared list, so every builder left at the default uses the
         * same UpdateServer instances.
         */
        private var updateServers = DEFAULT_SERVER_ADDRESS
        private var randomizeUpdateServerList = true
        /**
         * Both timeouts are in seconds and start inside the accepted 0..2147483 range.
         */
        private var connectTimeout = 60L
        private var readTimeout = 300L
        private var proxyHost: String? = null
        /**
         * Stays 0, with host null, until setProxy is called.
         */
        private var proxyPort: Int = 0

        /**
         * Sets the path where to save downloaded files from server
         *
         * @param path Is the directory path in which applications can place its own files.
         */
        fun setDownloadPath(path: String): Builder {
            this.downloadPath = path
            return this
        }

        /**
         * @param servers An array of the server addresses which will be used to search for updates
         */
        fun setUpdateServers(vararg servers: UpdateServer): Builder {
            // Replaces the whole list; calling with no arguments leaves it empty, which is not
            // checked here.
            this.updateServers = listOf(*servers)
            return this
        }

        /**
         * Used to randomize the order of update servers
         * list when connecting to servers. This could help balance the load between multiple servers
         *
         * @param enabled default true
         */
        fun setRandomizeUpdateServerList(enabled: Boolean): Builder {
            this.randomizeUpdateServerList = enabled
            return this
        }

        /**
         * Sets the proxy property for the update server. The proxy will be used for communication with the update server.
         *
         * @param host The proxy host server address the update server will use
         *
         * @param port The proxy port number the update server will use
         */
        fun setProxy(host: String, port: Int): Builder {
            // Host and port are stored as given, without validation.
            this.proxyHost = host
            this.proxyPort = port
            return this
        }

        /**
         * Sets the connection timeout for the WebServerInterface
         * When the update server is down or cannot be reached, this is the timeout after an error is returned
         *
         * @param timeout the connect timeout in seconds
         *
         * Values outside [0..(Integer.MAX_VALUE / 1000)] -> [0..2147483] seconds are logged and ignored.
         */
        fun setConnectTimeout(timeout: Long): Builder {
            // Integer.MAX_VALUE / 1000 = 2147483, and 2147483 * 1000 = 2147483000 still fits in an
            // Int. Out-of-range values keep the previous timeout, and the builder is still
            // returned so chaining continues.
            if (timeout > Integer.MAX_VALUE / 1000 || timeout < 0) {
                NLOKLog.e(
                    "MavUpdater",
                    "Connection timeout '$timeout' is outside boundaries [0..(Integer.MAX_VALUE / 1000)]"
                )
                return this
            }
            this.connectTimeout = timeout
            return this
        }

        /**
         * Sets the read timeout for the WebServerInterface
         *
         * @param timeout the read timeout in seconds
         *
         * Values outside [0..(Integer.MAX_VALUE / 1000)] -> [0..2147483] seconds are logged and ignored.
         */
        fun setReadTimeout(timeout: Long): Builder {
            // Same bounds and behaviour as setConnectTimeout.
            if (timeout > Integer.MAX_VALUE / 1000 || timeout < 0) {
                NLOKLog.e(
                    "MavUpdater",
                    "Read timeout '$timeout' is outside boundaries [0..(Integer.MAX_VALUE / 1000)]"
                )
                return this
            }
            this.readTimeout = timeout
            return this
        }

        /**
         * Declared as Any, so callers cast the result to UpdaterConfig.
         */
        override fun build(): Any {
            return UpdaterConfig(
                downloadPath,
                updateServers,
                randomizeUpdateServerList,
                connectTimeout,
                readTimeout,
                proxyHost,
                proxyPort
            )

        }
    }

    /**
     *  Defines a structure for custom defined update servers
     *  @property address Server address
     *  @property sslPins The valid public keys for SSL pinning
     */
    class UpdateServer {
        /**
         * sslPins starts empty; only the two-argument constructor adds pins.
         */
        val address: String
        val sslPins = ArrayList<String>()

        /**
         * The server address that will be used by the updater to search for new updates
         */
        constructor(address: String) {
            this.address = address
        }

        /**
         * The server address that will be used by the updater to search for new updates
         * @param pins Valid public keys for SSL Pinning
         */
        constructor(address: String, pins: List<String>) {
            this.address = address
            // A pin is kept only if it is exactly 51 characters and starts with sha256/: 7 prefix
            // characters plus 44 for a base64 SHA-256 digest. Bad pins are logged and skipped, so
            // sslPins may end up empty.
            pins.forEach { pin ->
                if (pin.length != 51) {
                    NLOKLog.e(
                        "MavUpdater",
                        "Pin $pin with length ${pin.length} less than 51 will not be used"
                    )
                    // Skips only this pin; the loop goes on with the next one.
                    return@forEach
                }

                if (!pin.startsWith("sha256/")) {
                    with(NLOKLog) {
                        e(
                            "MavUpdater",
                            "Each pin should follow this format: sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="
                        )
                        e("MavUpdater", "$pin will not be used")
                    }
                    return@forEach
                }

                // Duplicate pins are not removed.
                this.sslPins.add(pin)
            }
        }
    }

    companion object {
        const val LIBRARY_ANTIVIRUS_NAME = "antivirus"
        /**
         * The first %s is the app data directory, the second the library name.
         */
        const val INSTALL_DIR = "%s/bin/%s/"
        /**
         * Created once with the companion; DEFAULT_SERVER_ADDRESS returns this same list each
         * time.
         */
        private val defaultServers = listOf(UpdateServer("https://oem.update-server.example/update/"))

        /**
         * The default server address for the Updater
         */
        val DEFAULT_SERVER_ADDRESS get() = defaultServers
    }
}
