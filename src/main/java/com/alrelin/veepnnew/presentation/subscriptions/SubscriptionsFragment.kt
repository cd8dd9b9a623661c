/*
 * Shows the subscription offers and sends each purchase choice to SubscriptionsViewModel along
 * with a NavigationType read from the fragment arguments. onCreate passes that type to the view
 * model. The type also decides what leaving the screen does: INTRO goes to sign-up, MAIN goes back
 * through the activity, and any other value does nothing. Click handlers set in observeViewModel
 * forward choices to the view model. createDismissListener reacts to the view model's events by
 * toggling a loading dialog, navigating back, or showing or hiding the close button.
 */
package com.alrelin.veepnnew.presentation.subscriptions

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alrelin.veepnnew.AppIds.IntroIds
import com.alrelin.veepnnew.presentation.global.NavigationType
import com.alrelin.veepnnew.presentation.global.base.BaseXmlFragment
import com.alrelin.veepnnew.presentation.web_view.WebViewActivity
import com.ralvidor.connect.R

class SubscriptionsFragment : BaseXmlFragment() {

    private lateinit var subscriptionsViewModel: SubscriptionsViewModel

    private val typeArgKey = "type"
    /**
     * Stays SUBSCRIPTIONS when there are no arguments, and in that case handleBackNavigation does
     * nothing.
     */
    private var navigationType: NavigationType = NavigationType.SUBSCRIPTIONS

    private fun loadNavigationType() {
        arguments?.let {
            // If arguments exist but hold no NavigationType under "type", this cast to a non-null
            // type throws.
            navigationType = it.get(typeArgKey) as NavigationType
        }
    }

    private fun sendNavigationType() {
        subscriptionsViewModel.setNavigationTypeState(navigationType)
    }

    private fun handleBackNavigation() {
        when (navigationType) {
            NavigationType.INTRO -> {
                navigateToDestination(R.id.action_subscriptionsFragment_to_signUpFragment)
            }
            NavigationType.MAIN -> {
                // Uses the activity's own back handling instead of a fixed navigation action.
                requireActivity().onBackPressed()
            }
            else -> {
            }
        }
    }

    private fun openServiceTerms() {
        // A null context, as when the fragment is detached, means the terms page is not opened.
        context?.let {
            WebViewActivity.start(
                    it,
                    title = getString(R.string.web_view_title_terms_of_service),
                    url = getString(R.string.terms_of_service_link)
            )
        }
    }

    override fun startAuthorization(): Int {
        return R.layout.fragment_subcriptions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subscriptionsViewModel = ViewModelProviders.of(this).get(SubscriptionsViewModel::class.java)
        loadNavigationType()
        sendNavigationType()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are bound to viewLifecycleOwner, which exists only from here on.
        createDismissListener()
        val serviceTermsTextView = requireView().findViewById<TextView>(IntroIds.service_terms_text_view)
        // OR-ing keeps the existing paint flags and only adds the underline.
        serviceTermsTextView.paintFlags = serviceTermsTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    override fun observeViewModel() {
        val closeImageView = requireView().findViewById<ImageButton>(IntroIds.close_image_view)
        closeImageView.setOnClickListener {
            // The view model is told first, then the fragment navigates at once without waiting
            // for a navigate-back event.
            subscriptionsViewModel.onCloseClick(navigationType)
            handleBackNavigation()
        }

        val containerMonthsLinearLayout = requireView().findViewById<LinearLayout>(IntroIds.container_months_linear_layout)
        containerMonthsLinearLayout.setOnClickListener {
            // Each purchase tap acts only when isActive() returns true, and it calls
            // handleViewClick() before handing the activity and navigation type to the view model.
            if (isActive()) {
                handleViewClick()
                subscriptionsViewModel.onMonthsClick(requireActivity(), navigationType)
            }
        }

        val containerWeeklyLinearLayout = requireView().findViewById<LinearLayout>(IntroIds.container_weekly_linear_layout)
        containerWeeklyLinearLayout.setOnClickListener {
            if (isActive()) {
                handleViewClick()
                subscriptionsViewModel.onWeeklyClick(requireActivity(), navigationType)
            }
        }

        val containerYearLinearLayout = requireView().findViewById<LinearLayout>(IntroIds.container_year_linear_layout)
        containerYearLinearLayout.setOnClickListener {
            if (isActive()) {
                handleViewClick()
                subscriptionsViewModel.onYearClick(requireActivity(), navigationType)
            }
        }

        val continueTextView = requireView().findViewById<TextView>(IntroIds.continue_text_view)
        continueTextView.setOnClickListener {
            if (isActive()) {
                handleViewClick()
                subscriptionsViewModel.onContinueClick(requireActivity(), navigationType)
            }
        }

        val serviceTermsTextView = requireView().findViewById<TextView>(IntroIds.service_terms_text_view)
        serviceTermsTextView.setOnClickListener {
            if (isActive()) {
                handleViewClick()
                openServiceTerms()
            }
        }
    }

    override fun createDismissListener() {
        super.createDismissListener()

        subscriptionsViewModel.getNavigateBackEvent().observe(viewLifecycleOwner, Observer {
            // The loading dialog is hidden before leaving, so it is not left on screen after
            // navigation.
            hideLoadingDialog()
            handleBackNavigation()
        })
        subscriptionsViewModel.getHideLoadingEvent().observe(viewLifecycleOwner, Observer {
            hideLoadingDialog()
        })
        subscriptionsViewModel.getShowLoadingEvent().observe(viewLifecycleOwner, Observer {
            showLoadingDialog()
        })
        subscriptionsViewModel.getCloseButtonVisibility().observe(viewLifecycleOwner, Observer { needSetController: Boolean ->
            if (navigationType == NavigationType.INTRO) {
                val closeImageView = requireView().findViewById<ImageButton>(IntroIds.close_image_view)
                closeImageView.visibility = if (needSetController)
                    View.VISIBLE
                else
                    View.GONE
            }
        })
    }
}
