/*
 * Exercises the AI chat against the local backend under the Application's own Koin graph. signedIn
 * brings the device online, swaps in a SubscriptionStatusUseCase that always returns an error with
 * nothing to load, and signs up. The server needs UserInfoOperation to have created the chat user
 * before it accepts history or messages. send subscribes to chat states before sending, so no
 * streamed piece is lost. tearDown stops Koin, clears the REST base URL and closes the server.
 */
package chat

import account2.AiChatGateway
import account2.DeleteOperation
import account2.MessageHistoryOperation
import account2.ReadOperation
import account2.UserInfoOperation
import androidx.test.core.app.ApplicationProvider
import app.aichat.ChatState
import app.auth.SignUpInteractor
import app.error.AutoConnectRequest
import app.result2.ErrorResult
import app.result2.Success
import app.subscription.usecase.SubscriptionStatusUseCase
import com.ralvidor.connect.VeepnApplication
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network.rest.RestSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import testing.deviceOnline
import testing.stopAppKoin

/**
 * Under the Application's modules a signed-in user's message gets its streamed reply, both stay in
 * the history, and deleting the chat empties it; the history's pages (20 messages, the newest page first, each oldest first).
 */
@RunWith(RobolectricTestRunner::class)
class AiChatTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val server = BackendServer(0)

    @After
    fun tearDown() {
        stopAppKoin()
        // The base URL is global; clearing it keeps the next test from reaching this closed
        // server.
        RestSettings.baseUrl = null
        server.close()
    }

    @Test
    fun aMessageGetsItsReplyAndBothAreInTheHistory() = runBlocking {
        val koin = signedIn()
        // Creates the chat user on the server; without it, messages are refused, as the third test
        // shows.
        assertTrue(koin.get<UserInfoOperation>()(AutoConnectRequest()).await() is Success)
        // Loads the chats, after which the selected chat has id 1.
        assertTrue(koin.get<ReadOperation>()(AutoConnectRequest()).await() is Success)
        val chat = koin.get<AiChatGateway>()
        assertEquals(1L, chat.selectedItemFlow().first()!!.id)

        val text = send(chat, "How far is the moon")
        // The backend replies with a summary of the text: 5 words, 19 characters, and the first
        // and last words quoted.
        assertEquals("You wrote 5 words (19 characters), beginning with \"How\" and ending with \"moon\".", text)

        // true asks for the newest page and false goes on from the last page loaded; messages come
        // back oldest first, user then assistant.
        val history = koin.get<MessageHistoryOperation>()(MessageHistoryOperation.Request(true)).await()
        val messages = (history as Success).value.messageHistory.messages
        assertEquals(listOf("user" to "How far is the moon", "assistant" to text), messages.map { it.sender to it.message })

        assertTrue(koin.get<DeleteOperation>()(AutoConnectRequest()).await() is Success)
        // After the delete, the next page is empty.
        val emptied = koin.get<MessageHistoryOperation>()(MessageHistoryOperation.Request(false)).await()
        assertTrue((emptied as Success).value.messageHistory.messages.isEmpty())
    }

    @Test
    fun theHistoryNeedsTheChatUserAndGoesOnFromTheLastPageLoaded() = runBlocking {
        val koin = signedIn()
        val pages = koin.get<MessageHistoryOperation>()
        // No chat user exists yet, so even the first page is an ErrorResult.
        assertTrue(pages(MessageHistoryOperation.Request(true)).await() is ErrorResult)
        assertTrue(koin.get<UserInfoOperation>()(AutoConnectRequest()).await() is Success)
        val chat = koin.get<AiChatGateway>()
        // 11 exchanges make 22 messages: 20 on the newest page and 2 left for the next.
        repeat(11) { send(chat, "message $it") }

        val first = (pages(MessageHistoryOperation.Request(true)).await() as Success).value.messageHistory.messages
        assertEquals(20, first.size)
        // The newest page drops message 0 and its reply, so index 0 is message 1 and message 10
        // sits at index 2 × 9 = 18.
        assertEquals(listOf("message 1", "message 10"), listOf(first[0].message, first[18].message))
        val second = (pages(MessageHistoryOperation.Request(false)).await() as Success).value.messageHistory.messages
        // The remaining page is message 0 and its reply.
        assertEquals(listOf("user", "assistant"), second.map { it.sender })
        assertEquals("message 0", second[0].message)
    }

    @Test
    fun aMessageTheServerRefusesEndsInAnErrorState() = runBlocking {
        // No chat user yet: the server knows no client id.
        val chat = signedIn().get<AiChatGateway>()
        // UNDISPATCHED starts collecting before sendMessage runs, so the first state after it
        // cannot be missed.
        val state = async(start = CoroutineStart.UNDISPATCHED) { chat.chatStates().first() }
        chat.sendMessage("Hello")
        val error = withTimeout(20_000) { state.await() } as ChatState.ErrorState
        // The error text is passed as the assertion message, so a failure shows what the server
        // said.
        assertTrue(error.errorMessage, error.errorMessage.contains("Unknown client id") && error.closed)
    }

    /** Koin of the Application, online at the backend replacement, with a signed-up account. */
    private suspend fun signedIn(): Koin {
        deviceOnline(app, server)
        val koin = GlobalContext.get()
        // The subscriptions' load after sign-up (its backend routes are the subscription part's): nothing to load.
        koin.loadModules(listOf(module {
            factory<SubscriptionStatusUseCase> { object : SubscriptionStatusUseCase(get(), get()) {
                override suspend fun execute(request: Request, token: String) = createError(emptyList())
            } }
        }))
        // Sign-up with only an email must succeed before any chat call.
        assertTrue(koin.get<SignUpInteractor>()(SignUpInteractor.GoogleRequest("ada@example.com")).await() is Success)
        return koin
    }

    /** Sends [message] and returns the reply's text as its pieces came in, up to the stream's end. */
    private suspend fun send(chat: AiChatGateway, message: String): String = coroutineScope {
        // Collects until the first state that is not an open ReceivedMessage; takeWhile leaves
        // that state out, so only streamed pieces are kept.
        val reply = async(start = CoroutineStart.UNDISPATCHED) {
            chat.chatStates().takeWhile { it is ChatState.ReceivedMessage && !it.closed }.toList()
        }
        chat.sendMessage(message)
        // Joins the pieces in arrival order; 20 s bounds the whole stream.
        withTimeout(20_000) { reply.await() }.joinToString("") { (it as ChatState.ReceivedMessage).messages!!.message }
    }
}
