/*
 * Shows the subscription plans screen, which reports a premium-shown event when created and adapts
 * its behaviour to a NavigationType read from the arguments. While the view is at least STARTED,
 * it collects the view model's flows: it fills the price labels, toggles the skip button, and ends
 * the pending action when a subscribe, sign-in or restore result arrives. Plan and link clicks go
 * through the base class's click guard, then start a purchase or open a web page. After a purchase
 * result or a skip, navigateAfterAction picks the next screen from the navigation type.
 */
package com.jaldatra.presentation

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavDeepLinkRequest
import base.BaseFragment
import com.constant.NavigationType
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.ralvidor.connect.R
import subscription3.SubscriptionsViewModel
import java.util.concurrent.TimeUnit

class SubscriptionsFragment : BaseFragment() {

    /**
     * Stays SUBSCRIPTIONS when no arguments are given, and navigateAfterAction does nothing for
     * that value.
     */
    private var navigationType: NavigationType = NavigationType.SUBSCRIPTIONS

    private val argTypeKey = "type"

    private val subscriptionViewModel: SubscriptionsViewModel by viewModel()

    private fun loadSubscriptions() {
        // Sends whatever navigation type is set when onCreate runs.
        subscriptionViewModel.trackPremiumShown(navigationType)
    }

    private fun navigateAfterAction() {
        // INTRO opens the sign-up deep link with SUBSCRIPTIONS as its last path segment. MAIN goes
        // back. Every other type, including the default, stays on this screen.
        when (navigationType) {
            NavigationType.INTRO -> navigateToDeepLink("android-app://authorization/singup/${NavigationType.SUBSCRIPTIONS}")
            NavigationType.MAIN -> requireActivity().onBackPressed()
            else -> {}
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_subscriptions

    override fun readArguments() {
        arguments?.let {
            // When a bundle is present it must hold a NavigationType under "type": a missing key
            // gives null, and the cast to the non-null type then throws.
            navigationType = it.get(argTypeKey) as NavigationType
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enter transition waits until it is started or 100 ms have passed, whichever comes
        // first.
        postponeEnterTransition(100, TimeUnit.MILLISECONDS)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewLifecycleOwner.lifecycleScope.launch {
            // Each collector is cancelled when the view drops below STARTED and is relaunched when
            // it returns, so every flow is collected again after each restart.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // A subscribe result both ends the action and navigates, while sign-in only
                    // ends the action and restore calls its own handler.
                    subscriptionViewModel.subscribeFlow.collect {
                        onActionFinished()
                        navigateAfterAction()
                    }
                }

                launch {
                    subscriptionViewModel.signInFlow.collect {
                        onActionFinished()
                    }
                }

                launch {
                    subscriptionViewModel.restoreFlow.collect {
                        onRestoreFinished()
                    }
                }

                launch {
                    subscriptionViewModel.skipButtonVisible.collect { isVisible ->
                        if (navigationType == NavigationType.INTRO) {
                            view!!.findViewById<ImageButton>(R.id.skip_button).visibility =
                                if (isVisible) View.VISIBLE else View.GONE
                        }
                    }
                }

                launch {
                    // Maps product id to a price string. Ids other than the three below are
                    // ignored, and a null map leaves the three plan labels as they were.
                    subscriptionViewModel.priceFlow.collect { prices ->
                        prices?.keys?.forEach { productId ->
                            when (productId) {
                                "weekly_subscription" -> view!!.findViewById<TextView>(R.id.weekly_price_text).text = getString(
                                    R.string.weekly_price_format,
                                    prices[productId]!!
                                )

                                "monthly_subscription_without_trial" -> view!!.findViewById<TextView>(R.id.monthly_price_text).text = getString(
                                    R.string.monthly_price_format,
                                    prices[productId]!!
                                )

                                "yearly_subscription_without_trial" -> view!!.findViewById<TextView>(R.id.yearly_price_text).text = getString(
                                    R.string.yearly_price_format,
                                    prices[productId]!!
                                )
                            }
                        }

                        // Missing prices become empty strings so the summary is still formatted.
                        // For example, a map holding only weekly "2.99" fills the summary with "",
                        // "2.99", "".
                        val yearly = prices?.get("yearly_subscription_without_trial") ?: ""
                        val weekly = prices?.get("weekly_subscription") ?: ""
                        val monthly = prices?.get("monthly_subscription_without_trial") ?: ""
                        view!!.findViewById<TextView>(R.id.prices_summary_text).text =
                            getString(R.string.prices_summary_format, yearly, weekly, monthly)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadSubscriptions()
    }

    private fun openFirstWebPage() {
        // The Uri builder encodes the URL and title as query parameters of the web-view deep link.
        val uri = Uri.parse("android-app://web-view/").buildUpon()
            .appendQueryParameter("extra_url", getString(R.string.first_page_url))
            .appendQueryParameter("extra_title", getString(R.string.first_page_title))
            .build()
        navigate(NavDeepLinkRequest.Builder.fromUri(uri).build())
    }

    private fun openSecondWebPage() {
        val uri = Uri.parse("android-app://web-view/").buildUpon()
            .appendQueryParameter("extra_url", getString(R.string.second_page_url))
            .appendQueryParameter("extra_title", getString(R.string.second_page_title))
            .build()
        navigate(NavDeepLinkRequest.Builder.fromUri(uri).build())
    }

    override fun setupClickListeners() {
        // Unlike the other handlers, skip does not check isClickAllowed or call onActionClicked.
        // It tracks the skip with the current type and then navigates as a purchase would.
        view!!.findViewById<ImageButton>(R.id.skip_button).setOnClickListener {
            subscriptionViewModel.trackPremiumSkipped(navigationType)
            navigateAfterAction()
        }

        view!!.findViewById<LinearLayout>(R.id.monthly_plan_layout).setOnClickListener {
            // Each purchase handler asks the base class whether a click is allowed, marks the
            // action as started, and then passes the activity and navigation type to the view
            // model.
            if (!isClickAllowed()) return@setOnClickListener
            onActionClicked()
            subscriptionViewModel.buyMonthly(requireActivity(), navigationType)
        }

        view!!.findViewById<LinearLayout>(R.id.yearly_plan_layout).setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            onActionClicked()
            subscriptionViewModel.buyYearly(requireActivity(), navigationType)
        }

        view!!.findViewById<LinearLayout>(R.id.third_plan_layout).setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            onActionClicked()
            subscriptionViewModel.buyThirdPlan(requireActivity(), navigationType)
        }

        view!!.findViewById<TextView>(R.id.weekly_plan_button).setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            onActionClicked()
            subscriptionViewModel.buyWeekly(requireActivity(), navigationType)
        }

        // The two legal-page links use the same guard, then navigate to the web-view deep link.
        view!!.findViewById<TextView>(R.id.first_page_link).setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            onActionClicked()
            openFirstWebPage()
        }

        view!!.findViewById<TextView>(R.id.second_page_link).setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            onActionClicked()
            openSecondWebPage()
        }
    }
}
