package com.brarilia.renrero.updater.module.version

/**
 * Interface defining a generic module version which can be compared to other versions,
 * uses a major.minor.patch.build format
 */
interface Version : Comparable<Version> {

    /**
     * The major version of the module
     * @return - Integer value.
     */
    val major: Int

    /**
     * The minor version of the module
     * @return - Integer value.
     */
    val minor: Int

    /**
     * The patch version of the module
     * @return - Integer value.
     */
    val patch: Int

    /**
     * The build number of the module
     * @return - Integer value.
     */
    val build: Int
}
