/*
 * Hosts the tutorial layout. On Lollipop and later it also tints the status bar with the color
 * that the current theme's tutorialStatusBarColor attribute points to.
 */
package com.alrelin.veepnnew.mobile.presentation.tutorial

import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseActivity
import com.ralvidor.connect.R
import org.jetbrains.anko.attr

class TutorialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        // Window.statusBarColor only exists from API 21, so older devices keep the theme's
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, attr(R.attr.tutorialStatusBarColor).resourceId)
        }
    }
}
