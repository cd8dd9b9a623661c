package app.update.model

import com.brarilia.renrero.updater.module.FileEntry

/** An update module's info file as ModuleInfoParser reads it: its name, definitions' version and files. */
class ModuleInfo {
    var moduleName: String? = null
    var vdfVersion: String = ""
    var files: List<FileEntry> = emptyList()
}
