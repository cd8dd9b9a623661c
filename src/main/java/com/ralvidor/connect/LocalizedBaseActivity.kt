/*
 * Each activity extending this base gets its base context through LocaleContextWrapper.wrap before
 * BaseActivity attaches it.
 */
package com.ralvidor.connect

import android.content.Context
import locale.LocaleContextWrapper

abstract class LocalizedBaseActivity : BaseActivity() {

    private val logTag = javaClass.simpleName

    override fun attachBaseContext(newBase: Context) {
        val context = LocaleContextWrapper.wrap(newBase)
        super.attachBaseContext(context)
    }
}
