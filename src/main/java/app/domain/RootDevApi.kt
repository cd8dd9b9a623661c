/*
 * Shows a debug screen with two tappable plates and turns a tap into navigation.
 * RootComposableInternal draws the plates and only reports a numeric id. RootApiComposable maps
 * that id to a debug panel route and passes it to a navigator view model that Koin resolves under
 * the "root" qualifier.
 */
package app.domain

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.ui.res.colorResource
import app.theme4.Dimens
import app.navigation2.FeatureNavigatorViewModel
import debug.panel.navigation.DebugPanelNavigationGraph
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme
import locals.AppLocals
import app.ui.interactive.TitleAndSelectedTextPlate

@Composable
fun RootApiComposable(
    navigator: FeatureNavigatorViewModel = koinViewModel(named("root"))
){
    // The ids come from the plate order below, so adding a plate means adding a branch here. Any
    // id other than 1 or 2 falls back to the root dev API route.
    RootComposableInternal(
        onClick = { id ->
            val route = when(id) {
                1 -> DebugPanelNavigationGraph.devApiProvider.route()
                2 -> DebugPanelNavigationGraph.devAuthProvider.route()
                else -> DebugPanelNavigationGraph.rootDevApiProvider.route()
            }
            navigator.navigate(route)
        }
    )
}

/**
 * Lists the debug sections; [onClick] receives 1 for "Api" and 2 for "Auth".
 */
@Composable
fun RootComposableInternal(
    theme: AppTheme = AppLocals.current,
    onClick: (Int) -> Unit = { }
) {
    // The background comes from the theme's color resource, not a fixed color. Only horizontal
    // padding is applied, and navigationBarsPadding keeps the plates clear of the system bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = colorResource(theme.backgroundColor()))
            .padding(
                horizontal = Dimens.contentPadding,
                vertical = 0.dp
            )
            .navigationBarsPadding()
    ) {
        // The plate keeps no selection state itself and only forwards its fixed id to onClick.
        TitleAndSelectedTextPlate(
            title = "Api",
            selectedItem = "",
            theme = theme,
            onClickAction = { onClick(1) },
        )
        Spacer(modifier = Modifier.height(Dimens.itemSpacing))
        TitleAndSelectedTextPlate(
            title = "Auth",
            selectedItem = "",
            theme = theme,
            onClickAction = { onClick(2) },
        )
    }
}
