/*
 * Hosts the TV account screen by inflating the account layout; it holds no state or logic of its
 * own.
 */
package com.alrelin.veepnnew.tv.presentation.account

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.ralvidor.connect.R

class AccountActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
    }

}
