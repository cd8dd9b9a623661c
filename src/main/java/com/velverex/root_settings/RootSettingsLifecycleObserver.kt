/*
 * Calls the view model's settings-screen tracking each time the observed lifecycle emits
 * ON_RESUME, so every return to the screen counts again; all other events are ignored.
 */
package com.velverex.root_settings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.settings.SettingsViewModel as RootSettingsViewModel

internal class RootSettingsLifecycleObserver(
    private val viewModel: RootSettingsViewModel
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_RESUME -> {
                viewModel.trackSettingsScreenShown()
            }
            else -> { }
        }
    }
}
