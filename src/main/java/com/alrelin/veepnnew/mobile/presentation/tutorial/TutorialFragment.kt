/*
 * Builds the tutorial screen in code through Anko and keeps its views in a TutorialViews holder.
 * It fills a ViewPager with three pages, each made from title and message strings and an image
 * taken from the theme. The sign-in and sign-up buttons navigate to their screens. A page-change
 * listener keeps the indicator in step with the pager.
 */
package com.alrelin.veepnnew.mobile.presentation.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseFragment
import com.ralvidor.connect.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr

class TutorialFragment : BaseFragment() {

    private lateinit var pagerAdapter: TutorialPagerAdapter
    private val viewsHolder = TutorialViews()

    /**
     * Returns null when no context is available; otherwise it returns the root built by the
     * holder.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        context?.let {
            viewsHolder.setRoot(AnkoContext.create(it, it))
            // Must run after setRoot, because setupPager reads the buttons, pager and indicator
            // from the holder.
            setupPager()
            return viewsHolder.root()
        }
        return null
    }

    fun setupPager() {
        pagerAdapter = TutorialPagerAdapter(childFragmentManager)
        // Page images are resolved as theme attributes, so each theme can supply its own
        // drawables.
        pagerAdapter.addPage(TutorialPage.factory.create(R.string.tutorial_first_title, R.string.tutorial_first_message, requireContext().attr(R.attr.tutorialImage2).resourceId))
        pagerAdapter.addPage(TutorialPage.factory.create(R.string.tutorial_second_title, R.string.tutorial_second_message, requireContext().attr(R.attr.tutorialImage).resourceId))
        pagerAdapter.addPage(TutorialPage.factory.create(R.string.tutorial_third_title, R.string.tutorial_third_message, requireContext().attr(R.attr.tutorialImage3).resourceId))
        viewsHolder.signInButton().setOnClickListener {
            navigateTo(R.id.action_tutorialFragment_to_signIn)
        }
        viewsHolder.signUpButton().setOnClickListener {
            navigateTo(R.id.action_tutorialFragment_to_signUp)
        }
        viewsHolder.pager().adapter = pagerAdapter
        viewsHolder.pager().addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                // The indicator's selection is the zero-based page index, so swiping to the third
                // page sets it to 2.
                viewsHolder.indicator().selection = position
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
