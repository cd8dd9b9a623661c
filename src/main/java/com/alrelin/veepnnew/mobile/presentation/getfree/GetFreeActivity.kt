/*
 * Shows the get-free screen by inflating its layout resource once the base activity's own onCreate
 * setup has run.
 */
package com.alrelin.veepnnew.mobile.presentation.getfree

import android.os.Bundle
import com.alrelin.veepnnew.mobile.presentation.global.base.BaseActivity2
import com.ralvidor.connect.R

class GetFreeActivity: BaseActivity2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_free)
    }
}
