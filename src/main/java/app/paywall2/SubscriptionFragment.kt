/*
 * Shows a subscription dialog with yearly and monthly price buttons, sharing the activity-scoped
 * PaywallViewModel so purchase state is shared with the hosting activity. Clicking a button starts
 * a purchase tagged with the placement, which is read from arguments whenever the fragment becomes
 * visible. Purchases are restored on view creation, and products are queried on every resume.
 * While the view is at least STARTED, four collectors react to view-model flows: success fires the
 * host's ad tag, loading toggles a dialog, failure shows a toast, and product results fill the
 * price labels.
 */
package app.paywall2

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.core.BaseDialogFragment
import app.ui.viewext.setNextFocusStart
import by.kirich1409.viewbindingdelegate.viewBinding
import com.main.tv.databinding.FragmentSubscriptionsBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class SubscriptionFragment : BaseDialogFragment(R.layout.fragment_subscriptions) {

    private val viewModel: PaywallViewModel by activityViewModel()

    private val binding: FragmentSubscriptionsBinding by viewBinding(FragmentSubscriptionsBinding::bind)

    /**
     * Set only in onHiddenChanged; a click before the fragment is first unhidden sends an empty
     * placement through orEmpty.
     */
    private var placementArg: String? = null

    override fun onBeforeViews() {
        super.onBeforeViews()
        binding.yearPrice.setOnClickListener(::onYearlyClick)
        binding.monthPrice.setOnClickListener(::onMonthlyClick)
    }

    override fun launchOnViewLifecycle() {
        super.launchOnViewLifecycle()
        viewLifecycleOwner.lifecycleScope.launch {
            // Cancels all collectors when the view stops and relaunches them on start, so views
            // are not touched while stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collector needs its own launch because collect suspends until cancelled,
                // which would block any collector after it.
                launch {
                    viewModel.purchaseSuccessFlow.collect {
                        host?.executeTagAndShowAd("SUBSCRIPTION_FRAGMENT_AFTER_PURCHASE")
                    }
                }

                launch {
                    viewModel.loadingFlow.collect { loading ->
                        if (loading) showLoadingDialog() else dismissLoadingDialog()
                    }
                }

                launch {
                    viewModel.purchaseFailureFlow.collect {
                        Toast.makeText(requireContext(), "fail subscription", Toast.LENGTH_SHORT)
                            .show()

                    }
                }


                launch {
                    // Only the listed product ids update a label; other keys are ignored, and if
                    // both ids of a period are present, the later key's price wins.
                    viewModel.purchaseResults.collect { results ->
                        results.keys.forEach {
                            when (it) {
                                "veepn.2021.account.1month.7days_trial",
                                "veepn.2020.account.1month.7days_trial",
                                -> {
                                    val month =
                                        results[it]?.formattedPrice
                                    binding.tvSubsMonth.text =
                                        getString(R.string.month_s, month)
                                }
                                "veepn.2020.account.1year.7days_trial",
                                "veepn.2021.account.1year.7days_trial",
                                -> {
                                    // Despite its name, this holds the yearly price.
                                    val month =
                                        results[it]?.formattedPrice
                                    binding.tvSubsYear.text =
                                        getString(R.string.year_s, month)
                                }
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * Runs only when the hidden state changes, so each reshow re-reads the placement, refocuses
     * the yearly button and tracks one more screen view.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            placementArg = requireArgs().getString("placement arg")
            binding.yearPrice.requestFocus()
            viewModel.trackPremiumScreenShown(placementArg.orEmpty())
        }
    }

    override fun onResume() {
        super.onResume()
        // Queried on every resume so prices refresh after returning to the screen.
        viewModel.queryAmazonProducts()

        // Moving focus toward the start from either price button goes to vgTabs.
        binding.yearPrice.setNextFocusStart(R.id.vgTabs)
        binding.monthPrice.setNextFocusStart(R.id.vgTabs)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.restorePurchases()
    }

    private fun onYearlyClick(view: View) {
        viewModel.launchAnnualPurchase(requireActivity(), placementArg.orEmpty())
    }

    private fun onMonthlyClick(view: View) {
        viewModel.launchMonthlyPurchase(requireActivity(), placementArg.orEmpty())
    }
}
