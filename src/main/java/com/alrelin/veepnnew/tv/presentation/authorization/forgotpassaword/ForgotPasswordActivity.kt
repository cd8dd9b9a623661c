/*
 * Hosts the forgot-password layout. Back opens SignInActivity and finishes this activity instead
 * of running the default back handling.
 */
package com.alrelin.veepnnew.tv.presentation.authorization.forgotpassaword

import android.content.Intent
import android.os.Bundle
import com.alrelin.veepnnew.common.presentation.base.BaseActivity
import com.alrelin.veepnnew.tv.presentation.authorization.signin.SignInActivity
import com.ralvidor.connect.R

class ForgotPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
    }

    override fun onBackPressed() {
        startActivity(Intent(this, SignInActivity::class.java))
        finish()
    }
}
