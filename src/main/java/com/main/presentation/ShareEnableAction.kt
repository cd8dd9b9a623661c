/*
 * Works like ResumeShareAction but records no click: it sets the ad-showing flag, then opens the
 * subscriptions page for this application id and account email.
 */
package com.main.presentation

import android.content.Context
import app.info.AppInfo
import app.tallevex.SubscriptionsViewModel

private class ShareEnableAction(
    private val viewModel: MainViewModel,
    private val context: Context,
    private val appInfo: AppInfo,
    private val subscriptions: SubscriptionsViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.setAdShowing(true)
        openSubscriptionsPage(context, appInfo.applicationId, subscriptions.accountEmail)
    }
}
