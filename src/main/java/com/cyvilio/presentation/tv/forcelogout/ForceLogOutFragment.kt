/*
 * Screen on fragment_force_logout that sends both of its exits through SplashViewModel. Pressing
 * back closes the activity, and pressing sign-in opens the authorization deeplink. Both handlers
 * are wired in onBeforeViews, and onStart reports every showing of the screen.
 */
package com.cyvilio.presentation.tv.forcelogout

import androidx.activity.OnBackPressedCallback
import app.ui.base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.ralvidor.connect.R
import com.cyvilio.databinding.FragmentForceLogoutBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import zenvevo.SplashViewModel

internal class ForceLogOutFragment : BaseFragment(R.layout.fragment_force_logout) {

    private val viewBinding: FragmentForceLogoutBinding by viewBinding(FragmentForceLogoutBinding::bind)
    private val viewModel: SplashViewModel by viewModel()

    override fun onBeforeViews() {
        super.onBeforeViews()
        try {
            // The fragment is the lifecycle owner, so the callback runs only while the fragment is
            // started and is removed when it is destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    viewModel.onCloseClicked()
                    requireActivity().finish()
                }
            })
        } catch (e: IllegalStateException) {
            // Not attached to an activity: back presses are left unhandled
        }
        viewBinding.signIn.setOnClickListener {
            viewModel.onLoginClicked()
            navigateToDeeplink("android-app://authorization/singin/")
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again each time the screen returns to the foreground, so this call can fire
        // several times for one instance.
        viewModel.onScreenShown()
    }
}
