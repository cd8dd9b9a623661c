/*
 * Shows a TV intro screen with continue and sign-up buttons. Each button reports its choice to the
 * view model, then opens a deep link to a sign-in or sign-up destination. The base fragment
 * decides when onBeforeViews runs, and that is where the buttons are wired.
 */
package com.talnovik.presentation.tv

import android.os.Bundle
import android.view.View
import app.ui.base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.ralvidor.connect.R
import com.talnovik.databinding.FragmentIntroTvBinding
import app.intro2.IntroViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class IntroFragment : BaseFragment(R.layout.fragment_intro_tv) {

    private val viewBinding: FragmentIntroTvBinding by viewBinding(FragmentIntroTvBinding::bind)

    private val viewModel: IntroViewModel by viewModel()

    override fun onBeforeViews() {
        super.onBeforeViews()
        // Gives the continue button initial focus, so remote navigation starts there.
        viewBinding.continueButton.requestFocus()
        viewBinding.continueButton.setOnClickListener { onContinueClick(it) }
        viewBinding.signUpButton.setOnClickListener { onSignUpClick(it) }
    }

    /**
     * Notifies the view model before leaving the screen.
     */
    private fun onContinueClick(v: View) {
        viewModel.onLoginClicked()
        navigateToSignIn()
    }

    private fun onSignUpClick(v: View) {
        viewModel.onSignupClicked()
        navigateToSignUp()
    }

    fun navigateToSignIn() {
        navigateToDeeplink("android-app://authorization/singin/")
    }

    fun navigateToSignUp() {
        navigateToDeeplink("android-app://authorization/singup/")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on each view creation, including after recreation, so the welcome event can be
        // reported more than once per fragment.
        viewModel.onWelcomeShown()
    }
}
