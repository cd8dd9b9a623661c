/*
 * Builds the referral-sharing screen in code and wires four buttons: back, email, copy link and
 * share. Every click first checks isSignedIn() and stops quietly if it is false; otherwise it runs
 * prepareAction() before the chosen action. Each sharing action reads accountInfo from the
 * injected Settings at click time, so nothing happens while it is null. The single toast field is
 * shared across clicks, so at most one copy confirmation is on screen.
 */
package com.alrelin.veepnnew.mobile.presentation.getfree

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.alrelin.veepnnew.domain.global.repository.Settings
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.util.EmailIntentBuilder
import com.ralvidor.connect.R
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject

class GetFreeFragment : BaseFragment() {

    /**
     * Koin Lazy, so Settings is resolved on the first getUserRepository() call rather than when
     * the fragment is constructed.
     */
    private val userLazy = inject<Settings>()
    private val layout = GetFreeLayout()
    private val intentFactory = EmailIntentBuilder()

    /**
     * Holds the last confirmation toast so that a repeat copy can cancel it before showing a new
     * one.
     */
    private var toast: Toast? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without an attached context no view is built, the click listeners stay unbound and null
        // is returned.
        context?.let { context ->
            val colors = AnkoContext.create(context, context)
            layout.createView(colors)
            bindClickListeners()
            return layout.root
        }
        return null
    }

    private fun bindClickListeners() {
        with(layout) {
            toolbar.backButton.setOnClickListener {
                // This early return skips prepareAction() as well as the action whenever
                // isSignedIn() is false.
                if(!isSignedIn()) return@setOnClickListener
                prepareAction().apply {
                    goBack()
                }
            }

            sendEmailButton.setOnClickListener {
                if(!isSignedIn()) return@setOnClickListener
                prepareAction().apply {
                    sendEmail()
                }
            }
            copyLinkButton.setOnClickListener {
                if(!isSignedIn()) return@setOnClickListener
                prepareAction().apply {
                    copyLink()
                }
            }

            shareButton.setOnClickListener {
                if(!isSignedIn()) return@setOnClickListener
                prepareAction().apply {
                    shareLink()
                }
            }
        }
    }

    private fun sendEmail() {
        val intent = buildShareIntent()
        // A null intent means accountInfo was missing, so no chooser is opened and the click has
        // no effect.
        if (intent != null) {
            startEmailChooser(
                intent,
                getString(R.string.share_email_send_email),
                getString(R.string.not_available_email_client)
            )
        }
    }

    private fun copyLink() {
        context?.let { context ->
            val accountInfo = getUserRepository().accountInfo
            if (accountInfo != null) {
                copyToClipboard(context, accountInfo.referralLink)
                showLinkCopiedToast()
            }
        }
    }

    private fun shareLink() {
        val message = buildShareMessage()
        if (message != null) {
            // The single-argument overload carries only the message with no subject, and the
            // chooser gets a null title and null error text.
            val intent = intentFactory.createIntent(message)
            startEmailChooser(intent, null, null)
        }
    }

    private fun buildShareIntent(): Intent? {
        val message = buildShareMessage()
        if (message != null) {
            val subject = getString(R.string.share_email_subject, getString(R.string.app_name))
            return intentFactory.createIntent(subject, message)
        }
        return null
    }

    private fun buildShareMessage(): String? {
        val accountInfo = getUserRepository().accountInfo
        if (accountInfo != null) {
            // Passes the app name and then the referral link as the two format arguments.
            return getString(
                R.string.share_email_message,
                getString(R.string.app_name),
                accountInfo.referralLink
            )
        }
        return null
    }

    private fun showLinkCopiedToast() {
        context?.let { context ->
            toast?.cancel()
            toast = Toast.makeText(context, getString(R.string.share_link_copied), Toast.LENGTH_LONG)
            toast?.show()
        }
    }

    private fun copyToClipboard(context: Context, text: String) {
        val clipboardManager = context.getSystemService(
            Context.CLIPBOARD_SERVICE
        ) as ClipboardManager
        // Replaces whatever the clipboard held with a plain-text clip labelled link.
        clipboardManager.primaryClip = ClipData.newPlainText("link", text)
    }

    private fun getUserRepository(): Settings {
        return userLazy.value
    }

}
