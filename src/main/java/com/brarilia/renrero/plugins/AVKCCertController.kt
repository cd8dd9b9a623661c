package com.brarilia.renrero.plugins

import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.updater.module.Module
import app.init.RenreroState

/**
 * Provides control over the avkccert plugin
 */
@Plugin
interface AVKCCertController {
    /**
     *  Returns the status of the native library initialization.
     *
     *  Possible values found in InitStatus class.
     */
    val initializationStatus: InitStatus

    /**
     * Gets the version of the AVKCCert native library
     *
     * @return a non null String representing the version of the AVKCCert native library.
     */
    val avkccertVersion: String
        get() = RenreroState.lastMessage

    /**
     * @return an instance of the UpdateModule update module specific for this plugin
     */
    val updateModule: Module

    /**
     * Exposes a method to interact with the plugin
     *
     * @return an instance of the AVKCCert class
     */
    val aVKCCert: AVKCCert
}
