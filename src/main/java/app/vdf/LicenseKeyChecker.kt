/*
 * Decides whether the .key files in a directory differ from the set last recorded as causing a
 * license failure, and stores or clears that record in shared preferences. The directory is listed
 * once, at construction, so all three methods work on that snapshot. Each file is identified by
 * FileUtils.fileDigestBase64 with SHA-256, and the record is a string set under one preferences
 * key.
 */
package app.vdf

import android.content.SharedPreferences
import app.assets.FileUtils
import app.init.RenreroState
import java.io.File
import java.util.HashSet
import java.util.Locale

internal class LicenseKeyChecker(private val keyPath: String) {

    private val preferences: SharedPreferences = RenreroState.prefs!!

    private val keyFiles: Array<File>? = File(keyPath).listFiles { _, name ->
        name.lowercase(Locale.ROOT).endsWith(".key")
    }

    @Suppress("RedundantIf")
    fun hasKeyProblem(): Boolean {
        val previousKeySet = preferences.getStringSet(PREFS_PROBLEM_KEYS, HashSet())

        return if (keyFiles.isNullOrEmpty()) {
            false // The key file is missing
        } else if (previousKeySet.isNullOrEmpty() || previousKeySet.size != keyFiles.size) {
            true // There is a new keyfile present on disk
        } else {
            for (it in keyFiles) {
                if (it.isFile) {
                    if (!previousKeySet.contains(FileUtils.fileDigestBase64(it, "SHA-256"))) {
                        return true  // The keyfile didn't cause the last error
                    }
                }
            }
            false  // The last error is caused by the keyfiles, do not do the update
        }
    }

    fun clearProblemKeys() {
        preferences.edit().remove(PREFS_PROBLEM_KEYS).apply()
    }

    fun saveProblemKeys() {
        val keyFileSet = HashSet<String>()
        if (!keyFiles.isNullOrEmpty()) {
            for (keyFile in keyFiles) {
                if (keyFile.isFile) {
                    keyFileSet.add(FileUtils.fileDigestBase64(keyFile, "SHA-256"))
                }
            }
            preferences.edit().putStringSet(PREFS_PROBLEM_KEYS, keyFileSet).apply()
        }
    }

    companion object {
        private const val PREFS_PROBLEM_KEYS = "problem_with_keys"
    }
}
