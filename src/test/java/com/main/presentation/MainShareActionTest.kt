package com.main.presentation

import android.content.Intent
import com.ralvidor.connect.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.AppStartTest

/** From the program's start, a user who signs up in the settings shares the account's link (the backend replacement's) with the main screen's share action. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainShareActionTest : AppStartTest() {
    @Test
    fun theShareActionSharesTheAccountsLink() {
        signUpInTheSettings()
        tap(text(R.string.bottom_bar_vpn))
        tap(text(R.string.main_share))
        val link = server.baseUrl() + "share/"
        until {
            generateSequence { shadowOf(app).nextStartedActivity }.any {
                it.action == Intent.ACTION_CHOOSER && link in it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            }
        }
    }
}
