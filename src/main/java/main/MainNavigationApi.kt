package main

import app.navigation2.NavTypeProvider
import navigationapi.NavigationApi

/** The main screen's navigation API: its graph and its route. */
interface MainNavigationApi : NavigationApi {
    fun mainScreenRoute(): NavTypeProvider = destination
}
