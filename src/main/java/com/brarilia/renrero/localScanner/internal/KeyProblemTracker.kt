/*
 * Stores the SHA-256 digests of one directory's .key files in shared preferences. It then compares
 * the current files against that stored set: hasProblemWithKeys returns true when they differ, and
 * false when they match or no key files exist.
 */
package com.brarilia.renrero.localScanner.internal

import com.brarilia.renrero.internal.RenreroState
import com.brarilia.renrero.internal.util.FileUtils
import java.io.File
import java.util.Locale

internal class KeyProblemTracker(path: String) {

    /**
     * RenreroState.prefs must be set before construction, or this throws.
     */
    private val prefs = RenreroState.prefs!!
    /**
     * The directory is listed once, at construction, with a case-insensitive suffix match. The
     * result is null if path cannot be listed.
     */
    private val files: Array<out File>? = File(path).listFiles { _, name ->
        name.toLowerCase(Locale.ROOT).endsWith(".key")
    }

    fun hasProblemWithKeys(): Boolean {
        val problemKeys = prefs.getStringSet(PREF_PROBLEM_KEYS, HashSet())
        files?.run {
            if (isNotEmpty()) {
                // The count includes .key directories but only regular files are hashed. For
                // example, 2 stored digests and 3 entries gives true without hashing.
                if (problemKeys.isNullOrEmpty() || problemKeys.size != size) {
                    return true
                }
                filter { f -> f.isFile }
                        .forEach { f ->
                            if (!problemKeys.contains(FileUtils.computeDigestBase64(f, "SHA-256"))) {
                                return true
                            }
                        }
                return false
            }
        }
        return false
    }

    fun recordProblemKeys() {
        val problemKeys = HashSet<String>()
        files?.run {
            if (isNotEmpty()) {
                filter { f -> f.isFile }
                        .forEach { f ->
                            problemKeys.add(FileUtils.computeDigestBase64(f, "SHA-256"))
                        }
                // A save happens only with at least one .key entry; otherwise the earlier record
                // stays.
                prefs.edit().putStringSet(PREF_PROBLEM_KEYS, problemKeys).apply()
            }
        }
    }

    fun clearProblemKeys() {
        prefs.edit().remove(PREF_PROBLEM_KEYS).apply()
    }

    companion object {

        private const val PREF_PROBLEM_KEYS = "problem_with_keys"
    }
}
