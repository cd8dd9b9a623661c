/*
 * Inflates the locations layout and tints the status bar with the color the current theme gives
 * for locationStatusBarColor.
 */
package com.alrelin.veepnnew.mobile.presentation.locations

import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseActivity
import com.ralvidor.connect.R
import org.jetbrains.anko.attr

class LocationsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locations)

        // Window.statusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(
                this,
                attr(R.attr.locationStatusBarColor).resourceId
            )
        }
    }
}
