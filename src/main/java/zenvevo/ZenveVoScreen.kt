/*
 * Shows a full-screen prompt with a close icon, an image, a title, a message and a login button.
 * ZenveVoInternal only draws the layout from theme resources and passes both clicks to caller
 * lambdas. ZenveVoScreen gets its dependencies from Koin and reports the screen as shown once. The
 * system back button and the close icon both report a close and then navigate to the bottom-bar
 * route. The login button reports a login and then navigates to the sign-in route. All three
 * navigations pop the back stack up to and including 0.
 */
package zenvevo

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import feature.BottomBarHolderApi
import locals.LocalAppTheme
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import theme.AppTheme
import app.navigation2.FeatureNavigatorViewModel
import unnamed.BodyText
import unnamed.HeadlineText
import app.task.LocalAccountSource
import app.theme4.Dimens.contentHorizontalPadding
import app.theme4.Dimens.screenPadding
import app.theme4.Dimens.spacingLarge
import app.theme4.Dimens.spacingMedium
import app.theme4.Dimens.spacingXLarge
import app.ui.interactive.RegularButton
import com.ralvidor.connect.R

/**
 * Holds no state of its own: colors, icon and image come from resource ids in theme, and the
 * layout keeps no click logic.
 */
@Composable
internal fun ZenveVoInternal(
    theme: AppTheme,
    closeAction: () -> Unit,
    loginAction: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .systemBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This row holds only the close icon, padded from the start and top, so the icon sits at
        // the top-left corner.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = screenPadding, top = screenPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(theme.closeIcon),
                contentDescription = "",
                modifier = Modifier.clickable { closeAction() }
            )
        }
        // Vertical gaps run extra-large, large, medium, then large from the icon row down to the
        // button.
        Spacer(Modifier.height(spacingXLarge))
        Image(
            painter = painterResource(theme.zenveVoImage),
            contentDescription = ""
        )
        Spacer(Modifier.height(spacingLarge))
        HeadlineText(
            text = stringResource(R.string.zenve_vo_title),
            color = colorResource(theme.textColor),
            modifier = Modifier.padding(horizontal = contentHorizontalPadding)
        )
        Spacer(Modifier.height(spacingMedium))
        BodyText(
            text = stringResource(R.string.zenve_vo_message),
            color = colorResource(theme.textColor),
            modifier = Modifier.padding(horizontal = contentHorizontalPadding)
        )
        Spacer(Modifier.height(spacingLarge))
        // Text color is fixed to white, while the headline and body follow theme.textColor.
        RegularButton(
            buttonText = stringResource(R.string.zenve_vo_login_button),
            backgroundColor = colorResource(theme.buttonColor),
            textColor = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = contentHorizontalPadding),
            clickAction = { loginAction() }
        )
    }
}

/**
 * Each default comes from Koin or the composition local, and any of them can be passed in
 * directly. The navigator is the instance registered under the "root" qualifier.
 */
@Composable
internal fun ZenveVoScreen(
    cancelFlowNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    bottomBarHolder: BottomBarHolderApi = koinInject(),
    accountSource: LocalAccountSource = koinInject(),
    theme: AppTheme = LocalAppTheme.current,
    splashViewModel: SplashViewModel = koinViewModel()
) {
    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        splashViewModel.onScreenShown()
    }
    // While this screen is composed, system back runs the same steps as the close icon, so both
    // report the same event and reach the same destination.
    BackHandler {
        splashViewModel.onCloseClicked()
        // A new bottom bar is created for every navigation, and its route is the target.
        cancelFlowNavigator.navigate(bottomBarHolder.createBottomBar().route()) {
            // clear the whole back stack
            popUpTo(0) {
                inclusive = true
            }
        }
    }
    ZenveVoInternal(
        theme = theme,
        closeAction = {
            splashViewModel.onCloseClicked()
            cancelFlowNavigator.navigate(bottomBarHolder.createBottomBar().route()) {
                // Same pop as the back handler, so closing leaves nothing to return to.
                popUpTo(0) {
                    inclusive = true
                }
            }
        },
        loginAction = {
            splashViewModel.onLoginClicked()
            cancelFlowNavigator.navigate(accountSource.signIn("FORCE_LOG_OUT", true).route()) {
                popUpTo(0) {
                    inclusive = true
                }
            }
        }
    )
}
