/*
 * Activities extending this class get a ViewPump-wrapped base context.
 */
package com.ralvidor.connect

import android.content.Context
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import app.locale.LocalizedActivity

abstract class BaseActivity : LocalizedActivity() {

    private val tag = javaClass.simpleName

    override fun attachBaseContext(newBase: Context) {
        // The wrapper is created first so LocalizedActivity receives it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
