package com.ralvidor.connect

import app.subscription.usecase.SubscriptionStatusUseCase

internal class ProductFlowLoader(private val viewModel: MainViewModel) {
    internal suspend fun run(): Any? {
        val deferred =
            viewModel.getSubscriptionLoaderOf().executeAsync(
                SubscriptionStatusUseCase.UpdateRequest(forceResend = true),
            )
        return deferred.await()
    }
}
