/*
 * Shows the settings layout and, on Lollipop and later, tints the status bar with the color the
 * current theme gives for settingsStatusBarColor.
 */
package com.alrelin.veepnnew.mobile.presentation.settings

import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseActivity
import com.ralvidor.connect.R
import org.jetbrains.anko.attr

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            // The theme attribute yields a color resource id, which ContextCompat resolves to the
            // actual color.
            window.statusBarColor =
                ContextCompat.getColor(this, attr(R.attr.settingsStatusBarColor).resourceId)
        }
    }
}
