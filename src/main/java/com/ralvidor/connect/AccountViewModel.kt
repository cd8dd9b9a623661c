package com.ralvidor.connect

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.device2.DeviceUtils
import app.mqtt.EventSubscriber
import app.preferences.PreferenceStore
import auth.AuthState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import token.TokenGateway

/**
 * The TV activity's account state: the session's auth state, the splash until the first session
 * event, the keep-alive setting and the push events while the app is in the foreground.
 */
class AccountViewModel(
    private val tokenGateway: TokenGateway,
    private val eventSubscriber: EventSubscriber,
    private val deviceUtils: DeviceUtils,
    private val store: PreferenceStore,
) : ViewModel() {
    private var splashScreenVisible = true

    private val keepAlive = store.getBoolean(KEEP_ALIVE).map { it == true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** Whether the splash stays: until setSplashScreenVisible(false) at the first session event. */
    fun isSplashScreenVisible(): Boolean = splashScreenVisible

    fun setSplashScreenVisible(visible: Boolean) {
        splashScreenVisible = visible
    }

    fun isKeepAliveEnabled(): Boolean = keepAlive.value

    fun setKeepAliveEnabled(enabled: Boolean) {
        viewModelScope.launch { store.putValue(KEEP_ALIVE, enabled) }
    }

    fun authStateFlow(): Flow<AuthState> = tokenGateway.authStateFlow()

    /** Forgets the stored auth state, so an expiry is acted on once. */
    fun clearAuthState() {
        viewModelScope.launch { tokenGateway.saveUserName(null) }
    }

    /** As the phone's main view model on start: the push events of this device. */
    fun onForeground() {
        eventSubscriber.start(deviceUtils.deviceId())
    }

    fun onBackground() {
        eventSubscriber.unsubscribe()
    }

    private companion object {
        const val KEEP_ALIVE = "keep_alive"
    }
}
