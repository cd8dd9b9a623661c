/*
 * Exposes the gateway's subscription stream as a StateFlow held in the view model's scope.
 */
package com.ixvevel.ai_chat_impl.navigation

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import basesubscription.BaseSubscriptionGateway

internal class SubscriptionStatusViewModel(
	private val baseSubscriptionGateway: BaseSubscriptionGateway
) :
	BaseViewModel() {
	/**
	 * Eager start collects at once; the value is null until the gateway emits, and each call makes
	 * a separate StateFlow.
	 */
	internal fun observeSubscriptionState() = baseSubscriptionGateway.observeSubscription().stateIn(
		scope = viewModelScope,
		started = SharingStarted.Eagerly,
		initialValue = null
	)
}
