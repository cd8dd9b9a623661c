/*
 * Shows the activity_security layout as this screen's content, after super.onCreate has
 * initialized the activity.
 */
package com.alrelin.veepnnew.tv.presentation.settings

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ralvidor.connect.R

class SettingsActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security)
    }
}
