/*
 * Drives a TV screen where the user types a recovery code to finish two-factor sign-in. An
 * optional "token" argument is handed to the view model, and the text the user types is passed to
 * submitCode when they press submit. Two flows from the view model drive the UI: each result event
 * either navigates to the main screen or shows an error, and the loading state toggles a dialog.
 * Editing the input clears any error and enables submit only while the field is non-empty.
 */
package com.cyvilio.presentation.tv.twofactorauth.otprecovery

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ui.base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.ralvidor.connect.R
import com.cyvilio.databinding.FragmentOtpRecoveryAuthTvBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.auth.presentation.OtpRecoveryViewModel

class OtpRecoveryAuthFragment : BaseFragment(R.layout.fragment_otp_recovery_auth_tv) {
    private val viewModel: OtpRecoveryViewModel by viewModel()
    private val viewBinding by viewBinding { fragment: OtpRecoveryAuthFragment ->
        FragmentOtpRecoveryAuthTvBinding.bind(fragment.requireView())
    }

    override fun onViewReady() {
        arguments?.let { args ->
            if (args.containsKey("token")) {
                // The key check only tests presence, so a key stored with a null value still
                // passes null to setPendingCode.
                viewModel.setPendingCode(arguments?.getString("token"))
            }
        }
    }

    override fun onBeforeViews() {
        super.onBeforeViews()

        viewBinding.resendButton.setOnClickListener {
            // The resend button and the secondary link both just navigate back.
            navigateBack()
        }

        viewBinding.secondaryLink.setOnClickListener {
            navigateBack()
        }

        viewBinding.codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Deleting the last character gives "" and disables submit, while typing "1"
                // re-enables it; any edit also clears a shown error.
                val hasValue = !s.isNullOrEmpty()
                setSubmitEnabled(hasValue)
                hideError()
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        viewBinding.submitButton.setOnClickListener {
            viewModel.submitCode(viewBinding.codeInput.text.toString())
        }
    }

    override fun launchOnViewLifecycle() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors stop when the view drops below STARTED and restart on return, so
            // events and loading changes are only handled while the screen is visible.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.events.collect { result ->
                        if (result.success) {
                            navigateToMain()
                        } else {
                            val errors = result.errors
                            // A failure that carries no errors shows nothing, and the error label
                            // is shown only when handleErrors reports the errors as unhandled.
                            if (errors != null) {
                                val handled = handleErrors(errors)
                                if (!handled) {
                                    showError()
                                }
                            }
                        }
                    }
                }

                launch {
                    viewModel.loadingState.collect { isLoading ->
                        if (isLoading) {
                            showLoadingDialog()
                            // Hiding the error here clears any earlier failure while a new request
                            // is in flight.
                            hideError()
                        } else {
                            dismissLoadingDialog()
                        }
                    }
                }
            }
        }
    }

    private fun navigateToMain() {
        navigateToDeeplinkInGraph("android-app://mainscreen/")
    }

    private fun showError() {
        setInputTint(hasError = true)
        viewBinding.error.isVisible = true
    }

    private fun hideError() {
        setInputTint(hasError = false)
        // Keeps the error view's space in the layout
        viewBinding.error.visibility = View.INVISIBLE
    }

    private fun setInputTint(hasError: Boolean) {
        // The input's background tint is red when there is an error and white otherwise.
        val tintRes = if (hasError) Color.RED else Color.WHITE
        viewBinding.codeInput.backgroundTintList = ColorStateList.valueOf(tintRes)
    }

    private fun setSubmitEnabled(enabled: Boolean) {
        // The background drawable changes along with isEnabled, so the button looks disabled as
        // well as refusing clicks.
        viewBinding.submitButton.setBackgroundResource(
            if (enabled) R.drawable.selector_button_submit else R.drawable.selector_button_disabled
        )
        viewBinding.submitButton.isEnabled = enabled
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.secondaryLink.paintFlags =
            viewBinding.secondaryLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Submit starts disabled and stays so until the text watcher sees non-empty input.
        setSubmitEnabled(false)
    }
}
