package asset.reader

/** Reads a file that ships in the app's assets as text. */
interface AssetReader {
    fun readAsset(fileName: String): String
}
