/*
 * Loads a bundled Android asset as one string and closes the stream once it has been read.
 */
package asset.reader

import android.content.Context

class AssetFileReader(
    private val context: Context
) : AssetReader {
    override fun readAsset(fileName: String): String {
        return context.assets.open(fileName).bufferedReader().use { it.readText() }
    }

    companion object
}
