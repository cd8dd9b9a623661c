/*
 * Shows one intro page: it reads an IntroType from its arguments, reports that type to the view
 * model once the view exists, and renders each Intro the view model's state emits. Button clicks
 * go to the view model, which answers through three click flows that this fragment turns into
 * navigation to the second intro, the subscription deep link or the sign-in deep link. The type
 * field is shared: the arguments set it first, then every bound Intro overwrites it.
 */
package com.talnovik.presentation

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavDeepLinkRequest
import base.BaseFragment
import com.constant.NavigationType
import com.talnovik.domain.model.IntroType
import flags.FeatureFlags
import kotlinx.android.synthetic.main.fragment_intro.*
import kotlinx.coroutines.launch
import model.Intro
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.ralvidor.connect.R
import utils.resolve
import intro.listeners.IntroViewModel

class IntroFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_intro

    /**
     * The same key reads this fragment's arguments and writes the bundle for the second intro, so
     * both sides stay in step.
     */
    private val typeKey: String = "type"

    private var type: IntroType? = null

    private val viewModel: IntroViewModel by viewModel()

    override fun readArguments() {
        arguments?.let {
            // If a bundle is present but has no value under this key, the cast throws instead of
            // leaving type null.
            type = it.get(typeKey) as IntroType
        }
    }

    override fun setupListeners() {
        continueButton.setOnClickListener {
            // While type is still null, a continue click does nothing.
            type?.let {
                viewModel.onContinueClick(it)
            }
        }
        skipButton.setOnClickListener {
            viewModel.loginClick()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both reports are skipped when no type was read from the arguments.
        reportIntroShown()
        reportIntroViewed()
    }

    override fun observeViewModel() {
        super.observeViewModel()

        lifecycleScope.launch {
            // Collection stops when the view falls below STARTED and restarts when it returns, so
            // every flow is collected again each time.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.state.collect {
                        it?.let { intro -> bindIntroContent(intro) }
                    }
                }

                launch {
                    viewModel.intro1ClicksFlow.collect {
                        navigateToSecondIntro()
                    }
                }

                launch {
                    viewModel.intro2ClicksFlow.collect {
                        navigateToSubscription()
                    }
                }
                launch {
                    viewModel.cheekyIntro2ClicksFlow.collect {
                        navigateToSignIn()
                    }
                }
            }
        }
    }

    private fun navigateToSignIn() {
        navigateToDeepLink("android-app://authorization/singin/${NavigationType.INTRO}")
    }

    private fun navigateToSecondIntro() {
        // Passing SECOND under typeKey lets the next IntroFragment pick it up in readArguments.
        navigateTo(R.id.secondIntro, bundleOf(typeKey to IntroType.SECOND))
    }

    private fun navigateToSubscription() {
        val uri = Uri.parse("android-app://subscription/${NavigationType.INTRO}")
        navigate(NavDeepLinkRequest.Builder.fromUri(uri).build())
    }

    private fun reportIntroShown() {
        type?.let {
            viewModel.getInto(it)
        }
    }

    private fun reportIntroViewed() {
        type?.let {
            viewModel.trackIntroShown(it)
        }
    }

    private fun bindIntroContent(intro: Intro) {
        image.setImageResource(requireContext().resolve(intro.image).resourceId)
        title.setText(intro.title)
        message.setText(intro.message)
        // Later continue clicks send this bound type rather than the one from the arguments.
        type = intro.type

        // Page dots show only on the first intro while the "cheekyMonkey" flag is off.
        dotsContainer.visibility = if (intro.type == IntroType.FIRST &&
            !FeatureFlags.isEnabled("cheekyMonkey")
        ) View.VISIBLE else View.INVISIBLE
    }
}
