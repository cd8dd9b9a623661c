package app.nps

/**
 * A prompt that comes back at most every few days (the battery-optimisation dialog, the antivirus
 * scan offer): when it was last shown, how often it was closed, and whether it was dismissed for good.
 */
data class ScanPromptState(val timestamp: Long, val count: Int, val isDismissed: Boolean)
