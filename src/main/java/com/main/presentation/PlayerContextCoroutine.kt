/*
 * Suspends while MainViewModel shows the subscription dialog for the given context and device
 * utilities.
 */
package com.main.presentation

import android.content.Context
import app.device2.DeviceUtils

suspend fun playerContextCoroutine(
    viewModel: MainViewModel,
    context: Context,
    deviceUtils: DeviceUtils
) {
    viewModel.showSubscriptionDialog(context, deviceUtils)
}
