/*
 * Stores files under the app's own folders. `writeFile` runs on the IO dispatcher and returns an
 * absolute path. The other calls run on the caller's thread and take such a path back.
 */
package app.files

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Keeps the files in the app's external files folder, or its internal one when there is none. */
class FileStorageImpl(private val context: Context) : FileStorage {

    override suspend fun writeFile(folderName: String, fileName: String, append: Boolean, content: String): String =
        withContext(Dispatchers.IO) {
            // `getExternalFilesDir(null)` returns null when shared storage is unavailable;
            // internal storage is used then.
            val root = context.getExternalFilesDir(null) ?: context.filesDir
            // `mkdirs()` creates any missing folders and its result is ignored. If the folder
            // can't be made, the write below throws.
            val file = File(File(root, folderName).apply { mkdirs() }, fileName)
            if (append) file.appendText(content) else file.writeText(content)
            file.absolutePath
        }

    /**
     * A missing path or a directory gives "" instead of an exception.
     */
    override fun readFile(path: String): String = getFile(path).takeIf { it.isFile }?.readText().orEmpty()

    override fun getFile(path: String): File = File(path)

    override fun deleteFile(path: String) {
        // An empty path is skipped. A failed delete stays silent, because `File.delete`'s boolean
        // is dropped.
        if (path.isNotEmpty()) File(path).delete()
    }

    /**
     * The "package:" URI points the settings screen at this app. `NEW_TASK` lets a non-activity
     * context start it.
     */
    override fun manageStorageIntent(): Intent =
        Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
