package app.location2

/** The values that a location takes when the server's default settings apply it. */
object LocationDefaults {
    /** The time stamped on the location: now, in milliseconds. */
    fun now(): Long = System.currentTimeMillis()
}
