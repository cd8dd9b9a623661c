/*
 * Shows the intro screen with one button leading to sign-in and one leading to sign-up.
 * setupListeners attaches each button to a navigation method. That method starts the target
 * activity and finishes the hosting activity, so the intro screen is not left on the back stack.
 */
package com.alrelin.veepnnew.tv.presentation.authorization.intro

import android.content.Intent
import android.widget.Button
import com.alrelin.veepnnew.AppIds
import com.alrelin.veepnnew.tv.presentation.authorization.signin.SignInActivity
import com.alrelin.veepnnew.tv.presentation.authorization.signup.SignUpActivity
import com.alrelin.veepnnew.tv.presentation.base.BaseFragment
import com.ralvidor.connect.R

class IntroFragment: BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_intro
    }

    override fun setupListeners() {
        // requireView throws if the fragment has no view yet, so this must run after the view is
        // created.
        requireView().findViewById<Button>(AppIds.ViewIds.introSignIn).setOnClickListener { navigateToSignIn() }
        requireView().findViewById<Button>(AppIds.ViewIds.introSignUp).setOnClickListener { navigateToSignUp() }
    }

    fun navigateToSignIn() {
        startActivity(Intent(requireContext(), SignInActivity::class.java))
        requireActivity().finish()
    }

    fun navigateToSignUp() {
        startActivity(Intent(requireContext(), SignUpActivity::class.java))
        requireActivity().finish()
    }
}
