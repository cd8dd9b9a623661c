package com.ralvidor.connect

import app.conversation.ConversationResult
import kotlinx.coroutines.suspendCancellableCoroutine

internal class LoadResultRoutine(private val viewModel: MainViewModel) {
    internal suspend fun run() =
        suspendCancellableCoroutine<ConversationResult> { cont ->
            viewModel.getAppsFlyerOf().loadResult { result ->
                cont.resumeWith(Result.success(result))
            }
        }
}
