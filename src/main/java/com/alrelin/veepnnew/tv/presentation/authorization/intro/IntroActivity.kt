/*
 * Hosts the intro screen by inflating the activity_intro layout right after the base activity's
 * own onCreate runs.
 */
package com.alrelin.veepnnew.tv.presentation.authorization.intro

import android.os.Bundle
import com.alrelin.veepnnew.core.presentation.base.BaseActivity
import com.ralvidor.connect.R

class IntroActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
    }
}
