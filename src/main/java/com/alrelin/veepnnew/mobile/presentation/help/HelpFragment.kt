/*
 * Builds the help screen in code and routes its buttons to a feedback email and to the FAQ, terms
 * and privacy pages, which all open through WebViewActivity. Every button except back requires
 * AuthUtils.isSignedIn(); otherwise it calls requireSignIn(null) and does nothing else. The
 * feedback mail is addressed by account type and carries device and user details in its body.
 * Terms and privacy clicks are reported to the injected DomainHolder before the page opens.
 */
package com.alrelin.veepnnew.mobile.presentation.help

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrelin.veepnnew.domain.interactor.DomainHolder
import com.alrelin.veepnnew.domain.global.models.AccountStatus
import com.alrelin.veepnnew.domain.global.models.PremiumAccount
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.mobile.presentation.web_view.WebViewActivity
import com.alrelin.veepnnew.util.AuthUtils
import com.alrelin.veepnnew.util.DeviceInfo
import com.alrelin.veepnnew.util.EmailIntentBuilder
import com.ralvidor.connect.R
import org.jetbrains.anko.AnkoContext
import org.koin.standalone.inject

class HelpFragment : BaseFragment() {

    private val layout = HelpLayout()
    /**
     * Koin resolves this lazily on the first getSupportRepository() call.
     */
    private val supportRepoLazy = inject<DomainHolder>()
    /**
     * Decides which support address feedback goes to; it starts as a premium account.
     */
    private var accountType: AccountStatus = PremiumAccount()
    private val intentFactory = EmailIntentBuilder()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requires an attached fragment, because context!! throws if the context is null at this
        // point.
        layout.createView(AnkoContext.create(context!!, context!!))
        bindClickListeners()
        return layout.root
    }

    private fun bindClickListeners() {
        layout.toolbar.backButton.setOnClickListener {
            goBack()
        }

        layout.feedbackButton.setOnClickListener {
            if (!AuthUtils.isSignedIn()) {
                requireSignIn(null)
                return@setOnClickListener
            }
            sendFeedbackEmail()
        }
        layout.faqButton.setOnClickListener {
            if (!AuthUtils.isSignedIn()) {
                requireSignIn(null)
                return@setOnClickListener
            }
            context?.let {
                WebViewActivity.start(
                    it,
                    it.getString(R.string.faq),
                    it.getString(R.string.faq_link),
                    true
                )
                // Zero animation ids turn off the enter and exit transition into the web view
                // activity.
                requireActivity().overridePendingTransition(0, 0)
            }
        }

        layout.termsButton.setOnClickListener {
            if (!AuthUtils.isSignedIn()) {
                requireSignIn(null)
                return@setOnClickListener
            }
            // The notification goes out before openTerms checks the context, so it is sent even
            // when the page cannot open.
            getSupportRepository().onTermsOfServiceClick()
            openTerms()
        }

        layout.privacyButton.setOnClickListener {
            if (!AuthUtils.isSignedIn()) {
                requireSignIn(null)
                return@setOnClickListener
            }
            getSupportRepository().onPrivacyPolicyClick()
            openPrivacy()
        }
    }

    private fun openTerms() {
        context?.let {
            WebViewActivity.start(
                it,
                getString(R.string.web_view_title_terms_of_service),
                getString(R.string.terms_of_service_link)
            )
            requireActivity().overridePendingTransition(0, 0)
        }
    }

    private fun openPrivacy() {
        context?.let {
            WebViewActivity.start(
                it,
                getString(R.string.web_view_title_privacy_policy),
                getString(R.string.privacy_policy_link)
            )
            requireActivity().overridePendingTransition(0, 0)
        }
    }

    private fun sendFeedbackEmail() {
        val intent = buildFeedbackIntent()
        val title = getString(R.string.feedback_choose_email_client)
        val errorMessage = getString(R.string.not_available_email_client)
        // Passes both the chooser title and the no-email-client text; how they are shown is up to
        // startEmailChooser.
        startEmailChooser(intent, title, errorMessage)
    }

    private fun buildFeedbackIntent(): Intent {
        val email = getSupportEmail()
        val subject = getString(R.string.email_subject_feedback, getString(R.string.app_name))
        val text = buildDebugInfo()
        // Uses the three-argument overload: recipient address, a subject formatted with the app
        // name, and the debug-info body.
        return intentFactory.createIntent(email, subject, text)
    }

    private fun getSupportEmail(): String {
        // Example: a PremiumAccount gets support_email_premium, and any other AccountStatus gets
        // support_email.
        return if (accountType is PremiumAccount) {
            getString(R.string.support_email_premium)
        } else {
            getString(R.string.support_email)
        }
    }

    // OS name, device model, OS version and user id for the feedback mail body
    private fun buildDebugInfo(): String {
        // Falls back to 0 when no user has been loaded yet, so the body still formats.
        val userId = getGlobal().user.value?.id ?: 0
        // The format arguments go in this order: OS label, device model, OS release string, user
        // id.
        return getString(
            R.string.unable_to_connect_mail_text,
            getString(R.string.os),
            DeviceInfo.model(),
            Build.VERSION.RELEASE,
            userId
        )
    }

    private fun getSupportRepository(): DomainHolder {
        return supportRepoLazy.value
    }

}
