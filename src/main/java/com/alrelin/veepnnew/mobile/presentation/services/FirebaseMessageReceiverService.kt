/*
 * Handles push messages and token refreshes for the app. An incoming message passes a chain of
 * guards: a logged-in user, a "data" entry, and a Gson parse into PushPayload. Only then is its
 * action checked, and the one handled action, check-alive, is just logged. Any exception in that
 * chain is caught and logged rather than propagated. A new token goes to AppsFlyer uninstall
 * tracking and, for a logged-in user, is registered through RegisterTokenParams built from the
 * four injected stores.
 */
package com.alrelin.veepnnew.mobile.presentation.services

import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.alrelin.veepnnew.data.remote.models.PushPayload
import com.alrelin.veepnnew.domain.global.repositories.AppConfig
import com.alrelin.veepnnew.domain.global.repositories.Settings
import com.alrelin.veepnnew.domain.global.repositories.SubscriptionRepository
import com.alrelin.veepnnew.domain.global.storage.DataRepository
import com.alrelin.veepnnew.domain.global.usecase.EmptyCallback
import com.alrelin.veepnnew.domain.push.RegisterTokenParams
import org.koin.core.KoinComponent
import org.koin.core.inject

class FirebaseMessageReceiverService : FirebaseMessagingService(), KoinComponent {
    private val tag = this::class.java.simpleName

    private val checkAliveAction = "CHECK_ALIVE"

    /**
     * These stores are injected lazily through Koin, so each is resolved only on first use.
     */
    private val primaryStore by inject<DataRepository>()
    private val secondaryStore by inject<Settings>()
    private val tertiaryStore by inject<SubscriptionRepository>()
    private val quaternaryStore by inject<AppConfig>()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.d("NOTIFICATION", "onMessageReceived")

        try {
            // Guards run in order, so messages for a logged-out user are never parsed.
            if (!isLoggedIn()) {
                return
            }

            if (!hasPushData(remoteMessage)) {
                return
            }

            // parsePayload returns null on malformed JSON, which ends handling quietly.
            val payload = parsePayload(remoteMessage) ?: return

            handleCheckAlive(payload)
        } catch (cause: Exception) {
            cause.printStackTrace()

            Log.d(tag, "Push error - $cause")
        }
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        Log.d("NOTIFICATION", "newToken")
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, newToken)
        registerToken()
    }

    private fun isLoggedIn(): Boolean {
        // A non-null user in Settings is the only login test used here.
        return secondaryStore.user != null
    }

    private fun hasPushData(message: RemoteMessage?): Boolean {
        // Only the "data" key of the message map is read; other keys are ignored.
        return message != null && message.data["data"] != null
    }

    private fun parsePayload(message: RemoteMessage): PushPayload? {
        return try {
            val data = message.data["data"] as String?
            val objectMapper = Gson()
            objectMapper.fromJson(data, PushPayload::class.java)
        } catch (cause: Exception) {
            null
        }
    }

    private fun handleCheckAlive(payload: PushPayload) {
        // Payloads with any other action are silently dropped.
        if (payload.data.action == checkAliveAction) {
            Log.d(tag, "check alive push")
        }
    }

    private fun registerToken() {
        // Tokens refreshed while logged out are not registered here.
        if (isLoggedIn()) {
            val params =
                RegisterTokenParams(
                    primaryStore,
                    tertiaryStore,
                    secondaryStore,
                    quaternaryStore
                )
            params.execute(EmptyCallback())
        }
    }
}
