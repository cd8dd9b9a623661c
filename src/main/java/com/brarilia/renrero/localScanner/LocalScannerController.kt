/*
 * Manages scanner instances and the loaded engine library for callers. The version and date
 * properties have default getters that read shared RenreroState values on each access, so all
 * implementers report the same values unless they override them.
 */
package com.brarilia.renrero.localScanner

import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.updater.module.Module
import java.util.Date
import app.init.RenreroState

interface LocalScannerController {

    fun createInstance(): LocalScanner

    fun removeInstance(localScanner: LocalScanner)

    fun clearInstances()

    fun unloadLibrary(): Boolean

    fun stopAll()

    /**
     * Each access reads what the engine reported when the last scanner instance was made.
     */
    val engineVersion: String
        get() = RenreroState.engineVersion

    val vdfVersion: String
        get() = RenreroState.vdfVersion

    val vdfSignatureDate: String
        get() = RenreroState.vdfDate

    val keyExpirationDate: Date
        get() = RenreroState.keyExpirationDate

    val updateModule: Module

    val instancesCount: Int

    val initializationStatus: InitStatus
}
