package app.config

import kotlin.time.Duration.Companion.days

/**
 * 24 × 60 × 60 × 1000 = 86,400,000.
 */
val oneDay: Long = 1.days.inWholeMilliseconds

/**
 * Exact, case-sensitive match.
 */
fun isProduction(flavor: String): Boolean = buildFlavor == flavor

/** The flavour of this build: the store build, the name VeepnApplication hands the scanner module. */
const val FLAVOR = "production"

/**
 * The flavour that this run is: the store build's; a test chooses "productionWithDebugPanel" (the
 * build with the debug panel) before the Application starts and its modules are made.
 */
var buildFlavor: String = FLAVOR

fun isFlavor(flavor: String): Boolean = buildFlavor == flavor
