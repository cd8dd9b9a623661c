/*
 * Sends chat messages over a single ServerEventClient and republishes its events as ChatState
 * values on a hot shared flow. The first send fetches a token, stores the client id and builds the
 * client with auth headers. Once that work finishes, it reconnects with the signed payload. Later
 * sends reuse the client by reconnecting with a new payload. Parsed events and close notifications
 * reach collectors through messageFlow.
 */
package app.chat

import account.AuthTokenUseCase
import app.aichat.AiChatMessage
import app.aichat.ChatState
import app.chat.model.ChatInitPayload
import app.chat.model.ChatRequestBody
import app.chat.model.ChatRequestMessage
import app.error.AutoConnectRequest
import app.error.launchFold
import app.foreground.AppUtils
import app.json.fromJson2
import app.json.toJson2
import app.sse.ServerEventClient
import com.google.gson.JsonSyntaxException
import coroutine.request.RequestHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

internal class ChatRepository(
    private val appUtilsProvider: AppUtils,
    private val getTokenInteractor: RequestHandler<AutoConnectRequest, AuthTokenUseCase.Response>,
    private val chatUrl: String,
    private val coroutineScope: CoroutineScope =
        CoroutineScope(Dispatchers.Default.limitedParallelism(50)),
) {

    /**
     * Volatile because sendMessage reads this without a lock while initSession writes it inside a
     * synchronized block on another thread.
     */
    @Volatile
    private var webSocket: ServerEventClient? = null
    /**
     * Set by initSession; signRequest throws until it has been set.
     */
    private var clientId: String? = null
    /**
     * With replay 0, collectors only see states emitted after they subscribe, and emissions with
     * no collector are lost. The 100-slot buffer lets tryEmit succeed without suspending. Once a
     * slow collector leaves 100 values pending, tryEmit returns false and the value is dropped.
     */
    private val messageFlow = MutableSharedFlow<ChatState>(
        replay = 0,
        extraBufferCapacity = 100
    )
    fun getMessages(): SharedFlow<ChatState> {
        return messageFlow
    }

    private val eventHandler: (String) -> Unit = { event ->
        messageFlow.tryEmit(parseEvent(event))
    }

    /**
     * A non-empty close message becomes an ErrorState. A null or empty one becomes a
     * ReceivedMessage with no message.
     */
    private val errorHandler: (String?) -> Unit = { message ->
        if (!message.isNullOrEmpty()) {
            messageFlow.tryEmit(ChatState.ErrorState(message, true))
        } else {
            messageFlow.tryEmit(ChatState.ReceivedMessage(null, true))
        }
    }

    /**
     * Uses the stored clientId, not the one in the caller's request body. It wraps the text as a
     * single user-role message.
     */
    private fun signRequest(message: String, clientIp: String, modelId: String): String {
        val clientId = this.clientId ?: throw Exception("xClientId is null")
        return ChatRequestBody(
            xClientId = clientId,
            messages = arrayOf(
                ChatRequestMessage(
                    role = "user",
                    content = message,
                )
            ),
            modelId = modelId,
            clientIp = clientIp
        ).toJson2() ?: throw Exception("xClientId is null")
    }

    /**
     * Missing fields become empty strings, and a null payload yields an empty assistant message.
     * The timestamp is the current epoch milliseconds as a string. Only JsonSyntaxException is
     * turned into an ErrorState.
     */
    private fun parseEvent(event: String): ChatState {
        return try {
            val payload = event.fromJson2(ChatInitPayload::class.java) as ChatInitPayload?
            ChatState.ReceivedMessage(
                AiChatMessage(
                    payload?.threadId ?: "",
                    payload?.content ?: "",
                    "assistant",
                    System.currentTimeMillis().toString()
                ),
                false
            )
        } catch (e: JsonSyntaxException) {
            ChatState.ErrorState("Error Message ${e.message}", true)
        }
    }

    /**
     * A token failure emits an ErrorState and leaves webSocket null.
     */
    private suspend fun initSession(scope: CoroutineScope, clientId: String) {
        getTokenInteractor.execute(AutoConnectRequest(), scope.coroutineContext)
            .await()
            .launchFold(
                scope,
                {
                    // A null token becomes an empty Authorization header.
                    val xToken = it.token.orEmpty()
                    this@ChatRepository.clientId = clientId
                    val headers = mapOf(
                        "x-client-id" to (this@ChatRepository.clientId as String),
                        "x-bundle-id" to appUtilsProvider.getPackageName(),
                        "Authorization" to xToken,
                    )
                    // Two racing first sends may both reach here; the lock ensures only the first
                    // builds a client.
                    synchronized(this@ChatRepository) {
                        if (webSocket == null) {
                            webSocket = ServerEventClient
                                .Builder()
                                .url(chatUrl)
                                .headers(headers)
                                .onNewEvent(eventHandler)
                                .onCloseListening(errorHandler)
                                .build()
                        }
                    }
                },
                { messageFlow.tryEmit(ChatState.ErrorState(it.toString(), true)) }
            )
    }

    fun sendMessage(requestBody: ChatRequestBody) {
        // first() throws if the messages array is empty.
        val message = requestBody.messages.first().content
        val clientId = requestBody.xClientId
        val clientIp = requestBody.clientIp
        val modelId = requestBody.modelId

        if (webSocket != null) {
            webSocket?.reconnect(payload = signRequest(message, clientIp, modelId))
        } else {
            // The completion handler runs once the inner job and any children in its scope finish,
            // whether they succeed, fail or are cancelled. If init failed, webSocket is still null
            // and the safe call skips signing.
            coroutineScope.launch {
                launch {
                    initSession(this@launch, clientId)
                }.invokeOnCompletion {
                    webSocket?.reconnect(payload = signRequest(message, clientIp, modelId))
                }
            }
        }
    }

    /**
     * The client reference is kept, so the next sendMessage reconnects this same client instead of
     * starting a new session.
     */
    fun disconnect() {
        webSocket?.disconnect()
    }

    private companion object
}
