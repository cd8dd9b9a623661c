/*
 * Represents a version made of four integers, orders versions field by field from major down to
 * build, and parses dotted strings into that form. Any string that is null, empty, has more than
 * four parts or holds a non-integer part becomes the shared invalid version from VersionFactory,
 * -1.-1.-1.-1.
 */
package com.brarilia.renrero.updater.module.version

import java.util.Objects

/**
 * [Version] implementation using a major.minor.patch.build format
 */
class FourPartVersion(
    override val major: Int,
    override val minor: Int,
    override val patch: Int,
    override val build: Int
) : Version {

    /**
     * Equality holds against any Version implementation whose four numbers match, not only another
     * FourPartVersion.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false

        return major == other.major
                && minor == other.minor
                && patch == other.patch
                && build == other.build
    }

    override fun hashCode(): Int = Objects.hash(major, minor, patch, build)
    override fun toString(): String = "$major.$minor.$patch.$build"

    override operator fun compareTo(other: Version): Int {
        val (myValue, otherValue) = if (major == other.major) {
            if (minor == other.minor) {
                if (patch == other.patch) {
                    build to other.build
                } else {
                    patch to other.patch
                }
            } else {
                minor to other.minor
            }
        } else {
            major to other.major
        }

        return myValue - otherValue
    }

    companion object {
        /**
         * Parses a string into a [Version]
         *
         * @param {versionString} String in format: 0000.0000.0000.0000
         * @result - [Version] type corresponding to a major - minor - patch - build,
         * or the invalid version if the string cannot be parsed.
         */
        fun parse(versionString: String?): Version {
            // Null and empty input skip splitting and return the invalid version.
            if (versionString.isNullOrEmpty()) return VersionFactory.getInvalid()

            val components = versionString.split("\\.".toRegex()).toTypedArray()
            if ((components.size <= 4) && components.isNotEmpty()) {
                try {
                    val major = components[0].toInt()
                    val minor = if (components.size > 1) components[1].toInt() else 0
                    val patch = if (components.size > 2) components[2].toInt() else 0
                    val build = if (components.size > 3) components[3].toInt() else 0
                    return FourPartVersion(major, minor, patch, build)
                } catch (ignored: NumberFormatException) {
                }
            }

            return VersionFactory.getInvalid()
        }

    }
}
