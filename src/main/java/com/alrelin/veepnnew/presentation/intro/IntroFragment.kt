/*
 * Shows one intro screen whose content depends on an IntroType passed in the fragment arguments
 * under "type". onCreate reads that type, stores it in IntroViewModel and asks the view model to
 * load the matching IntroItem. Once the view exists, createDismissListener subscribes to that item
 * and to three navigation events, and binds the item into the image, title, message and log-in
 * views. observeViewModel sends continue and log-in taps back to the view model, and the fragment
 * maps each event it then emits to a fixed navigation action.
 */
package com.alrelin.veepnnew.presentation.intro

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alrelin.veepnnew.AppIds.IntroIds
import com.alrelin.veepnnew.domain.global.models.IntroItem
import com.alrelin.veepnnew.domain.global.models.IntroType
import com.alrelin.veepnnew.presentation.global.base.BaseXmlFragment
import com.ralvidor.connect.R
import org.a.a.n

class IntroFragment : BaseXmlFragment() {

    private val typeArgKey = "type"
    /**
     * Stays null when there are no arguments; while null, the view model never learns the type and
     * the continue tap does nothing.
     */
    private var introType: IntroType? = null

    private lateinit var introViewModel: IntroViewModel

    private fun loadIntroType() {
        arguments?.let {
            // If arguments exist but hold no IntroType under "type", this cast to a non-null type
            // throws.
            introType = it.get(typeArgKey) as IntroType
        }
    }

    private fun sendIntroTypeEvent() {
        introType?.let {
            introViewModel.loadIntroItem(it)
        }
    }

    private fun setIntroTypeState() {
        introType?.let {
            introViewModel.setIntroType(it)
        }
    }

    private fun bindIntroItem(introItem: IntroItem) {
        val introImageView = requireView().findViewById<ImageView>(IntroIds.intro_image)
        val image = n.a(requireContext(), introItem.imageName)
        introImageView.setImageResource(image.resourceId)

        val introTitle = requireView().findViewById<TextView>(IntroIds.intro_title)
        introTitle.text = introItem.title

        val introMessage = requireView().findViewById<TextView>(IntroIds.intro_message)
        introMessage.text = introItem.message

        val introLogInContainer = requireView().findViewById<LinearLayout>(IntroIds.intro_log_in_container)
        // INVISIBLE keeps the container's space, so the layout does not shift between screens; a
        // FIRST item shows it and any other type hides it.
        introLogInContainer.visibility = if (introItem.type == IntroType.FIRST)
            View.VISIBLE
        else
            View.INVISIBLE
    }

    private fun navigateToSignIn() {
        navigateToDestination(R.id.action_firstIntroFragment_to_signInFragment)
    }

    private fun navigateToSecondIntro() {
        navigateToDestination(R.id.action_firstIntroFragment_to_secondIntroFragment)
    }

    private fun navigateToSubscriptions() {
        navigateToDestination(R.id.action_secondIntroFragment_to_subscriptionsFragment)
    }

    override fun startAuthorization(): Int {
        return R.layout.fragment_intro
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        introViewModel = ViewModelProviders.of(this).get(IntroViewModel::class.java)

        loadIntroType()
        // The type is stored before the item load is requested, so the view model already holds it
        // when loadIntroItem runs.
        setIntroTypeState()
        sendIntroTypeEvent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The subscriptions are tied to viewLifecycleOwner, so they follow the current view and
        // are added again each time a new view is created.
        createDismissListener()
    }

    override fun observeViewModel() {
        val introContinue = requireView().findViewById<TextView>(IntroIds.intro_continue)
        introContinue.setOnClickListener {
            // The screen's type goes with the tap so the view model can tell the screens apart;
            // navigation happens only when an event observed in createDismissListener fires.
            introType?.apply {
                introViewModel.onContinueClick(this)
            }
        }

        val logIn = requireView().findViewById<TextView>(IntroIds.intro_log_in)
        logIn.setOnClickListener {
            introViewModel.onLogInClick()
        }
    }

    override fun createDismissListener() {
        introViewModel.getIntroItem().observe(viewLifecycleOwner, Observer { introItem ->
            bindIntroItem(introItem)
        })
        introViewModel.getSecondIntroEvent().observe(viewLifecycleOwner, Observer {
            navigateToSecondIntro()
        })
        introViewModel.getSubscriptionsEvent().observe(viewLifecycleOwner, Observer {
            navigateToSubscriptions()
        })
        introViewModel.getSignInEvent().observe(viewLifecycleOwner, Observer {
            navigateToSignIn()
        })
    }
}
