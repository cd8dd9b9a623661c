/*
 * Hosts the authorization navigation flow and, when launched with a "type" extra, builds its nav
 * graph at runtime. The boolean "close" extra picks the graph variant with or without a close
 * action, and the NavigationType extra picks the start screen. Without the type extra the
 * navigation graph is left unchanged.
 */
package com.alrelin.veepnnew.mobile.presentation.authorization

import android.os.Bundle
import android.widget.FrameLayout
import androidx.navigation.fragment.NavHostFragment
import com.alrelin.veepnnew.AppIds
import com.alrelin.veepnnew.mobile.presentation.global.NavigationType
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseActivity
import com.ralvidor.connect.R

class AuthorizationActivity : BaseActivity() {

    private val typeKey = "type"
    private val closeKey = "close"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authorization)

        if (hasTypeExtra()) {
            setupNavGraph()
        }

        val rootLayout = findViewById<FrameLayout>(AppIds.Ids.rootView)

        // Stable fullscreen layout, drawn behind the status bar
        rootLayout.systemUiVisibility = 1280
    }

    private fun hasTypeExtra(): Boolean {
        // Checks only that the extra is present, not its type.
        return intent != null && intent.hasExtra(typeKey)
    }

    private fun setupNavGraph() {
        val navHostFragment = supportFragmentManager.findFragmentById(AppIds.Ids.navHost) as NavHostFragment
        val navController = navHostFragment.navController
        val graphInflater = navController.navInflater
        val graph = graphInflater.inflate(
            if (intent.getBooleanExtra(closeKey, false))
                R.navigation.graph_authorization_with_close
            else
                R.navigation.graph_authorization_without_close
        )
        // The extra must hold a NavigationType; any other value makes this cast throw.
        val navType = intent.getSerializableExtra(typeKey) as NavigationType

        // Sign-up is the default start; only SIGN_IN switches to the sign-in screen, so every
        // other type opens sign-up.
        var startDestinationId = R.id.signUpFragment
        when (navType) {
            NavigationType.SIGN_IN -> startDestinationId = R.id.signInFragment
        }

        graph.setStartDestination(startDestinationId)

        // The start destination is set before the graph is assigned, so the controller opens on
        // the chosen screen.
        navHostFragment.navController.graph = graph
    }
}
