/*
 * Runs the account screen. It builds its view from AccountManageComponent and wires the buttons.
 * While the view is at least STARTED, it collects the account view model's flows to switch between
 * sign-up and sign-out views, show the email and plan, toggle a loading dialog and open tokens in
 * a web view. Before logging out or opening sign-up, the click handlers stop any VPN connection
 * that is connecting, configuring or connected, using the VPN view model.
 */
package com.dravivo

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavDeepLinkRequest
import app.account.AccountManageComponent
import app.account.AccountViewModel
import app.account.R
import app.anko.AnkoViewManager
import app.ui.base.BaseFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import subscription.ConnectionSettings
import unnamed.VpnConnectionState
import user.User
import vpn.viewmodel.VpnViewModel

class AccountFragment : BaseFragment() {
    /**
     * One component per fragment instance; its root exists only after create() runs in
     * onCreateView.
     */
    private val binding = AccountManageComponent()
    private val authViewModel: AccountViewModel by viewModel()
    private val sessionViewModel: VpnViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The view must be built before bindClickListeners, because the listeners attach to views
        // inside the component.
        binding.create(
            AnkoViewManager
                .DEFAULT
                .createView(
                    requireContext(),
                    requireContext()
                )
        )
        bindClickListeners()
        return binding.root
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels every collector when the view drops below STARTED and
            // relaunches them on return. Each flow gets its own launch because collect suspends,
            // so one coroutine would never reach the next flow.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    authViewModel.logoutFlow.collect {
                        navigateToDeeplinkWithMainGraph("android-app://authorization/singin/")
                    }
                }
                launch {
                    authViewModel.userFlow.collect {
                        if (it != null) {
                            // A user whose email is exactly "guest" gets the sign-up views and any
                            // other email gets the sign-out views. A null user is ignored, so the
                            // views keep their last state.
                            if (it.email == "guest") {
                                binding.showSignUpViews()
                            } else {
                                binding.showSignOutViews()
                            }
                            displayUserName(it)
                        }
                    }
                }
                launch {
                    authViewModel.subscriptionFlow.collect {
                        // A null subscription leaves the plan fields unchanged.
                        it?.let { activeSub(it) }
                    }
                }
                launch {
                    authViewModel.isLoggedInFlow.collect {
                        if (it) {
                            showLoadingDialog()
                        } else {
                            dismissLoadingDialog()
                        }
                    }
                }
                launch {
                    authViewModel.tokenFlow.collect {
                        // Each emitted token string is used as the web view's URL.
                        openWebView(it)
                    }
                }
            }
        }
    }

    private fun activeSub(status: ConnectionSettings) {
        binding.setPlanName(status.planName)
        // Only kind 0 shows a date taken from expiresAt; every other kind shows the placeholder.
        if (status.kind == 0) {
            binding.setExpiresFromTimestamp(status.expiresAt)
        } else {
            binding.setExpiresPlaceholder()
        }
    }

    private fun displayUserName(user: User) {
        binding.setUsernameText(user.email)
    }

    private fun bindClickListeners() {
        // The login and sign-out buttons both run handleLogin, which logs the user out.
        binding.toolbarComponent.loginView.setOnClickListener { handleLogin(it) }
        binding.signOutView.setOnClickListener { handleLogin(it) }
        binding.signUpView.setOnClickListener { handleSignup(it) }
        binding.accountManageContainerView.setOnClickListener { handleSettings(it) }
    }

    private fun handleLogout(view: View) {
        handleBackPress()
    }

    private fun handleLogin(view: View) {
        // A rejected click returns before handleViewClick, so nothing changes.
        if (!isClickEnabled()) return
        handleViewClick()
        // Stop a running or starting VPN connection before logging out
        when (sessionViewModel.status.value) {
            VpnConnectionState.CONNECTING, VpnConnectionState.CONFIGURATION -> {
                sessionViewModel.interruptVpnConnection()
            }

            VpnConnectionState.CONNECTED -> {
                sessionViewModel.startOrStopVpn()
            }

            else -> {}
        }
        // After logout this method does not navigate itself; the sign-in deep link is opened by
        // the logoutFlow collector.
        authViewModel.trackLogoutClicked()
        authViewModel.logout()
        onAuthFailed()
    }

    private fun handleSignup(view: View) {
        if (!isClickEnabled()) return
        handleViewClick()
        // This uses the same stop rules as handleLogin, with CONNECTING and CONFIGURATION in
        // separate branches. Any other state goes straight to navigation.
        when (sessionViewModel.status.value) {
            VpnConnectionState.CONFIGURATION -> {
                sessionViewModel.interruptVpnConnection()
            }

            VpnConnectionState.CONNECTED -> {
                sessionViewModel.startOrStopVpn()
            }

            VpnConnectionState.CONNECTING -> {
                sessionViewModel.interruptVpnConnection()
            }

            else -> {}
        }
        navigateToDeeplinkWithMainGraph("android-app://authorization/singup/")
    }

    private fun handleSettings(view: View) {
        // Unlike the login and sign-up handlers, this has no isClickEnabled guard.
        authViewModel.loadAccountManage()
    }

    private fun openWebView(url: String) {
        // appendQueryParameter encodes each value, so a URL containing & or ? stays a single
        // extra_url parameter.
        val deepLinkURI = Uri.parse("android-app://web-view/").buildUpon()
            .appendQueryParameter("extra_url", url)
            .appendQueryParameter("extra_title", getString(R.string.web_view_title))
            .build()
        val action = NavDeepLinkRequest.Builder.fromUri(deepLinkURI).build()

        navigateWithAction(action)
    }
}
