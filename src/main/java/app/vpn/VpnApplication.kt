/*
 * An abstract Application base that loads the native "androidbridge" library when the instance is
 * constructed and supplies WorkManager's configuration. In onCreate it stores itself as a static
 * context, then initializes Firebase and the OpenVPN core in that order. The companion exposes
 * that context to code that has none of its own.
 */
package app.vpn

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.alrelin.veepnnew.vpncore.ovpn.OpenVpnCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import logging.AppLogs
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import java.util.function.Supplier

abstract class VpnApplication :
    Application(), KoinComponent, Configuration.Provider {

    init {
        // Runs on instance construction, before attachBaseContext and onCreate.
        System.loadLibrary("androidbridge")
    }

    override fun getKoin(): Koin {
        return super.getKoin()
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setMinimumLoggingLevel(4)
            .setMarkingJobsAsImportantWhileForeground(true)
            .setWorkerCoroutineContext(
                CoroutineScope(
                    Dispatchers.Default.limitedParallelism(5),
                ).coroutineContext,
            )
            .setInitializationExceptionHandler { throwable ->
                AppLogs.log("getWorkManagerConfiguration ${throwable.message}")
            }
            .build()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Set before Firebase and OpenVpnCore start, so anything they trigger can already reach
        // appContext.
        context = this

        FirebaseApp.initializeApp(this)
        initVpnCore()
    }

    private fun initVpnCore() {
        OpenVpnCore.init(this)
    }

    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context

        /** The application context set in onCreate, for callers that get no context. */
        @JvmStatic
        fun appContext(): Context = context

        /** Gives the same application context through get(). */
        val contextHolder: Supplier<Context> = Supplier { context }
    }
}
