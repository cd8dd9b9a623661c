/*
 * Fragment screen for sharing the user's account link. onCreateView binds an Anko-built layout and
 * wires four buttons. Each button handler first passes canHandleClick and then beforeAction. The
 * link comes from accountGateway.accountInfo(); when that is null, copy, email and send do
 * nothing. Email and plain sharing both use the message from buildShareMessage and hand an intent
 * to startChooserIntent, while copying writes to the clipboard and shows a toast.
 */
package com.alrelin.veepnnew.presentation.getfree

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.alrelin.veepnnew.utils.EmailIntentBuilder
import com.alrelin.veepnnew.domain.global.gateways.AccountGateway
import com.alrelin.veepnnew.presentation.global.base.BaseFragment
import com.ralvidor.connect.R
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject

internal class GetFreeFragment : BaseFragment() {

    private val accountGateway: AccountGateway by inject()
    private val view = GetFreeView()

    /**
     * Holds the last toast so a repeated copy cancels it rather than stacking a second one behind
     * it.
     */
    private var shareToast: Toast? = null

    private val emailIntentBuilder = EmailIntentBuilder()

    /**
     * Called only from onCreateView, after view.bind; a click rejected by canHandleClick skips
     * both beforeAction and the action.
     */
    private fun createDismissListener() {
        view.getFreeContainer().getFreeButton().setOnClickListener {
            if (!canHandleClick()) return@setOnClickListener
            beforeAction()
            onGetFreeClicked()
        }
        view.copyLinkButton().setOnClickListener {
            if (!canHandleClick()) return@setOnClickListener
            beforeAction()
            onCopyLinkClicked()
        }

        view.emailButton().setOnClickListener {
            if (!canHandleClick()) return@setOnClickListener
            beforeAction()
            onEmailShareClicked()
        }

        view.sendLinkButton().setOnClickListener {
            if (!canHandleClick()) return@setOnClickListener
            beforeAction()
            onSendLinkClicked()
        }
    }

    private fun onGetFreeClicked() {
        // The "get free" button only leaves the screen.
        navigateBack()
    }

    private fun onEmailShareClicked() {
        startAuthorization()
    }

    /**
     * Despite the name, this only opens an email chooser, and nothing starts when
     * createEmailIntent returns null.
     */
    private fun startAuthorization() {
        val intent = createEmailIntent()
        if (intent != null) {
            val text = getString(R.string.share_email_send_email)
            val errorText = getString(R.string.not_available_email_client)

            startChooserIntent(intent, text, errorText)
        }
    }

    private fun onCopyLinkClicked() {
        copyLink()
    }

    private fun copyLink() {
        context?.let { context ->

            accountGateway.accountInfo()?.let { account ->
                copyToClipboard(context, account.link())
                showLinkCopiedToast()
            }
        }
    }

    private fun onSendLinkClicked() {
        sendLink()
    }

    private fun copyToClipboard(context: Context, link: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("link", link))
    }

    /**
     * Unlike the email path, the chooser gets no title and no error message.
     */
    private fun sendLink() {
        buildShareMessage()?.let { message ->
            startChooserIntent(
                emailIntentBuilder.buildSharingIntentForMessage(message),
                title = null,
                errorMessage = null
            )
        }
    }

    private fun createEmailIntent(): Intent? {
        buildShareMessage()?.let { message ->
            val subject = getString(R.string.share_email_subject, getString(R.string.app_name))
            return emailIntentBuilder.buildEmailIntentForMessage(subject, message)
        }
        return null
    }

    /**
     * Shared by the email and plain share paths; a null account gives null, which makes both
     * callers skip.
     */
    private fun buildShareMessage(): String? {
        return accountGateway.accountInfo()?.let { account ->
            getString(R.string.share_email_message, getString(R.string.app_name), account.link())
        }
    }

    private fun showLinkCopiedToast() {
        context?.let {
            shareToast?.cancel()
            shareToast = Toast.makeText(it, getString(R.string.share_link_copied), Toast.LENGTH_LONG)
            shareToast?.show()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no context attached, no layout is bound and null is returned.
        context?.let {
            view.bind(AnkoContext.create(it, it))
            createDismissListener()

            return view.root()
        }
        return null
    }
}
