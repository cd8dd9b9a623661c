/*
 * Shows the about layout and, where the platform supports it, colors the status bar from the
 * theme.
 */
package com.alrelin.veepnnew.mobile.presentation.about

import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseActivity
import com.ralvidor.connect.R
import org.jetbrains.anko.attr

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Window.statusBarColor exists only from API 21, so older devices keep the theme's default
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // attr resolves settingsStatusBarColor to a color resource id, and ContextCompat turns
            // that id into the actual color value.
            window.statusBarColor = ContextCompat.getColor(this, attr(R.attr.settingsStatusBarColor).resourceId)
        }
    }

}
