/*
 * Builds the account screen from an Anko layout, shows account details from AccountViewModel and
 * handles the connect and sign-up taps. The view and click listeners are created in onCreateView,
 * but both view models are obtained only in onActivityCreated, so the listeners read them only
 * when a tap happens. Before acting, both buttons cancel a VPN connection in progress or
 * disconnect an established one through VpnViewModel. Progress events from the account view model
 * show and hide the layout's spinner.
 */
package com.alrelin.veepnnew.mobile.presentation.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.alrelin.veepnnew.domain.global.models.AccountInfo
import com.alrelin.veepnnew.domain.global.models.ConnectionState
import com.alrelin.veepnnew.mobile.presentation.VpnViewModel
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.ralvidor.connect.R
import org.jetbrains.anko.AnkoContext

class AccountFragment : BaseFragment() {

    private lateinit var accountViewModel: AccountViewModel
    private val accountLayout = AccountLayout()

    private lateinit var vpnViewModel: VpnViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = requireContext()
        // Passing false keeps Anko from installing the built view as an activity content view; the
        // fragment returns layout.root itself.
        accountLayout.setView(AnkoContext.create(context, requireContext(), false))
        setupClickListeners()

        return accountLayout.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider(this) scopes both view models to this fragment, so the VpnViewModel
        // here is the fragment's own instance.
        accountViewModel =
            ViewModelProvider(this).get(AccountViewModel::class.java)
        vpnViewModel =
            ViewModelProvider(this).get(VpnViewModel::class.java)
        observeViewModel()
        // Loading starts only after the observers are registered, so the first account result
        // reaches bindAccount.
        accountViewModel.loadAccount()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupClickListeners() {
        accountLayout.settingsButton.view.setOnClickListener {
            openProfile()
        }

        accountLayout.connectButton.setOnClickListener {
            // Taps are dropped while canProceed returns false; otherwise the click state is locked
            // before any VPN call.
            if (!canProceed()) return@setOnClickListener

            lockClickState()
            // CONNECTING and CONFIGURATION are cancelled, CONNECTED is disconnected, and any other
            // state, including a null value, leaves the VPN alone.
            when (vpnViewModel.connectionState.value) {
                ConnectionState.CONNECTING,
                ConnectionState.CONFIGURATION -> vpnViewModel.cancelConnecting()
                ConnectionState.CONNECTED -> vpnViewModel.disconnect()
                else -> Unit
            }
            accountViewModel.onConnectClick()
            finishAccountAction()
        }

        accountLayout.signUpButton.setOnClickListener {
            if (!canProceed()) return@setOnClickListener

            lockClickState()
            when (vpnViewModel.connectionState.value) {
                ConnectionState.CONNECTING,
                ConnectionState.CONFIGURATION -> vpnViewModel.cancelConnecting()
                ConnectionState.CONNECTED -> vpnViewModel.disconnect()
                else -> Unit
            }
            // Unlike the connect button, this path makes no account view model call and no
            // finishAccountAction call; it goes straight to sign-up.
            navigateTo(R.id.action_accountFragment_to_authorizationSignUpActivity)
        }
    }

    private fun observeViewModel() {
        // A null account value is ignored, so the layout keeps whatever it last showed.
        accountViewModel.accountInfo.observe(viewLifecycleOwner) { info ->
            info?.let { bindAccount(it) }
        }
        accountViewModel.hideProgressEvent.observe(viewLifecycleOwner) {
            accountLayout.hideProgress()
        }
        accountViewModel.showProgressEvent.observe(viewLifecycleOwner) {
            accountLayout.showProgress()
        }
    }

    private fun bindAccount(userModel: AccountInfo) {
        accountLayout.setUsername(userModel.email())
        accountLayout.setPlan(userModel.subscription().planName())

        if (userModel.subscription().remainingDays() == 0) {
            accountLayout.setExpiration(userModel.subscription().expirationDate())
        } else {
            accountLayout.showNoSubscription()
        }
    }
}
