/*
 * Shows one intro screen, chosen by an IntroType passed in the fragment arguments. The type is
 * read once the activity is created and handed to IntroViewModel, which is asked to load the
 * matching IntroInfo. The fragment then observes the model: info updates rebind the image, texts
 * and log-in row, and the three event streams trigger navigation. Click handlers only forward taps
 * to the model, which decides which event to emit.
 */
package com.alrelin.veepnnew.mobile.presentation.intro

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alrelin.veepnnew.AppIds
import com.alrelin.veepnnew.domain.global.models.IntroInfo
import com.alrelin.veepnnew.domain.global.models.IntroType
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment2
import com.ralvidor.connect.R
import org.jetbrains.anko.attr

class IntroFragment : BaseFragment2() {
    private lateinit var introViewModel: IntroViewModel
    /**
     * Stays null when the fragment has no arguments, and every later use is skipped in that case.
     */
    private var introType: IntroType? = null

    private val argumentKey = "type"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Provided with this fragment as owner, so the model survives configuration changes and
        // ends with the fragment.
        introViewModel = ViewModelProvider(this).get(IntroViewModel::class.java)

        // readArguments must run first, because prepareIntroType and applyIntroType both act only
        // on the introType it sets.
        readArguments()
        prepareIntroType()
        applyIntroType()

        observeViewModel()
    }

    private fun readArguments() {
        arguments?.let {
            // Whatever is stored under argumentKey is cast straight to IntroType.
            introType = it.get(argumentKey) as IntroType
        }
    }

    private fun applyIntroType() {
        introType?.let {
            introViewModel.loadIntroInfo(it)
        }
    }

    private fun prepareIntroType() {
        introType?.let {
            introViewModel.setIntroType(it)
        }
    }

    override fun observeViewModel() {
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so the
        // requireView calls in the handlers run only while a view exists.
        introViewModel.introInfo.observe(viewLifecycleOwner, Observer {
            bindIntroInfo(it)
        })

        introViewModel.showSecondIntroEvent.observe(viewLifecycleOwner, Observer {
            navigateToSecondIntro()
        })

        introViewModel.showSubscriptionsEvent.observe(viewLifecycleOwner, Observer {
            navigateToSubscriptions()
        })

        introViewModel.showSignInEvent.observe(viewLifecycleOwner, Observer {
            navigateToSignIn()
        })
    }

    private fun bindIntroInfo(introInfo: IntroInfo) {
        // The image is resolved through a theme attribute, so the drawable follows the current
        // theme.
        requireView().findViewById<ImageView>(AppIds.ViewIds.imgIntro).setImageResource(
                requireContext().attr(introInfo.imageAttr).resourceId
        )
        requireView().findViewById<TextView>(AppIds.ViewIds.txtIntroTitle).text = introInfo.title
        requireView().findViewById<TextView>(AppIds.ViewIds.txtIntroDescription).text = introInfo.description
        // Only the FIRST intro shows the log-in row; INVISIBLE still keeps its space, so the
        // layout does not shift between intros.
        requireView().findViewById<LinearLayout>(AppIds.ViewIds.intro_log_in_container).visibility =
            if (introInfo.type == IntroType.FIRST) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
    }

    override fun setupClickListeners() {
        requireView().findViewById<TextView>(AppIds.ViewIds.txtIntroSkip).setOnClickListener {
            // With no introType, a tap on skip is ignored.
            introType?.let {
                introViewModel.onSkipClicked(it)
            }
        }

        requireView().findViewById<TextView>(AppIds.ViewIds.txtStartUsing).setOnClickListener {
            introViewModel.onStartUsingClicked()
        }
    }

    private fun navigateToSecondIntro() {
        navigate(R.id.action_firstIntroFragment_to_secondIntroFragment)
    }

    private fun navigateToSubscriptions() {
        navigate(R.id.action_secondIntroFragment_to_subscriptionsFragment)
    }

    private fun navigateToSignIn() {
        navigate(R.id.action_firstIntroFragment_to_signInFragment)
    }

    override fun getLayoutId(): Int = R.layout.fragment_intro
}
