/*
 * Records the update-payment click, sets the ad-showing flag, and opens the subscriptions page for
 * this application id and account email. Because of the flag, the start observer checks the
 * account on the next start.
 */
package com.main.presentation

import android.content.Context
import app.info.AppInfo
import app.tallevex.SubscriptionsViewModel

private class ResumeShareAction(
    private val viewModel: MainViewModel,
    private val context: Context,
    private val appInfo: AppInfo,
    private val subscriptions: SubscriptionsViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.trackUpdatePaymentClicked()
        viewModel.setAdShowing(true)
        openSubscriptionsPage(context, appInfo.applicationId, subscriptions.accountEmail)
    }
}
