package app.foreground

/** What the app tells the server about its build. */
interface AppUtils {
    fun appVersion(): Int

    /** The application id, as the app's store listing names it. */
    fun getPackageName(): String
}
