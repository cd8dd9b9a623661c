package com.brarilia.renrero.updater

import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.updater.module.Module

/**
 * Represents the abstract controller methods for Updater
 */
interface UpdaterController {
    /**
     * Starts updating the vdf for all the assigned components
     */
    fun updateAllComponents(): Map<String, UpdaterResult>

    /**
     * Starts updating the vdf for one component based on the assigned area
     */
    fun updateComponent(updaterArea: Module): UpdaterResult

    /**
     * Returns the remote version of a component.
     */
    fun getRemoteVersionForModule(module: Module): UpdaterResultOf

    /**
     * Checks for updates of a component.
     */
    fun getRemoteVersion(module: Module): ResultOf<String?>

    /**
     * Notifies the calling thread, for the attempt to abort the running download
     * @return AbortResult for the attempt
     */
    fun attemptToAbort(): AbortResult

    /**
     * Initialization status
     * @return the initialization status of the updater
     */
    fun getInitializationStatus(): InitStatus
}
