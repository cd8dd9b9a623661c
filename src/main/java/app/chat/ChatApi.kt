/*
 * Declares the Retrofit POST endpoints the chat feature calls: model list, user info, chat init,
 * message history and message deletion. Each method is a suspend call that returns the decoded
 * response body. Callers pass the authorization token on every call. Except for user info, they
 * also pass the client id and bundle id, and some calls take the app version too.
 */
package app.chat

import api.BaseResponse
import app.chat.model.AiChatUserInfoResponseData
import app.chat.model.DeleteChatResponseData
import app.chat.model.DeleteMessageRequest
import app.chat.model.InitChatRequest
import app.chat.model.InitChatResponse
import app.chat.model.IsPremiumRequestData
import app.chat.model.LoadModelsResponseData
import app.chat.model.MessageHistoryRequestBody
import app.chat.model.MessagesHistoryResponseBody
import app.chat.model.ModelListRequest
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Retrofit generates the implementation; no call depends on state from another, so callers may
 * invoke them in any order.
 */
internal interface ChatApi {
    /**
     * The leading slash resolves this path from the host root, dropping any path part of the base
     * URL. The body defaults to an empty ModelListRequest.
     */
    @POST("/api/v2/chat-completion/model/list")
    suspend fun loadModels(
        @Header("Authorization") header: String,
        @Header("x-client-id") xClientId: String,
        @Header("x-bundle-id") xBundleId: String,
        @Header("x-app-version") xAppVersion: String,
        @Body body: ModelListRequest = ModelListRequest(),
    ): LoadModelsResponseData

     /**
      * A full URL here replaces the configured base URL. This call sends only the authorization
      * header.
      */
     @POST("https://backend.example/api/ai-chat/user-info/")
    suspend fun getUserInfo(
        @Header("Authorization") header: String,
        @Body body: IsPremiumRequestData,
    ): BaseResponse<AiChatUserInfoResponseData>

    /**
     * Without a leading slash, this path is resolved relative to the base URL's path.
     */
    @POST("api/chat/init")
    suspend fun initChat(
        @Header("Authorization") header: String,
        @Header("x-client-id") xClientId: String,
        @Header("x-bundle-id") xBundleId: String,
        @Header("x-app-version") xAppVersion: String,
        @Body body: InitChatRequest,
    ): InitChatResponse

    /**
     * Unlike init and model list, this call sends no x-app-version header.
     */
    @POST("api/v2/message/list")
    suspend fun listMessages(
        @Header("Authorization") header: String,
        @Header("x-client-id") xClientId: String,
        @Header("x-bundle-id") xBundleId: String,
        @Body body: MessageHistoryRequestBody,
    ): MessagesHistoryResponseBody

    @POST("api/v2/message/delete")
    suspend fun deleteMessage(
        @Header("Authorization") header: String,
        @Header("x-client-id") xClientId: String,
        @Header("x-bundle-id") xBundleId: String,
        @Body body: DeleteMessageRequest,
    ): DeleteChatResponseData
}
