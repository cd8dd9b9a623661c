package com.brarilia.renrero.localScanner

import com.brarilia.renrero.InitStatus
import com.brarilia.renrero.updater.module.Module
import java.util.Date
import engine.MavapiLib

/**
 * Implementers handle instances and unloading. Version and date getters have default bodies.
 */
interface LocalScannerController {

    fun createInstance(): LocalScanner

    fun removeInstance(localScanner: LocalScanner)

    fun clearInstances()

    fun unloadLibrary(): Boolean

    fun stopAll()

    /**
     * Each access calls into MavapiLib again, and nothing is cached here.
     */
    val engineVersion: String
        get() = MavapiLib.getEngineVersion()

    val vdfVersion: String
        get() = MavapiLib.getVdfVersion()

    val vdfSignatureDate: String
        get() = MavapiLib.getVdfSignatureDate()

    val keyExpirationDate: Date
        get() = MavapiLib.getKeyExpirationDate()

    val updateModule: Module

    val instancesCount: Int

    val initializationStatus: InitStatus
}
