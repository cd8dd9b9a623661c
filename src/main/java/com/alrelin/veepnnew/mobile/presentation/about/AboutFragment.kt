/*
 * Builds the about screen from an Anko-based view holder and wires up its back, terms and privacy
 * buttons. The terms and privacy buttons first check AuthUtils.isAllowed. When that check fails
 * they show a dialog; otherwise they open a WebViewActivity with a title and link taken from
 * string resources. The screen switches to the web view without transition animations.
 */
package com.alrelin.veepnnew.mobile.presentation.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.alrelin.veepnnew.mobile.presentation.web_view.WebViewActivity
import com.alrelin.veepnnew.util.AuthUtils
import com.ralvidor.connect.R
import org.jetbrains.anko.AnkoContext

class AboutFragment : BaseFragment() {

    private val viewHolder = AboutViewHolder()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        // The views must exist before setupClickListeners runs, because the listeners attach to
        // views the holder owns.
        viewHolder.createView(AnkoContext.create(requireContext(), requireContext()))

        setupClickListeners()

        return viewHolder.rootView()
    }

    private fun setupClickListeners() {
        viewHolder.toolbar().backButton().setOnClickListener { goBack() }
        viewHolder.termsButton()
            .setOnClickListener {
                if (!AuthUtils.isAllowed()) {
                    // A blocked check shows the dialog and opens no page.
                    showDialog(null)
                } else {
                    openTermsOfService()
                }
            }
        viewHolder.privacyButton().setOnClickListener {
            if (!AuthUtils.isAllowed()) {
                showDialog(null)
            } else {
                openPrivacyPolicy()
            }
        }
    }

    private fun openTermsOfService() {
        // context is null once the fragment is detached, and then nothing opens; requireActivity
        // inside this block depends on the same attached state.
        context?.let {
            WebViewActivity.start(
                it,
                getString(R.string.web_view_title_terms_of_service),
                getString(R.string.terms_of_service_link),
            )
            // Passing 0 for both arguments removes the enter and exit animations.
            requireActivity().overridePendingTransition(0, 0)
        }
    }

    private fun openPrivacyPolicy() {
        context?.let {
            WebViewActivity.start(
                it,
                getString(R.string.web_view_title_privacy_policy),
                getString(R.string.privacy_policy_link),
            )
            requireActivity().overridePendingTransition(0, 0)
        }
    }

}
