/*
 * Sets up the TV screen in landscape, keeps the splash screen up until the account model hides it,
 * and stores the nav host's controller. On creation it starts collecting session events. Each
 * event hides the splash on Android 12+ and then collects the auth state flow. An expired state
 * clears auth, shows the expired screen and opens the force log-out deeplink. onStart and onStop
 * report foreground and background to the account model.
 */
package com.ralvidor.connect

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import auth.AuthState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import navigation.NavigationViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * TV entry activity hosting the navigation graph; forces a logout when the auth state expires.
 */
class MainTvActivity : ThemedNavActivity() {

    private var navController: NavController? = null

    private val sessionModel: SessionViewModel by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val accountModel: AccountViewModel by viewModel()

    private val navigationModel: NavigationViewModel by viewModel()

    protected fun getNavController(): NavController? =
        navController

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // installSplashScreen runs before super.onCreate, as the AndroidX splash API requires,
            // and the splash stays up while isSplashScreenVisible() returns true.
            val splash = installSplashScreen()
            splash.setKeepOnScreenCondition {
                accountModel.isSplashScreenVisible()
            }
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tv)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Stored for the collectors, which skip the deeplink when it is null.
        this.navController = navHostFragment.navController

        window.navigationBarColor = resources.getColor(R.color.navigation_bar)
        window.statusBarColor = resources.getColor(R.color.status_bar)
        window.setBackgroundDrawableResource(R.drawable.window_background)

        val decor = window.decorView
        // The first assignment replaces all flags and the second ORs in the status bar flag, so
        // both light flags end up set.
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        lifecycleScope.launch {
            // Each emission suspends in SessionCollector while it collects the auth state, so the
            // next session event waits until that inner collection finishes.
            sessionModel.sessionEvents().collect(SessionCollector(this@MainTvActivity))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!accountModel.isKeepAliveEnabled()) {
                accountModel.setKeepAliveEnabled(true)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        accountModel.onForeground()
    }

    override fun onStop() {
        super.onStop()
        accountModel.onBackground()
    }

    private class AccountStateCollector(
        private val activity: MainTvActivity
    ) : FlowCollector<AuthState?> {
        override suspend fun emit(value: AuthState?) {
            val state = value
            // Only EXPIRED takes the log-out path; null, UNKNOWN and all other states are ignored.
            if (state != null && state != AuthState.UNKNOWN && state == AuthState.EXPIRED) {
                // Order here: auth state is cleared, then the expired screen is shown, then the
                // force log-out deeplink opens on the current controller.
                activity.accountModel.clearAuthState()
                activity.navigationModel.showExpiredScreen()
                activity.getNavController()?.let {
                    activity.navigateToDeeplink("android-app://force_log-out/", it)
                }
            }
        }
    }

    private class SessionCollector(
        private val activity: MainTvActivity
    ) : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12+ this releases the splash keep-on-screen condition set in
                // onCreate.
                activity.accountModel.setSplashScreenVisible(false)
            }
            activity.accountModel.authStateFlow()
                .collect(AccountStateCollector(activity))
        }
    }
}
