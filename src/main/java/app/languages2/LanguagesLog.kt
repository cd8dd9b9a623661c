package app.languages2

/** The log tag of the TV's list rows. */
object LanguagesLog {
    fun tag(): String = "Languages"
}
