package com.brarilia.renrero.updater.module

import com.brarilia.renrero.updater.UpdaterResult

/**
 * Hooks per their docs: beforeDownload gets the module's file entries before its zips are fetched,
 * afterDownload follows, beforeUpdate and afterUpdate bracket the update, and tryRecover runs when
 * it fails.
 */
interface Module {
    /**
     * Returns the module name.
     */
    val moduleName: String

    /**
     * Returns the module name stored on the update server.
     */
    val remoteModuleName: String

    /**
     * Method invoked before downloading the module zips.
     *
     * @param fileEntries List of file entries for the corresponding module.
     * @return [UpdaterResult] of the preparation.
     */
    fun beforeDownload(fileEntries: List<FileEntry>): UpdaterResult

    /**
     * Method invoked before updating the module.
     *
     * @return [UpdaterResult] of the preparation.
     */
    fun beforeUpdate(): UpdaterResult

    /**
     * Method invoked after downloading the module zips.
     *
     * @return [UpdaterResult] of the download step.
     */
    fun afterDownload(): UpdaterResult

    /**
     * If there is an ongoing update, this method must be invoked in order to finalize the update.
     * @param updaterResult [UpdaterResult] obtained after the update has been finalized.
     */
    fun afterUpdate(updaterResult: UpdaterResult)

    /**
     * Method invoked if the module update fails.
     */
    fun tryRecover()

    /**
     * Cleanup method used for module configurations.
     */
    fun cleanup()

    /**
     * Returns the path of the module installation directory.
     */
    fun installPath(): String
}
