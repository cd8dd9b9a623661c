package app.config

import kotlin.time.Duration.Companion.days

/**
 * 24 × 60 × 60 × 1000 = 86,400,000.
 */
val oneDay: Long = 1.days.inWholeMilliseconds

/**
 * Exact, case-sensitive match.
 */
fun isProduction(flavor: String): Boolean = "production" == flavor

/** The flavour of this build: the store build, the name VeepnApplication hands the scanner module. */
const val FLAVOR = "production"

fun isFlavor(flavor: String): Boolean = FLAVOR == flavor
