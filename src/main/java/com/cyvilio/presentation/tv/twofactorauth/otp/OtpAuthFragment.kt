/*
 * Runs a TV screen where the user types a one-time code to finish a sign-in started elsewhere. The
 * sign-in token comes from the "token" argument and is handed to OtpAuthViewModel. The code view's
 * listener enables Submit only while the code is valid and moves focus to Submit once a valid code
 * is entered. Submit sends the code to the view model. Two view model flows then drive loading,
 * error display and navigation to the main screen.
 */
package com.cyvilio.presentation.tv.twofactorauth.otp

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ui.base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.ralvidor.connect.R
import com.cyvilio.databinding.FragmentOtpAuthTvBinding
import com.core.ui.customeview.maskcode.KMaskedCodeLinearLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.auth.otp.OtpAuthViewModel

class OtpAuthFragment : BaseFragment(R.layout.fragment_otp_auth_tv) {

    private val viewModel by viewModel<OtpAuthViewModel>()
    private val viewBinding by viewBinding(FragmentOtpAuthTvBinding::bind)

    /**
     * Null when the "token" argument is missing, in which case resend forwards an empty string.
     */
    private val token: String?
        get() = if (arguments?.containsKey("token") == true) {
            arguments?.getString("token")
        } else null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onViewReady() {
        viewModel.setSignInToken(arguments?.getString("token"))
    }

    private fun setupViews() {
        // Кнопка Submit вверх ведет на первое поле кода
        viewBinding.submitButton?.nextFocusUpId = viewBinding.codeView.getEditTextId(0)

        // Устанавливаем поведение D-Pad навигации
        viewBinding.codeView.setNextFocusUpView(viewBinding.back)

        viewBinding.codeView.setNeedClearFocus(false)
        viewBinding.codeView.setDelayDelete(200)

        // Underline для resendText
        viewBinding.resendText.paintFlags = viewBinding.resendText.paintFlags or
                android.graphics.Paint.UNDERLINE_TEXT_FLAG

        // Начальное состояние кнопки Submit
        updateSubmitState(isEnabled = false) // false = disabled
    }

    override fun launchOnViewLifecycle() {
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // On success it navigates to main. Otherwise, non-null errors go to handleErrors
                // first, and the inline error shows only if that returns false. With null errors
                // nothing is shown.
                launch { viewModel.signInStatus.collect { if (it.success) navigateToMain() else { it.errors?.let { e -> if (!handleErrors(e)) showError() } } } }
                // True means a request is running, so the loading dialog appears and any old error
                // is cleared. False dismisses the dialog.
                launch { viewModel.signInStatusFlow.collect { if (it) { showLoadingDialog(); hideError() } else dismissLoadingDialog() } }
            }
        }
    }

    override fun onBeforeViews() {
        super.onBeforeViews()
        viewBinding.resendButton?.setOnClickListener { navigateWithToken(token ?: "") }
        viewBinding.codeView.setOnTextChangeListener(object : KMaskedCodeLinearLayout.OnTextChangeListener {
            override fun onInvalidInput(inputCode: CharSequence) {}
            // Any edit refreshes Submit and hides the error, so a failed attempt's message
            // disappears once the user changes the code.
            override fun onCodeChanged(code: String, isValid: Boolean) { updateSubmitState(isValid); hideError() }
            override fun onEnteredValidCode(code: String) {
                // This scope belongs to the view lifecycle, so the delayed focus request is
                // cancelled if the view is destroyed within the 100 ms.
                viewLifecycleOwner.lifecycle.coroutineScope.launch {
                    delay(100)
                    viewBinding.submitButton?.requestFocus()
                }
            }
        })
        viewBinding.back?.setOnClickListener { navigateBack() }
        // The view model pairs this code with the token set in onViewReady.
        viewBinding.submitButton?.setOnClickListener { viewModel.signInWithCode(viewBinding.codeView.inviteCode) }
    }

    /**
     * Обновляем состояние кнопки Submit - меняем drawable и доступность
     */
    private fun updateSubmitState(isEnabled: Boolean) {
        // The button may be absent from the binding, and then both the background and the enabled
        // state are left untouched.
        viewBinding.submitButton?.let { button ->
            val background = if (isEnabled) R.drawable.selector_button_submit else R.drawable.selector_button_disabled
            button.setBackgroundResource(background)
        }
        viewBinding.submitButton?.isEnabled = isEnabled
    }

    private fun showError() {
        viewBinding.codeView.setIncorrectCode(true)
        viewBinding.error.visibility = View.VISIBLE
    }

    private fun hideError() {
        // INVISIBLE rather than GONE keeps the error's space, so the layout does not jump when it
        // toggles.
        viewBinding.error.visibility = View.INVISIBLE
    }

    private fun navigateToMain() = navigateToDeeplinkInGraph("android-app://mainscreen/")
    /**
     * Passes the token under the same "token" key this screen reads.
     */
    private fun navigateWithToken(token: String) = navController?.navigate(R.id.resendCodeFragment, bundleOf("token" to token))
}
