package com.brarilia.renrero.updater.module.version

/**
 * A factory class, used to get a certain version implementation of [Version].
 */
object VersionFactory {
    /**
     * Shared single instances; compare against them with equals, since parse builds new objects.
     */
    private val ZERO: Version = FourPartVersion(0, 0, 0, 0)
    /**
     * All parts are -1, so this sorts below ZERO and below any version parsed from non-negative
     * numbers.
     */
    private val INVALID: Version = FourPartVersion(-1, -1, -1, -1)

    /**
     * Returns the version used for strings that cannot be parsed.
     * @return - [Version] -1.-1.-1.-1.
     */
    fun getInvalid() = INVALID

    /**
     * Returns the zero version.
     * @return - [Version] 0.0.0.0.
     */
    fun getZero() = ZERO

    /**
     * Parse version and return [Version]
     *
     * @param {versionString} String in format: 0000.0000.0000.0000
     * @result - [Version] type corresponding to a major - minor - patch - build,
     * or the invalid version if the string cannot be parsed.
     */
    fun parse(versionString: String) = FourPartVersion.parse(versionString)
}
