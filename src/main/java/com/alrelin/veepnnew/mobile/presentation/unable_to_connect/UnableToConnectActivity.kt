/*
 * Shows a static screen for the unable-to-connect state by inflating its layout once the base
 * activity has been created.
 */
package com.alrelin.veepnnew.mobile.presentation.unable_to_connect

import android.os.Bundle
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseActivity
import com.ralvidor.connect.R

class UnableToConnectActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_unable_to_connect)
    }
}
