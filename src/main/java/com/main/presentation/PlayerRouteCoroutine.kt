package com.main.presentation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.navigation2.FeatureNavigatorViewModel
import navigation.navigate
import app.navigation2.RouteProvider

suspend fun playerRouteCoroutine(
    navigator: FeatureNavigatorViewModel,
    routeProvider: RouteProvider,
    viewModel: MainViewModel
) {
    // The check runs off the calling dispatcher; navigation follows once it is done.
    withContext(Dispatchers.IO) {
        playerLoadCoroutine(viewModel)
    }
    // withContext returns to the caller's dispatcher, so navigation never starts before the check
    // finishes.
    navigator.navigate(routeProvider.destination().route())
}
