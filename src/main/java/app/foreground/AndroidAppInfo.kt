package app.foreground

import android.content.Context
import app.core.ActivityHolder

/** The build's values, as the application hands them to the modules. */
class AndroidAppInfo(
    private val context: Context,
    private val applicationId: String,
    private val versionName: String,
    private val versionNameRelease: String,
    private val versionCode: Int,
    private val flavor: String,
    private val buildNumber: Int,
    private val activity: ActivityHolder,
) : AppUtils {
    override fun appVersion(): Int = versionCode

    override fun getPackageName(): String = applicationId
}
