/*
 * Shows the subscription plans screen and passes its taps and exit decisions to
 * SubscriptionsViewModel. onCreate gets the view model, registers the LiveData observers, reads
 * the NavigationType argument and passes it to the view model, in that order. The stored
 * navigationType is shared by every handler: it is sent with each plan start and with close, and
 * it decides how the screen is left. Plan, privacy and terms taps go through the base class click
 * guard. Dismiss events refresh the content and then navigate away.
 */
package com.alrelin.veepnnew.mobile.presentation.subscriptions

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alrelin.veepnnew.R.id as ViewIds
import com.alrelin.veepnnew.mobile.presentation.global.NavigationType
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment2
import com.alrelin.veepnnew.mobile.presentation.web_view.WebViewActivity
import com.ralvidor.connect.R

class SubscriptionsFragment : BaseFragment2() {

    private lateinit var subscriptionsViewModel: SubscriptionsViewModel
    /**
     * Bundle key the caller must use when putting the NavigationType into the fragment arguments.
     */
    private val typeArgKey: String = "type"
    /**
     * Used when the fragment has no arguments. With this value handleBackNavigation does nothing.
     */
    private var navigationType: NavigationType = NavigationType.SUBSCRIPTIONS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subscriptionsViewModel = ViewModelProviders.of(this).get(SubscriptionsViewModel::class.java)

        // Observers are registered before the argument is read. This works because they only fire
        // once the fragment is started, and by then navigationType is already set.
        observeViewModel()
        readNavigationArgument()
        applyNavigationType()
    }


    private fun readNavigationArgument() {
        arguments?.let {
            // When arguments exist they must hold a NavigationType under "type". A missing key
            // gives null, and the cast then throws.
            navigationType = it[typeArgKey] as NavigationType
        }
    }

    private fun applyNavigationType() {
        subscriptionsViewModel.setNavigationType(navigationType)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_subcriptions
    }

    override fun setupClickListeners() {
        requireView().findViewById<ImageButton>(ViewIds.close_image_view).setOnClickListener {
            // The view model is told about the close before the fragment navigates away, so it
            // sees the screen's type while the screen is still shown.
            subscriptionsViewModel.onCloseClick(navigationType)
            handleBackNavigation()
        }
        requireView().findViewById<LinearLayout>(ViewIds.first_plan_layout).setOnClickListener {
            // Each plan and link tap runs only when isClickAllowed returns true, and
            // resetClickState is called before the action starts.
            if (!isClickAllowed()) return@setOnClickListener
            resetClickState()
            // The activity is passed, not the fragment, so the view model can start the plan from
            // it.
            subscriptionsViewModel.startPlanOne(requireActivity(),navigationType)
        }

        requireView().findViewById<LinearLayout>(ViewIds.second_plan_layout).setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            resetClickState()
            subscriptionsViewModel.startPlanTwo(requireActivity(),navigationType)
        }

        requireView().findViewById<LinearLayout>(ViewIds.third_plan_layout).setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            resetClickState()
            subscriptionsViewModel.startPlanThree(requireActivity(),navigationType)
        }

        requireView().findViewById<TextView>(ViewIds.fourth_plan_text_view).setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            resetClickState()
            subscriptionsViewModel.startPlanFour(requireActivity(),navigationType)
        }


        requireView().findViewById<TextView>(ViewIds.privacy_policy_text_view).setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            resetClickState()
           showPrivacyPolicy()
        }

        requireView().findViewById<TextView>(ViewIds.terms_of_service_text_view).setOnClickListener {
            if (!isClickAllowed()) return@setOnClickListener
            resetClickState()
            showTermsOfService()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Bound to the fragment, as this runs from onCreate before any view exists; the observers
        // only fire while it is started, when its view is there.

        subscriptionsViewModel.dismissEvent().observe(this, object : Observer<Void> {
            override fun onChanged(event: Void?) {
                // Content is refreshed before leaving, so the screen shows the current state even
                // when the MAIN and INTRO branches don't apply.
                refreshContent()
                handleBackNavigation()
            }
        })

        subscriptionsViewModel.refreshEvent().observe(this, object : Observer<Void> {
            override fun onChanged(event: Void?) {
                refreshContent()
            }
        })

        subscriptionsViewModel.thirdEvent().observe(this, object : Observer<Void> {
            override fun onChanged(event: Void?) {
                handleThirdEvent()
            }
        })

        // The close button visibility only applies to the intro flow
        subscriptionsViewModel.closeButtonVisibility().observe(this, object : Observer<Boolean>{
            override fun onChanged(visible: Boolean?) {
                if (navigationType == NavigationType.INTRO) {
                    // The view is looked up on each change rather than cached, because the view
                    // does not exist yet when this observer is registered. A null value throws at
                    // the !! check.
                    requireView().findViewById<ImageButton>(ViewIds.close_image_view).visibility =
                        if (visible!!) View.VISIBLE else View.GONE
                }
            }
        } )
    }

    // Leaves the screen depending on where it was opened from
    private fun handleBackNavigation(){

        // Only INTRO and MAIN leave the screen. INTRO moves forward to sign-up, and MAIN pops back
        // through the activity. Every other type, including the default, stays on this screen.
        when(navigationType){
            NavigationType.INTRO -> navigateTo(R.id.action_subscriptionsFragment_to_signUpFragment)
            NavigationType.MAIN -> requireActivity().onBackPressed()
            else -> {}
        }

    }

    private fun showTermsOfService() {

        // A web page opens only while the fragment is attached; otherwise the tap is ignored. The
        // title and URL both come from string resources.
        context?.let{
            val title = getString(R.string.web_view_title_terms_of_service)
            val url = getString(R.string.terms_of_service_link)
            WebViewActivity.start(it,title,url)
        }
    }

    private fun showPrivacyPolicy(){
        context?.let{
            val title = getString(R.string.web_view_title_privacy_policy)
            val url = getString(R.string.privacy_policy_link)
            WebViewActivity.start(it,title,url)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
