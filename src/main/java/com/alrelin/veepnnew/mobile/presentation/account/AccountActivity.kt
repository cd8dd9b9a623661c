/*
 * Shows the account screen layout and, on Lollipop or later, tints the status bar with the color
 * resolved from the theme's settingsStatusBarColor attribute.
 */
package com.alrelin.veepnnew.mobile.presentation.account

import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseActivity
import com.ralvidor.connect.R
import org.jetbrains.anko.attr

class AccountActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        // Window.statusBarColor exists only from API 21, so older devices keep their default bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(
                this, attr(
                    R.attr.settingsStatusBarColor).resourceId)
        }
    }
}
