package app.foreground

/** What the app tells the server about its build. */
interface AppUtils {
    fun appVersion(): Int
}
