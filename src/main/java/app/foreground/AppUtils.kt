package app.foreground

import kotlin.reflect.KClass

/** What the app tells the server about its build. */
interface AppUtils {
    fun appVersion(): Int

    /** The version's name and code, as the app's info shows them. */
    fun versionName(): String
    fun versionCode(): Int = appVersion()

    /** The version that the app settings' version row shows. */
    fun getAppInfo(): String = versionName()

    /** The application id, as the app's store listing names it. */
    fun getPackageName(): String

    /** The activity that the launcher, the tile and the shortcut open. */
    fun mainActivityClass(): KClass<*>

    /** Whether the main activity is opened through its deep link (deeplink://mainscreen). */
    fun isDeepLinkLaunch(): Boolean
}
