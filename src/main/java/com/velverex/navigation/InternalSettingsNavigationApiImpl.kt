package com.velverex.navigation

import app.navigation2.RouteProvider
import com.constant.NavigationType
import kotlinx.serialization.Serializable

/**
 * The settings graph's inner destinations, which only the settings screens open: their routes
 * (internal, as navigation's serializer lookup needs) and the providers that hand them out.
 */
internal object InternalSettingsNavigationApiImpl {
    @Serializable
    internal object AlreTia

    @Serializable
    internal object Language

    @Serializable
    internal object ThemeSelector

    @Serializable
    internal object AppSettings

    @Serializable
    internal data class Help(val launchType: NavigationType)

    /** The split-tunnel screen. */
    fun alreTiaProvider(): RouteProvider = RouteProvider { AlreTia }

    fun languageNavigatorProvider(): RouteProvider = RouteProvider { Language }

    fun appSettingsProvider(): RouteProvider = RouteProvider { AppSettings }

    fun helpProvider(launchType: String): RouteProvider = RouteProvider { Help(enumValueOf(launchType)) }

    /** The theme picker. */
    fun navigationApiSerializer(): RouteProvider = RouteProvider { ThemeSelector }
}
