package com.brarilia.renrero.solteZo

import com.brarilia.renrero.InitStatus

/**
 * Provides control over the protection cloud look-up
 */
interface SolteZoController {
    /**
     *  Returns the status of the cloud look-up's initialization.
     *
     *  Possible values found in InitStatus class.
     */
    fun getInitializationStatus(): InitStatus

    /**
     * Exposes the protection cloud's API
     *
     * @return the [SolteZo] instance set up with the configuration, or null when none was given
     */
    val solteZo: SolteZo?
}
