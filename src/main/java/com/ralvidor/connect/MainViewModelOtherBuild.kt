package com.ralvidor.connect

// Members of another build's MainViewModel that nothing calls (they were folded in with
// MainViewModel.2.kt): the remote flags "is_disabled_button" and "show_native_rate_us", the
// session load from the billing state and two status flows. Left out of the build (README).
// They name members that no gateway declares (setAutoConnectEnabled, setCloakingMode,
// checkCloaking, billingState, storeGeoRequest, registerDevice, ResponseStatus).
internal class MainViewModelOtherBuild {
    private suspend fun setAutoConnectFlag(value: String) {
        // String.toBoolean gives true only for "true", ignoring case. Any other text turns the
        // flag off.
        cloakingGateway.setAutoConnectEnabled(value.toBoolean())
    }

    private suspend fun setCloakingMode(value: String) {
        cloakingGateway.setCloakingMode(value.s1())
    }

    // Maps raw status names to ResponseStatus, a missing name becoming UNKNOWN.
    internal class EnumMappingFlow(private val source: Flow<String?>) : Flow<ResponseStatus> {
        override suspend fun collect(collector: FlowCollector<ResponseStatus>) {
            // Only a null name maps to UNKNOWN. Any other name with no matching constant makes
            // valueOf throw, which ends this collection.
            source.collect { value -> collector.emit(ResponseStatus.valueOf(value ?: "UNKNOWN")) }
        }
    }

    // Emits true once a scan reports its file count and has reached 100 percent.
    internal class ResponseStatusFlow(private val source: Flow<CurrentScanData?>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // A null scan, a missing file count or any percent other than exactly 100 gives false.
            source.collect { scan ->
                collector.emit(scan?.scannableFilesListSize != null && scan.percent == 100)
            }
        }
    }

    /**
     * Without the retry, cloaking and freemium tracking are told freemium is available, and
     * nothing else runs.
     */
    private suspend fun loadUserSession(retrySubscriptionCheck: Boolean) {
        if (!retrySubscriptionCheck) {
            cloakingGateway.checkCloaking(false)
            trackFreemium(false)
            return
        }

        val subscriptionLive = subscriptionGateway.loadSubscription().first()
        // The user flow is read only when no live subscription was found.
        val hasCurrentUser = subscriptionLive || userGateway.user.first() != null

        if (hasCurrentUser) {
            trackFreemium(false)
            cloakingGateway.checkCloaking(false)
            return
        }

        val hasActiveSubscription = googleBillingApi.billingState.activeSubscription != null || googleBillingApi.billingState.trialSubscription != null
        if (hasActiveSubscription) {
            cloakingGateway.checkCloaking(false)
            trackFreemium(false)
        } else {
            // Waits for the first non-null configs. An empty list still counts as no freemium.
            val freemiumConfigs = googleBillingApi.billingState.configsFlow.first { it != null }
            val noFreemiumAvailable = freemiumConfigs.isNullOrEmpty()

            cloakingGateway.checkCloaking(noFreemiumAvailable)
            trackFreemium(noFreemiumAvailable)
            if (noFreemiumAvailable) {
                // Ads start on the main thread before either request, and the request is awaited
                // so the session load finishes only after it completes.
                withContext(Dispatchers.Main) { ad.initialize() }
                if (vpnConfigGateway.trackGoogleStoreGeo().first()) {
                    RequestHandler.request(storeGeoRequest, AutoConnectRequest()).await()
                } else {
                    RequestHandler.request(registerDevice, AutoConnectRequest()).await()
                }
            }
        }
    }
}
