package app.update.net

import com.brarilia.renrero.updater.module.Module

/** What the SDK's state holds for each controller that has definitions to update: its update module. */
internal interface ModuleCallback {
    val updateModule: Module
}
