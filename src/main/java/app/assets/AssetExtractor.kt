/*
 * Copies a tree of bundled assets into one flat destination directory and returns the files it
 * wrote. extract checks that the asset root lists entries, then compares the version stored in
 * preferences with RenreroState.sdkVersion. If they match, only ".key" files are copied again. It
 * then runs extractTree and stores the current version. extractTree walks the tree depth-first
 * with an explicit stack, and copies each entry whose listing is empty as a file.
 */
package app.assets

import android.content.SharedPreferences
import android.content.res.AssetManager
import android.os.Build
import app.init.RenreroState
import com.brarilia.renrero.internal.log.NLOKLog
import java.io.File
import java.io.IOException
import java.util.LinkedList
import java.util.Stack

internal object AssetExtractor {

    private const val TAG = "MavAssets"

    /**
     * The stack starts with the root path already pushed, so the walk loop can begin popping at
     * once.
     */
    private class PathStack(path: String) : Stack<String>() {
        init {
            push(path)
        }
    }

    private fun extractTree(
        manager: AssetManager,
        assetsDirPath: String,
        destinationDirPath: String,
        keyFilesOnly : Boolean
    ): List<File> {
        val extractedFiles: MutableList<File> = LinkedList()

        FileUtils.ensureDirectory(destinationDirPath)

        val pathStack = PathStack(assetsDirPath)
        while (!pathStack.empty()) {
            val itemPath = pathStack.pop()
            val subItems = manager.list(itemPath)

            // A null listing means the path could not be listed, so it is logged and skipped
            // without failing the walk.
            if (subItems == null) {
                NLOKLog.e(
                    TAG,
                    "Error while trying to extract asset '$itemPath'. Target might not exist"
                )
            } else if (subItems.isEmpty()) {
                // When the stored version is current, only ".key" files are extracted again
                if( keyFilesOnly && !itemPath.lowercase().endsWith(".key")) {
                    continue
                }

                // Files land flat under their base name, so two assets with the same name
                // overwrite one another and both appear in the result.
                val out = File(destinationDirPath, File(itemPath).name)
                NLOKLog.d(TAG, "Extract $itemPath" + out.absolutePath)
                FileUtils.copyAsset(manager, itemPath, out)
                extractedFiles.add(out)
            } else {
                // Descend only into the root directory and directories for the device's ABI
                if (itemPath == assetsDirPath || itemPath.endsWith(Build.CPU_ABI)) {
                    for (subItem in subItems) {
                        pathStack.push(itemPath + File.separator + subItem)
                    }
                }
            }
        }

        return extractedFiles
    }

    fun extract(
        assets: AssetManager,
        assetsDirPath: String,
        destinationDirPath: String,
        pref: SharedPreferences
    ): List<File> {
        val prefVal = pref.getString("key_preferences_version", "")
        val fileslist = assets.list(assetsDirPath)
        val hasAssets = fileslist?.isNotEmpty() == true

        if (!hasAssets)
            throw IOException(assetsDirPath + "' data found in assets folder")
        val keyFilesOnly = RenreroState.sdkVersion == prefVal
        val extractedFiles = LinkedList(
            extractTree(
                assets, assetsDirPath, destinationDirPath, keyFilesOnly
            )
        )

        NLOKLog.d(TAG, "Finish extracting native component to $destinationDirPath")
        // The version is written only after the walk returns, so a copy that throws leaves the
        // stored version unchanged; apply() persists asynchronously.
        pref.edit().putString("key_preferences_version", RenreroState.sdkVersion).apply()
        return extractedFiles
    }
}
