package implementation

import android.content.Context
import core.MessagingConfig
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lorlavex.model.Author
import lorlavex.model.Conversation
import lorlavex.model.Message
import lorlavex.model.MessagingHttpException
import network.rest.RestSettings
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import zendesk.lorlavex.android.model.MessageStatus

/**
 * Replacement for the support-chat SDK's conversation kit (its REST client and storage are not in
 * the tree): the messaging user of this install (its id kept in the app's preferences), its
 * conversation and messages on the channel's conversation service (the backend replacement's
 * MessagingRoutes), reached through the base-URL setting.
 */
class ConversationKit(context: Context, private val config: MessagingConfig) {
    private val client = OkHttpClient()
    private val preferences = context.getSharedPreferences("zendesk_messaging", Context.MODE_PRIVATE)

    /** The messaging user, made on first use and kept. */
    val userId: String
        get() = preferences.getString(USER_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(USER_ID, it).apply() }

    /** The user's conversation (its first, made when it has none) with the messages it holds. */
    suspend fun conversation(): Conversation {
        val user = userId
        val conversations = request("users/$user/conversations", null).getJSONArray("conversations")
        val json = if (conversations.length() > 0) {
            conversations.getJSONObject(0)
        } else {
            request("users/$user/conversations", JSONObject()).getJSONObject("conversation")
        }
        val messages = request("conversations/${json.getString("id")}/messages", null).getJSONArray("messages")
        return Conversation(json.getString("id"), user, (0 until messages.length()).map { message(messages.getJSONObject(it)) })
    }

    /** Sends [text] to the conversation [conversationId]: the message as the service stored it. */
    suspend fun send(conversationId: String, text: String): Message {
        val body = JSONObject().put("authorId", userId).put("text", text)
        return message(request("conversations/$conversationId/messages", body).getJSONObject("message"))
    }

    private fun message(json: JSONObject) = Message(
        json.getString("id"), Author(json.getString("authorId")), json.getString("text"), MessageStatus.Sent(), json.getLong("received")
    )

    private suspend fun request(path: String, body: JSONObject?): JSONObject = withContext(Dispatchers.IO) {
        val url = RestSettings.redirect(config.site.newBuilder().encodedPath("/sc/v2/$path").build())
        val request = Request.Builder().url(url)
        if (body != null) request.post(body.toString().toRequestBody("application/json".toMediaType()))
        client.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw MessagingHttpException(response.code, url.toString())
            JSONObject(response.body!!.string())
        }
    }

    private companion object {
        const val USER_ID = "user_id"
    }
}
