/*
 * Opens the help screen and, on API 21 and newer, tints the status bar with a color taken from the
 * current theme.
 */
package com.alrelin.veepnnew.mobile.presentation.help

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseActivity
import com.ralvidor.connect.R
import org.jetbrains.anko.attr

class HelpActivity : BaseActivity() {

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help)

        if (Build.VERSION.SDK_INT >= 21) {
            // Resolves the theme attribute to a color resource id, and then that id to the actual
            // color value.
            val attr = this.attr(R.attr.settingsStatusBarColor)
            val color = ContextCompat.getColor(this, attr.resourceId)
            window.statusBarColor = color
        }
    }

}
