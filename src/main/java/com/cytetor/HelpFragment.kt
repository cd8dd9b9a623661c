/*
 * Builds the help screen, whose buttons send feedback by email or open the FAQ, terms of service
 * and privacy policy in an in-app web view. onCreateView builds the Anko layout and then wires the
 * click listeners. Every listener except back checks accountState.isConnected() first, and when
 * offline it shows the no-connection dialog instead. Pages open through a deep link built in
 * openWebView. Feedback runs in a coroutine because its body waits for the first user value from
 * userProfile.
 */
package com.cytetor

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDeepLinkRequest
import app.device.info.DeviceUtilsProvider
import app.help.HelpScreenBuilder
import app.help.R
import app.services.ServiceLocator
import app.ui.base.BaseFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import network.NetworkMonitor
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import tracking.AnalyticsPlatform
import app.user2.UserGateway

class HelpFragment : BaseFragment() {

    private val binding = HelpScreenBuilder()

    private val analytics: ServiceLocator by inject()

    private val accountState: NetworkMonitor by inject()

    private val sessionInfo: DeviceUtilsProvider by inject()

    private val userProfile: UserGateway by inject()

    private val supportEmail: String
        get() = getString(R.string.support_email)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must be built first, because setupClickListeners and the returned
        // binding.root both read views from binding.
        binding.create(AnkoContext.create(requireContext(), requireContext()))
        setupClickListeners()
        return binding.root
    }

    private fun setupClickListeners() {
        binding.toolbarComponent.backButton.setOnClickListener {
            navigateBack()
        }
        binding.sendFeedback.setOnClickListener {
            // If there is no connection, the dialog is shown with null and the listener returns
            // without starting the action.
            if (!accountState.isConnected()) {
                showNoConnectionDialog(null)
                return@setOnClickListener
            }
            reportProblem()
        }
        binding.faq.setOnClickListener {
            if (!accountState.isConnected()) {
                showNoConnectionDialog(null)
                return@setOnClickListener
            }
            // Only the FAQ passes true here, so is_support is "true" for it and "false" for the
            // terms and privacy pages, which use the default.
            openWebView(getString(R.string.faq), getString(R.string.faq_link), true)
        }
        binding.termsOfService.setOnClickListener {
            if (!accountState.isConnected()) {
                showNoConnectionDialog(null)
                return@setOnClickListener
            }
            // The event is logged only after the connection check passes, so offline taps are
            // never counted.
            analytics.tracker.logEvent("Terms of service clicked", arrayOf(AnalyticsPlatform.AMPLITUDE))
            openTermsOfService()
        }
        binding.privacyPolicy.setOnClickListener {
            if (!accountState.isConnected()) {
                showNoConnectionDialog(null)
                return@setOnClickListener
            }
            analytics.tracker.logEvent("Privacy policy clicked", arrayOf(AnalyticsPlatform.AMPLITUDE))
            openPrivacyPolicy()
        }
    }

    /**
     * For example, the title "FAQ" with supportUrl true gives
     * web-view/?extra_url=<url>&extra_title=FAQ&is_support=true, with the builder encoding each
     * value.
     */
    private fun openWebView(title: String, url: String, supportUrl: Boolean = false) {
        // the web view screen is reached through a deep link carrying its arguments as query parameters
        val uri = Uri.parse("android-app://web-view/").buildUpon()
            .appendQueryParameter("extra_url", url)
            .appendQueryParameter("extra_title", title)
            .appendQueryParameter("is_support", supportUrl.toString())
            .build()
        navigateWithAction(NavDeepLinkRequest.Builder.fromUri(uri).build())
    }

    private fun reportProblem() {
        //show email client picker to handle intent
        lifecycleScope.launch {
            // Building the intent suspends until userProfile emits a user. lifecycleScope cancels
            // this work if the fragment's lifecycle ends first.
            val intent = createReportProblemIntent()
            startEmailIntent(
                intent,
                getString(R.string.feedback_choose_email_client),
                getString(R.string.not_available_email_client)
            )
        }
    }

    @SuppressLint("StringFormatMatches")
    private suspend fun getFeedbackText(): String {
        // Only the first emission is used, and a null user makes the uid 0.
        val user = userProfile.observeUser().first()
        val uid = user?.id ?: 0
        val header = getString(R.string.feedback_header)
        val os = sessionInfo.getDeviceIdentifier()
        val version = Build.VERSION.RELEASE
        // The header, device identifier, OS release and uid fill the format arguments of
        // feedback_body in this order.
        return getString(R.string.feedback_body, header, os, version, uid)
    }

    private suspend fun createReportProblemIntent(): Intent {
        val supportEmail = supportEmail
        val emailSubject = getString(R.string.email_subject, getString(R.string.app_name))
        val emailBody = getFeedbackText()

        return Intent(Intent.ACTION_SEND).apply {
            // The rfc822 type limits the chooser to apps that handle email messages. EXTRA_EMAIL
            // takes an array, so the single address is wrapped.
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
            putExtra(Intent.EXTRA_SUBJECT, emailSubject)
            putExtra(Intent.EXTRA_TEXT, emailBody)
        }
    }

    private fun openPrivacyPolicy() {
        openWebView(
            title = getString(R.string.web_view_title_privacy_policy),
            url = getString(R.string.privacy_policy_link)
        )
    }

    private fun openTermsOfService() {
        openWebView(
            title = getString(R.string.web_view_title_terms_of_service),
            url = getString(R.string.terms_of_service_link)
        )
    }
}
