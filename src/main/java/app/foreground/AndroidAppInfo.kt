package app.foreground

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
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

    override fun versionName() = versionName

    override fun getPackageName(): String = applicationId

    override fun mainActivityClass() = activity

    /** The phone's activity routes deep links through its navigation; a TV's takes a plain launch. */
    override fun isDeepLinkLaunch() =
        context.getSystemService(UiModeManager::class.java)?.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION
}
