package app.shortcut

/** Keeps the launcher's connect shortcut in step with the account, from the app's start. */
interface ShortcutInitializer {
    fun initialize()
}
