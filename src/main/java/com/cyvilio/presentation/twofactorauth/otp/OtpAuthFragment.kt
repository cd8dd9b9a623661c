/*
 * Runs the one-time-code step of two-factor sign-in. The session token passed in the arguments
 * goes to the view model, and the code the user types is sent to it when they tap verify. Results
 * from the status flow either open the main screen or mark the code as incorrect. The loading flow
 * shows or hides the progress indicator. The recovery link passes the same token on to the next
 * destination.
 */
package com.cyvilio.presentation.twofactorauth.otp

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import authorization.R
import base.BaseFragment
import com.core.ui.customeview.maskcode.KMaskedCodeLinearLayout
import kotlinx.android.synthetic.main.fragment_otp_auth.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import f3.OtpAuthViewModel

class OtpAuthFragment : BaseFragment() {

    companion object {
        private const val PARAM_TOKEN = "token"
    }

    private val viewModel: OtpAuthViewModel by viewModel()

    /**
     * Yields null when the argument bundle is missing, when the key is absent, or when the stored
     * value is null.
     */
    private val token: String?
        get() = if (arguments?.containsKey(PARAM_TOKEN) == true) arguments?.getString(PARAM_TOKEN) else null

    private fun closeScreen() {
        this@OtpAuthFragment.popBackStack()
    }

    private fun navigateToMain() {
        navigateToDeepLink("android-app://mainscreen/")
    }

    /**
     * When token is null, bundleOf still stores the key with a null value.
     */
    private fun navigateWithToken() {
        navigate(
            id = R.id.action_next,
            args = bundleOf(PARAM_TOKEN to token)
        )
    }

    private fun showInvalidCode() {
        code_input.setIncorrectCode(true)
        showSnackbar(getString(R.string.sign_in_two_factor_auth_error), recovery_code.rootView)
    }

    /**
     * Sets the drawable and the enabled flag together so the button's look always matches whether
     * it accepts taps.
     */
    private fun setVerifyButtonState(isEnabled: Boolean) {
        verify_button.setBackgroundResource(
            if (isEnabled) R.drawable.bg_verify_enabled else R.drawable.bg_verify_disabled
        )
        verify_button.isEnabled = isEnabled
    }

    /** START OnClick */

    private fun onBackClick(v: View) {
        navigateBack()
    }

    private fun onNextClick(v: View) {
        navigateWithToken()
    }

    private fun onVerifyClick(v: View) {
        viewModel.signInOtp(inviteCode = code_input.inviteCode)
    }

    /** END OnClick */

    /** START BaseFragment */

    override val layoutRes: Int
        get() = R.layout.fragment_otp_auth

    override fun onInitViews() {
        super.onInitViews()
        back?.setOnClickListener { onBackClick(it) }
        recovery_code.setOnClickListener { onNextClick(it) }
        verify_button?.setOnClickListener { onVerifyClick(it) }
        // Only onCodeChanged acts. Its isComplete flag drives the verify button, so a partial code
        // cannot be submitted.
        code_input.setOnTextChangeListener(object : KMaskedCodeLinearLayout.OnTextChangeListener {
            override fun onCodeRejected(code: CharSequence) = Unit
            override fun onCodeComplete(code: String) = Unit
            override fun onCodeChanged(code: String, isComplete: Boolean) {
                setVerifyButtonState(isComplete)
            }
        })
    }

    override fun onInitData() {
        // Passes the token only when the key exists, so a missing argument never overwrites the
        // view model's token.
        if (arguments?.containsKey(PARAM_TOKEN) == true) {
            viewModel.setSessionToken(arguments?.getString(PARAM_TOKEN))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // OR-ing the flag adds the underline and keeps the paint flags already set.
        recovery_code.paintFlags = recovery_code.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Starts disabled until the code input reports a complete code.
        setVerifyButtonState(false)
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // This collector lives for the whole view lifecycle, not just while started, so a result
        // that arrives while the view is stopped is still handled.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                viewModel.statusFlow.collect {
                    if (it.success) {
                        navigateToMain()
                    } else {
                        // A failure with null errors does nothing. When handleCodeList returns
                        // false for the errors, the code is shown as incorrect.
                        it.errors?.let { errors ->
                            if (!handleCodeList(
                                    errors
                                )
                            ) {
                                showInvalidCode()
                            }
                        }
                    }
                }
            }

            // repeatOnLifecycle suspends here. It restarts loading collection each time the view
            // reaches STARTED and cancels it when the view drops below that state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.loading.collect { isLoading ->
                        if (isLoading) {
                            showProgress()
                        } else {
                            hideProgress()
                        }
                    }
                }
            }
        }
    }

    /** END BaseFragment */
}
