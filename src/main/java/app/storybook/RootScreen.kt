/*
 * Shows a scrolling list of storybook section names, with one tappable plate for each section.
 * Tapping a plate asks the navigator to open a StoryBookNavigation.Route that carries that
 * section's name.
 */
package app.storybook

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import app.navigation2.FeatureNavigatorViewModel
import app.settings2.background
import app.theme4.Dimens
import app.ui.interactive.textAndIconPlate
import locals.AppLocals
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme

/**
 * The list order is the order shown on screen, and each string becomes the route value passed to
 * StoryBookNavigation.Route.
 */
private val SECTIONS = listOf("intro"
    ,"auth"
    ,"common paywalls"
    ,"vpn screen"
    ,"antivirus"
    ,"breach alert"
    ,"chat"
    ,"gps changer"
    ,"settings"
    ,"my account"
    ,"dialogs")

/**
 * Both parameters have defaults: the theme comes from the composition local, and the navigator is
 * the Koin view model qualified as "root". Callers can pass either one instead.
 */
@Composable
fun StoryBookRootScreen(
    appTheme: AppTheme = AppLocals.localAppTheme.current,
    navigator: FeatureNavigatorViewModel = koinViewModel<FeatureNavigatorViewModel>(
        qualifier = named("root")
    )
) {

    LazyColumn(
        Modifier
            .fillMaxSize()
            .background(appTheme.getBackgroundColor())
            .systemBarsPadding()
            .padding(vertical = Dimens.getVerticalPadding()),
        state = rememberLazyListState(),
        contentPadding = PaddingValues(Dimens.getContentPadding())
    ) {

        // Each plate uses its section name both as its label and as the navigation value. All of
        // its colors come from the current theme.
        items(SECTIONS) { sectionName ->
            textAndIconPlate(
                text = sectionName,
                textColor = appTheme.getTextColor(),
                backgroundColor = appTheme.getBackgroundColor(),
                showRoundedCorners = true,
                leadingColor = colorResource(appTheme.getIconTintRes()),
                trailingColor = colorResource(appTheme.getBorderColor()),
            ) {
                // The click lambda captures sectionName, so each plate navigates to its own Route.
                navigator.navigate(
                    StoryBookNavigation.Route(
                        sectionName
                    )
                )
            }
        }
    }
}
