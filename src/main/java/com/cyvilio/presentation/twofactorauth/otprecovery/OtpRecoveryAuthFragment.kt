/*
 * Lets the user enter a recovery code to finish two-factor sign-in and reacts to the outcome
 * reported by OtpRecoveryAuthViewModel. A token from the fragment arguments is handed to the view
 * model, and the submit button sends the typed code to signInOtpRecovery. Success pops the back
 * stack and opens the main screen through a deep link. Failure goes to the base screen's error
 * handling, then to a snackbar and a red field tint. The loading flow drives the progress
 * indicator, and the submit button stays enabled only while the field holds text.
 */
package com.cyvilio.presentation.twofactorauth.otprecovery

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import authorization.R
import base.BaseFragment
import kotlinx.android.synthetic.main.fragment_otp_recovery_auth.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import auth.twofactor.otprecovery.OtpRecoveryAuthViewModel

class OtpRecoveryAuthFragment : BaseFragment(), KoinComponent {

    private val viewModel: OtpRecoveryAuthViewModel by viewModel()

    override val layoutId: Int
        get() = R.layout.fragment_otp_recovery_auth

    override fun setupListeners() {
        super.setupListeners()
        close.setOnClickListener { navigateBack() }
        submit.setOnClickListener {
            val otp = recoveryCode.text.toString()
            viewModel.signInOtpRecovery(otp)
        }
        back.setOnClickListener { navigateBack() }

        recoveryCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // A null sequence counts as empty, so it disables submit just like an empty field
                // does; typing one character enables it.
                setSubmitEnabled((s?.isNotEmpty() == true))
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun handleArguments() {
        arguments?.let {
            // setRecoveryToken is called only when the key is present, so a missing token leaves
            // the view model's current value untouched.
            if (it.containsKey("token")) {
                viewModel.setRecoveryToken(arguments?.getString("token"))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        back.paintFlags = back.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The button starts disabled and is re-enabled by the text watcher once input arrives.
        setSubmitEnabled(false)

    }

    override fun observeViewModel() {
        super.observeViewModel()

        // statusFlow is collected for the whole view lifecycle, while loading below is collected
        // only while STARTED and restarts each time the view starts again.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                viewModel.statusFlow.collect { status ->
                    if (status.isSuccess) {
                        onCodeAccepted()
                        openMainScreen()
                    } else {
                        // Errors the base screen cannot handle fall back to the generic error message
                        status.errors?.let { errors ->
                            if (!handleErrors(errors)) {
                                showError()
                            }
                        }
                    }
                }
            }

            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.loading.collect { res ->
                        when (res) {
                            true -> {
                                showLoading()
                                // Starting a new request clears any red tint left by an earlier
                                // failure.
                                setErrorTint(false)
                            }
                            false -> {
                                hideLoading()
                            }
                        }

                    }
                }
            }
        }
    }

    private fun onCodeAccepted() {
        // popBackStack runs before navigateTo in openMainScreen, and the tint is reset to white.
        popBackStack()
        setErrorTint(false)
    }

    private fun openMainScreen() {
        navigateTo("android-app://mainscreen/")
    }

    private fun setErrorTint(error: Boolean) {
        // White is the normal tint; red is used only by showError.
        recoveryCode.backgroundTintList = ColorStateList.valueOf(if (error) Color.RED else Color.WHITE)
    }

    private fun showError() {
        showSnackbar(getString(R.string.sign_in_two_factor_auth_error), close.rootView)
        setErrorTint(true)
    }

    private fun setSubmitEnabled(enabled: Boolean) {
        // The background drawable and the enabled flag are always changed together, so the look
        // matches whether clicks are accepted.
        submit.setBackgroundResource(if (enabled) R.drawable.bg_submit_enabled else R.drawable.bg_submit_disabled)
        submit.isEnabled = enabled
    }
}
