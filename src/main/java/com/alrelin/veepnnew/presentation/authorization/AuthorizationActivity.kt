/*
 * Hosts the authorization navigation host and, when the launching intent carries a "type" extra,
 * swaps in one of two navigation graphs. The "close" flag picks the graph and the type picks its
 * start screen. The root view is then laid out under the system bars.
 */
package com.alrelin.veepnnew.presentation.authorization

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import com.alrelin.veepnnew.AppIds
import com.alrelin.veepnnew.presentation.global.NavigationType
import com.alrelin.veepnnew.presentation.global.base.BaseActivity
import com.ralvidor.connect.R

class AuthorizationActivity : BaseActivity() {

    private val extraTypeKey = "type"
    private val extraCloseKey = "close"

    private fun hasTypeExtra(): Boolean {
        return (intent != null && intent.hasExtra(extraTypeKey))
    }

    private fun setupNavGraph() {
        val host = supportFragmentManager.findFragmentById(AppIds.IntroIds.authorizationNavHost) as NavHostFragment
        val navController = host.navController
        val navInflater = navController.navInflater
        val graph: NavGraph

        // A missing "close" extra reads as false, so the graph without a close button is used.
        val existButton = intent.getBooleanExtra(extraCloseKey, false)
        graph = if (existButton) {
            navInflater.inflate(R.navigation.graph_authorization_with_close)
        } else {
            navInflater.inflate(R.navigation.graph_authorization_without_close)
        }
        host.navController.graph = graph.apply {
            // The non-null cast expects the "type" extra to be a NavigationType. SIGN_IN starts at
            // sign-in and every other value starts at sign-up.
            startDestination = when (intent.getSerializableExtra(extraTypeKey) as NavigationType) {
                NavigationType.SIGN_IN -> R.id.signInFragment
                else -> R.id.signUpFragment
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authorization)

        // Without the extra, setupNavGraph is skipped, so its cast never sees an absent value.
        if (hasTypeExtra()) {
            setupNavGraph()
        }
        // Stable fullscreen layout flags let the root view draw behind the status bar.
        findViewById<FrameLayout>(AppIds.IntroIds.root_view).systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
