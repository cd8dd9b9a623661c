/*
 * Suspends while collecting the permission handler's route flow, passing every emitted route to a
 * RouteNavigator.
 */
package com.ralvidor.connect

class RouteCollector(private val activity: MainActivity) {
    suspend fun collectRoutes() {
        val permissionHandler = MainActivity.getPermissionHandler(activity)
        permissionHandler.routeFlow().collect(RouteNavigator(activity))
    }
}
