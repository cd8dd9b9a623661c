package com.ralvidor.connect

import kotlinx.coroutines.suspendCancellableCoroutine

internal class FreemiumFetchRoutine(private val viewModel: MainViewModel) {
    internal suspend fun run() =
        suspendCancellableCoroutine<String> { cont ->
            viewModel.getCloakingGatewayOf().fetchValue("freemium") { result ->
                cont.resumeWith(Result.success(result.toString()))
            }
        }
}
