package com.brarilia.renrero.updater.module.version

import com.brarilia.renrero.updater.module.FileEntry

/**
 * Class holding the information about a certain module.
 *
 * @params {name} String - representing the name of module
 * @params {files} List<[FileEntry]>: - The list of [FileEntry]s bonded with the given module.
 * @params {version} String: - Version of the module.
 */
class ModuleEntry(
    var name: String = "",
    var version: String = "",
    var files: List<FileEntry> = emptyList()
) {

    /**
     * Two entries are equal only when name, version and files all match, and the files must also
     * be in the same order, since List equality is order-sensitive.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ModuleEntry) return false

        if (name != other.name) return false
        if (version != other.version) return false
        if (files != other.files) return false

        return true
    }

    /**
     * Uses the same three fields as equals, so equal entries always hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + files.hashCode()
        return result
    }

    /**
     * The version is left out of this text, so two entries that differ only in version print the
     * same.
     */
    override fun toString(): String = "ModuleEntry(name='$name', files=$files)"
}
