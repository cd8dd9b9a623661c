/*
 * Hosts the sign-in screen. Because the intro activity finished itself on the way here, Back
 * explicitly restarts the intro activity and finishes this one instead of just popping.
 */
package com.alrelin.veepnnew.tv.presentation.authorization.signin

import android.content.Intent
import com.alrelin.veepnnew.tv.presentation.authorization.intro.IntroActivity
import com.alrelin.veepnnew.tv.presentation.base.BaseActivity
import com.ralvidor.connect.R

class SignInActivity : BaseActivity() {

    override fun onBackPressed() {
        startActivity(Intent(this, IntroActivity::class.java))
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_in
    }
}
