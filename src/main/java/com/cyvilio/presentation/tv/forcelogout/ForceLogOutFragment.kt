package com.cyvilio.presentation.tv.forcelogout

import androidx.activity.OnBackPressedCallback
import base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cyvilio.R
import com.cyvilio.databinding.FragmentForceLogoutBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import viewmodel.ForceLogOutViewModel

internal class ForceLogOutFragment : BaseFragment(R.layout.fragment_force_logout) {

    private val viewBinding: FragmentForceLogoutBinding by viewBinding(FragmentForceLogoutBinding::bind)
    private val viewModel: ForceLogOutViewModel by viewModel()

    override fun setUp() {
        super.setUp()
        try {
            // The callback is bound to this fragment's lifecycle, so it is removed on destroy.
            // Being enabled, it intercepts every back press while the fragment is active.
            requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    viewModel.onBackPressed()
                    // The view model is told about the back press before the flow finishes.
                    finishFlow()
                }
            })
        } catch (e: IllegalStateException) {
            // Not attached to an activity: back presses are left unhandled
        }
        viewBinding.signIn.setOnClickListener {
            viewModel.onSignInTapped()
            navigate("android-app://authorization/singin/")
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from background, so this can fire more than
        // once.
        viewModel.onScreenStarted()
    }
}
