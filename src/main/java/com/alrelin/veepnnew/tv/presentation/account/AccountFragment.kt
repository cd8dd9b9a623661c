/*
 * Shows the signed-in user's account on the TV screen and lets them sign out or open plans.
 * Account status from the user view model drives two things: which block of views is visible, and
 * where D-pad focus moves from the sign-out button. Premium accounts see plan name and expiry;
 * other accounts see upgrade tips and an upgrade button. Account details come from
 * AccountViewModel, which is asked to reload each time the fragment is shown again. Signing out
 * first cancels or disconnects any VPN connection reported by VpnViewModel, and opening plans goes
 * through the host activity as MainCommander.
 */
package com.alrelin.veepnnew.tv.presentation.account

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alrelin.veepnnew.R.id as ViewIds
import com.alrelin.veepnnew.domain.global.models.AccountInfo
import com.alrelin.veepnnew.domain.global.models.AccountStatus
import com.alrelin.veepnnew.domain.global.models.ConnectionState
import com.alrelin.veepnnew.domain.global.models.PremiumAccount
import com.alrelin.veepnnew.tv.presentation.VpnViewModel
import com.alrelin.veepnnew.tv.presentation.base.BaseFragment
import com.alrelin.veepnnew.tv.presentation.main.MainCommander
import com.ralvidor.connect.R
import org.strongswan.android.utils.Utils

class AccountFragment : BaseFragment() {
    /**
     * Set only in onAttach when the host implements MainCommander; with any other host it stays
     * uninitialized and the plans click would throw on access.
     */
    private lateinit var commanderMain: MainCommander
    private lateinit var viewModelAccount: AccountViewModel
    private lateinit var viewModelVpn: VpnViewModel

    override fun getLayoutResId(): Int = R.layout.fragment_account

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainCommander) {
            this.commanderMain = context
        }
    }

    override fun setupClickListeners() {
        super.setupClickListeners()
        requireView().findViewById<TextView>(ViewIds.fragment_account_sign_out_text_view).setOnClickListener {
            // Reads the current LiveData value once instead of observing it; when the value is
            // null, nothing is stopped.
            val connectionStatus = viewModelVpn.connectionState().value

            // Stop a pending or active VPN connection before signing out
            connectionStatus?.let {
                // CONNECTING and CONFIGURATION are cancelled, CONNECTED is disconnected, and every
                // other state is left as it is.
                when (it) {
                    ConnectionState.CONNECTING,
                    ConnectionState.CONFIGURATION -> {
                        viewModelVpn.cancelConnecting()
                    }

                    ConnectionState.CONNECTED -> {
                        viewModelVpn.disconnect()
                    }

                    else -> {}
                }
            }

            // Called right after the stop call returns, for every connection state including null.
            signOut()
        }

        requireView().findViewById<TextView>(ViewIds.pink_a_plan).setOnClickListener {
            commanderMain.openPlans()
        }
    }

    override fun initViewModels() {
        super.initViewModels()

        viewModelAccount = viewModelProvider().get(this, AccountViewModel::class.java)
        viewModelVpn = viewModelProvider().get(this, VpnViewModel::class.java)
    }

    /**
     * Runs when the fragment is toggled with hide/show rather than recreated. Each time it becomes
     * visible again, focus returns to sign-out and account data is reloaded; the result reaches
     * the screen through the accountInfo observer.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            requireView().findViewById<TextView>(ViewIds.fragment_account_sign_out_text_view).requestFocus()
            viewModelAccount.loadAccount()
        }
    }

    /**
     * For premium, up and down point back to the sign-out button itself, so focus can leave only
     * to the left menu. For other statuses, up goes to the banner button and down to the upgrade
     * button, which showUpgradeBanner makes visible for the same status.
     */
    private fun handleAccountStatus(status: AccountStatus) {
        if (status is PremiumAccount) {
            requireView().findViewById<TextView>(ViewIds.fragment_account_sign_out_text_view).apply {
                nextFocusUpId = R.id.fragment_account_sign_out_text_view
                nextFocusLeftId = R.id.menu_my_account_container
                nextFocusDownId = R.id.fragment_account_sign_out_text_view
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.fragment_account_sign_out_text_view).apply {
                nextFocusUpId = R.id.banner_button
                nextFocusLeftId = R.id.menu_my_account_container
                nextFocusDownId = R.id.pink_a_plan
            }
        }
    }

    override fun observeViewModels() {
        super.observeViewModels()

        // Two observers are registered on the same accountStatus LiveData, and both run on each
        // change: this one wires focus, and the later one switches the visible block.
        userViewModel().accountStatus().observe(this, object : Observer<AccountStatus> {
            override fun onChanged(status: AccountStatus) {
                handleAccountStatus(status)
            }
        })

        // A null AccountInfo is ignored, so the previous text stays on screen.
        this.viewModelAccount.accountInfo().observe(this, object : Observer<AccountInfo?> {
            override fun onChanged(t: AccountInfo?) {
                t?.let {
                    showAccountInfo(it)
                }
            }
        })

        userViewModel().accountStatus().observe(this, object : Observer<AccountStatus?> {
            override fun onChanged(t: AccountStatus?) {
                if (t is PremiumAccount) {
                    showPlanDetails()
                } else {
                    showUpgradeBanner()
                }
            }
        })
    }

    /**
     * showUpgradeBanner and showPlanDetails set the same six views to opposite visibilities, so
     * exactly one of the two groups is shown at a time.
     */
    private fun showUpgradeBanner() {
        requireView().findViewById<TextView>(ViewIds.pink_a_plan).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.icon_label_tips).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.label_tips).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.plan).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.label_expires).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.fragment_account_expires_date_text_view).visibility = View.GONE
    }

    private fun showPlanDetails() {
        requireView().findViewById<TextView>(ViewIds.pink_a_plan).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.icon_label_tips).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.label_tips).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.plan).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.label_expires).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.fragment_account_expires_date_text_view).visibility = View.VISIBLE
    }

    private fun showAccountInfo(accountInfo: AccountInfo) {
        requireView().findViewById<TextView>(ViewIds.plan).text = accountInfo.subscription().name()
        requireView().findViewById<TextView>(ViewIds.fragment_account_email_text_view).text = accountInfo.email()

        // Only infinite() == 0 gets a formatted date; any other value shows the infinity text.
        // expiresAt() is scaled by 1000 before formatting, so 1_500 becomes 1_500_000. The L
        // suffix keeps the product in Long arithmetic.
        if (accountInfo.subscription().infinite() == 0) {
            requireView().findViewById<TextView>(ViewIds.fragment_account_expires_date_text_view).text = getString(
                R.string.settings_expires_template,
                Utils.convertTimestampToString(accountInfo.subscription().expiresAt() * 1000L, "MMMM dd, yyyy")
            )
        } else {
            requireView().findViewById<TextView>(ViewIds.fragment_account_expires_date_text_view).text =
                getString(R.string.settings_expires_infinity)
        }
    }
}
