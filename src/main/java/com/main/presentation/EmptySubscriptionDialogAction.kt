/*
 * Renew action for the empty-subscription dialog. It resets the current dialog and records the
 * renew click with the empty_subscription source. It then calls showUpgradeDialog with
 * PromptType.DIALOG, the navigator, the navigation API, the shield state and the context.
 */
package com.main.presentation

import android.content.Context
import navigation.NavigationApi
import app.navigation4.NavigatorViewModel
import shield.state.ShieldStateProvider

private class EmptySubscriptionDialogAction(
    private val viewModel: MainViewModel,
    private val navigator: NavigatorViewModel,
    private val navigationApi: NavigationApi,
    private val shield: ShieldStateProvider,
    private val context: Context,
) : () -> Unit {

    override fun invoke() {
        viewModel.resetDialog()
        viewModel.trackRenewClicked("empty_subscription")
        showUpgradeDialog(
            navigator,
            navigationApi,
            shield,
            PromptType.DIALOG,
            context
        )
    }
}
