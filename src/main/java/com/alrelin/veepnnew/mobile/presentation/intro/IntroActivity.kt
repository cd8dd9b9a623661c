/*
 * Inflates the intro layout, then marks its root container to lay out as stable and fullscreen, so
 * the hosted content can draw behind the system bars.
 */
package com.alrelin.veepnnew.mobile.presentation.intro

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.alrelin.veepnnew.AppIds
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseActivity
import com.ralvidor.connect.R

class IntroActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        val fragmentContainer = findViewById<FrameLayout>(AppIds.ViewIds.root_view)
        // The flags combine with a bitwise or; dropping LAYOUT_STABLE would let the content insets
        // shift whenever the system bars change.
        fragmentContainer.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
