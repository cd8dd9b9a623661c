/*
 * Hosts the sign-up screen with its layout, and turns the back key into a return to IntroActivity,
 * finishing itself so sign-up leaves the back stack.
 */
package com.alrelin.veepnnew.tv.presentation.authorization.signup

import android.content.Intent
import com.alrelin.veepnnew.tv.presentation.authorization.intro.IntroActivity
import com.alrelin.veepnnew.tv.presentation.base.BaseActivity
import com.ralvidor.connect.R

class SignUpActivity : BaseActivity() {

    override fun getLayoutId(): Int =
        R.layout.activity_sing_up

    override fun onBackPressed() {
        startActivity(Intent(this, IntroActivity::class.java))
        finish()
    }
}
