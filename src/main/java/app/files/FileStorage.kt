package app.files

import android.content.Intent
import java.io.File

/**
 * Files that the debug panel's loggers and the performance monitor write: each write names a
 * folder and a file and returns the file's path, which the other calls take.
 */
interface FileStorage {

    /** Writes [content] to [fileName] in [folderName], after what it holds when [append]; returns the path. */
    suspend fun writeFile(folderName: String, fileName: String, append: Boolean, content: String): String

    /** The file's text, or "" when there is none yet. */
    fun readFile(path: String): String

    fun getFile(path: String): File

    fun deleteFile(path: String)

    /** The system screen that grants the app all-files access, where the files can be taken from. */
    fun manageStorageIntent(): Intent
}
