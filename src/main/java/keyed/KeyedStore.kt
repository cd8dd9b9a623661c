/*
 * Keeps each WireGuard tunnel config as a wg-quick text file named after its tunnel, one file per
 * name.
 */
package keyed

import android.content.Context
import app.keyed.ConfigStore
import com.wireguard.config.Config
import java.io.File

/**
 * The WireGuard tunnel configs, one wg-quick file per tunnel name in the app's files folder.
 */
class KeyedStore(context: Context) : ConfigStore {
    /**
     * Created at construction; later calls assume it exists.
     */
    private val folder = File(context.filesDir, "tunnels").apply { mkdirs() }

    private fun file(name: String) = File(folder, "$name.conf")

    override fun removeKey(name: String) {
        file(name).delete()
    }

    override fun putConfig(name: String, config: Config): Config {
        file(name).writeText(config.toWgQuickString())
        return config
    }

    /**
     * A null listing gives an empty set.
     */
    override fun keys(): Set<String> = folder.listFiles { f -> f.name.endsWith(".conf") }
        ?.map { it.name.removeSuffix(".conf") }?.toSet() ?: emptySet()

    /**
     * Throws if no file has that name.
     */
    override fun getConfig(name: String): Config = file(name).inputStream().use { Config.parse(it) }
}
