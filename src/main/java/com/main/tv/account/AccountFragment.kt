/*
 * Shows an account dialog for a TV screen that switches between a plan layout and a no-plan
 * layout, fills in plan name, email and expiry, and handles the sign-out and plan buttons. While
 * the view is at least STARTED, four coroutines collect flows. Subscription events from the
 * activity-scoped view model set the layout and D-pad focus. Shared account events navigate to the
 * intro deeplink. A progress flow shows or hides a loading dialog. Subscription and user state are
 * combined to bind text. Sign-out first cancels or disconnects the VPN, then signs out and closes
 * the navigator.
 */
package com.main.tv.account

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.account.AccountViewModel
import app.core.BaseDialogFragment
import app.core.DialogLayouts
import views.ViewIds
import app.locale.LocaleUtils
import account.AccountViewModel as PaywallViewModel
import app.res.ResourceIds
import app.ui.viewext.setNextFocusStart
import app.vpn.di.VpnViewModel
import auth2.Code
import auth2.FiveUnits
import auth2.SevenUnits
import auth2.ThirteenUnits
import com.main.tv.data.enums.MenuType
import com.main.tv.databinding.FragmentAccountBinding
import com.main.tv.main.MainFragment
import com.main.tv.webview.WebViewActivity
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.strongswan.android.utils.Utils
import subscription.SubscriptionV3
import unnamed.ConnectionState

class AccountFragment : BaseDialogFragment(DialogLayouts.fragmentAccount) {

    private val binding by viewBinding(FragmentAccountBinding::bind)

    private val accountViewModel by viewModel<AccountViewModel>()
    private val vpnViewModel by viewModel<VpnViewModel>()
    /**
     * Scoped to the activity, so other fragments in the same activity share this instance, unlike
     * the two fragment-scoped view models above.
     */
    private val userViewModel by activityViewModel<PaywallViewModel>()

    override fun onBeforeViews() {
        super.onBeforeViews()

        binding.fragmentAccountSignOutTextView.setOnClickListener(::onSignOutClicked)
        binding.pinkAPlan.setOnClickListener(::onPlanClicked)
    }

    override fun launchOnViewLifecycle() {
        super.launchOnViewLifecycle()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return. Each
            // collector gets its own launch because collect never returns, and a single sequential
            // block would run only the first one.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    userViewModel.subscriptionEvents.collect {
                        when (it) {
                            is SevenUnits, is ThirteenUnits -> {
                                showSignedInLayout()
                            }
                            is FiveUnits -> {
                                showSignedInLayout()
                            }
                            else -> {
                                showSignedOutLayout()
                            }
                        }
                        updateSignOutFocus(it)
                    }
                }
                launch {
                    accountViewModel.sharedEvents.collect {
                        // The emitted value is ignored. Any event shows the VPN menu item and
                        // leaves for the intro deeplink.
                        MainFragment.showMenuItem(MenuType.VPN)
                        navigateToDeeplink("android-app://intro/")
                    }
                }
                launch {
                    accountViewModel.progressState.collect { isLoading ->
                        if (isLoading) showLoadingDialog()
                        else dismissLoadingDialog()
                    }
                }
                launch {
                    // combine emits only after both flows have produced a value. Pairs with a null
                    // side are skipped, so the previously bound text stays. The empty collect()
                    // exists only to run the flow.
                    accountViewModel.subscriptionState.combine(accountViewModel.userState) { subscription, user ->
                        if (subscription != null && user != null) {
                            bindAccountInfo(subscription, user.email)
                        }
                    }.collect()
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Runs only when the dialog becomes visible again. It moves focus back to sign-out and
            // records a screen view, and hiding does neither.
            binding.fragmentAccountSignOutTextView.requestFocus()
            accountViewModel.trackAccountScreenShown()
        }
    }

    private fun showSignedInLayout() {
        binding.apply {
            pinkAPlan.visibility = View.GONE
            noPlanTitle.visibility = View.GONE
            noPlanDescription.visibility = View.GONE
            planNameTextView.visibility = View.VISIBLE
            planLabel.visibility = View.VISIBLE
            expiryTextView.visibility = View.VISIBLE
        }
    }

    private fun showSignedOutLayout() {
        binding.apply {
            pinkAPlan.visibility = View.VISIBLE
            noPlanTitle.visibility = View.VISIBLE
            noPlanDescription.visibility = View.VISIBLE

            planNameTextView.visibility = View.GONE
            planLabel.visibility = View.GONE
            expiryTextView.visibility = View.GONE
        }
    }

    private fun bindAccountInfo(subscription: SubscriptionV3, email: String) {
        binding.planNameTextView.text = subscription.name
        binding.emailTextView.text = email

        // Zero selects the no-expiry text. Any other value is multiplied by 1000 and formatted as
        // a month, day and year, so 5 is passed on as 5000.
        if (subscription.expiryTime.toInt() != 0) {
            val expiredDate = Utils.convertTimestampToString(subscription.expiryTime * 1_000, "MMMM dd, yyyy", null)
            binding.expiryTextView.text = getString(ResourceIds.accountExpiresOn, expiredDate)
        } else {
            binding.expiryTextView.text = getString(ResourceIds.accountNoExpiry)
        }
    }

    // D-pad focus targets around the sign-out button depend on the subscription state.
    private fun updateSignOutFocus(state: Code) {
        if (state is SevenUnits || state is ThirteenUnits) {
            binding.fragmentAccountSignOutTextView.nextFocusUpId = ViewIds.subscribedFocusTarget
            binding.fragmentAccountSignOutTextView.setNextFocusStart(ViewIds.startFocusTarget)
            binding.pinkAPlan.setNextFocusStart(ViewIds.startFocusTarget)
            binding.fragmentAccountSignOutTextView.nextFocusDownId = ViewIds.subscribedFocusTarget
        } else {
            // Every state except SevenUnits and ThirteenUnits, FiveUnits included, routes up and
            // down focus to the sign-out targets.
            binding.fragmentAccountSignOutTextView.nextFocusUpId = ViewIds.signOutUpTarget
            binding.fragmentAccountSignOutTextView.setNextFocusStart(ViewIds.startFocusTarget)
            binding.pinkAPlan.setNextFocusStart(ViewIds.startFocusTarget)
            binding.fragmentAccountSignOutTextView.nextFocusDownId = ViewIds.signOutDownTarget
        }
    }

    private fun onSignOutClicked(view: View) {
        // The VPN is stopped before signing out. A connection still connecting or configuring is
        // cancelled, a connected one is toggled off, and other states are left as they are.
        when (vpnViewModel.connectionState.value) {
            ConnectionState.CONNECTING, ConnectionState.CONFIGURATION -> {
                vpnViewModel.cancelConnecting()
            }
            ConnectionState.CONNECTED -> {
                vpnViewModel.connectOrDisconnect()
            }
            else -> {}
        }

        accountViewModel.signOut()
        // If getNavigator() returns null, the dialog is not closed even though sign-out has
        // already been requested.
        getNavigator()?.close()
    }

    private fun onPlanClicked(view: View) {
        accountViewModel.trackPlanClicked()
        // A supported locale opens the in-app MY_ACCOUNT destination. Otherwise the account URL
        // opens in WebViewActivity with its toolbar hidden.
        if (LocaleUtils.isSupported(requireActivity())) {
            getNavigator()?.navigateTo("MY_ACCOUNT")
        } else {
            startActivity(WebViewActivity.newIntent(requireContext(), getString(ResourceIds.myAccountUrl), hideToolbar = true))
        }
    }
}
