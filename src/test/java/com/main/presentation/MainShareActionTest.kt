package com.main.presentation

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.AppStartTest
import testing.appKoin
import testing.deviceOnline
import testing.startActivity

/** From the program's start, a user who signs up in the settings shares the account's link (the backend replacement's) with the main screen's share action. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainShareActionTest : AppStartTest() {
    @Test
    fun theShareActionSharesTheAccountsLink() {
        deviceOnline(app, server)
        appKoin()
        startActivity(MainActivity::class.java)
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        tap(text(R.string.bottom_bar_settings))
        tap(text(R.string.sign_up))
        compose.onNode(hasSetTextAction().and(hasText(text(R.string.sign_up_email_label)))).performTextInput("kim@example.com")
        compose.onNode(hasSetTextAction().and(hasText(text(R.string.sign_up_password_label)))).performTextInput("secret-pass")
        tap(text(R.string.create_account))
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
