package com.taldezo.mock_gps_impl.navigation

import androidx.compose.runtime.Composable

/** The products tab's mock-location screen (the MockLocation route): the feature's holder, whose own NavHost starts on the screen that the plan and the settings call for. */
@Composable
internal fun MockLocationScreen() = MockLocationBottomNavigationHolder()
