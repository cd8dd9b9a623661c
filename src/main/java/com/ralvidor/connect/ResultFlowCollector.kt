package com.ralvidor.connect

import app.error.ApiError
import app.error.AutoConnectRequest
import app.error.onSuccessOrFailure
import app.user2.UserRequest

internal class ResultFlowCollector(private val viewModel: MainViewModel) {
    internal suspend fun run() {
        val deferred = viewModel.getUserInteractorOf().executeAsync(AutoConnectRequest())
        deferred.await().onSuccessOrFailure(::onFlowItem, ::onFlowList)
    }

    private fun onFlowItem(item: UserRequest.UserResponse) = Unit

    private fun onFlowList(list: List<ApiError?>) = Unit
}
