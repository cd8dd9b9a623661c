/*
 * Base activity for navigation screens that opens deeplinks and keeps AppCompat's default night
 * mode in step with the system UiModeManager. A deeplink replaces the back stack up to and
 * including the graph found by the resource name "main_graph". When the system and AppCompat night
 * modes disagree, the activity is recreated.
 */
package com.ralvidor.connect

import android.app.UiModeManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavOptions
import app.res.ThemeResources
import kotlinx.coroutines.launch

/**
 * Base activity that applies the app theme on creation and, on API 29 and above,
 * follows the system night mode when the configuration changes.
 */
abstract class ThemedNavActivity : LocalizedBaseActivity() {
    /**
     * Stays 0 until onCreate's coroutine sets it.
     */
    private var themeRes: Int = 0

    protected fun navigateToDeeplink(deeplink: String, navController: NavController) {
        // getIdentifier looks the id up by name at runtime and returns 0 when no such id exists.
        val host = resources.getIdentifier("main_graph", "id", packageName)
        // Popping inclusively removes the graph entry as well, without saving its state. Single
        // top keeps a second copy of the top destination off the stack.
        val navOptions = NavOptions.Builder().setPopUpTo(host, true, false).setLaunchSingleTop(true).build()
        navController.navigate(NavDeepLinkRequest.Builder.fromUri(Uri.parse(deeplink)).build(), navOptions)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val uiManager = getSystemService(UI_MODE_SERVICE) as UiModeManager
            // Only the explicit YES and NO system modes cause a change. Recreation happens only
            // when AppCompat's default differs, so a recreated activity that already matches is
            // not recreated again.
            if (uiManager.nightMode == UiModeManager.MODE_NIGHT_YES && getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                recreate()
            }

            if (uiManager.nightMode == UiModeManager.MODE_NIGHT_NO && getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
                setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                recreate()
            }
        }

        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // lifecycleScope runs on Dispatchers.Main.immediate, so on the main thread this block,
        // which has no suspension point, finishes before super.onCreate and the theme is set
        // first.
        lifecycleScope.launch {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                themeRes = ThemeResources.appTheme
                setTheme(themeRes)
            } else {
                themeRes = ThemeResources.appTheme
                window?.setBackgroundDrawable(ColorDrawable(resources.getColor(android.R.color.background_light, null)))
                setTheme(themeRes)
            }
        }

        super.onCreate(savedInstanceState)
    }
}
