/*
 * Shows a full-screen fallback layout: a themed background, an icon and a message centred in the
 * upper area, and a reload button near the bottom edge. Colours and the icon come from resource
 * ids held by the given theme, and texts come from string resources. The caller's reload callback
 * goes straight to the button, and the screen keeps no state of its own.
 */
package screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import com.ralvidor.connect.R
import app.theme4.Dimens.getScreenPadding
import app.theme4.Dimens.getSpacerHeight
import app.ui.interactive.RectangularButton as rectangularButton
import theme.AppTheme
import unnamed.BodyRegularText

/**
 * A [Composable] that shows a "No Internet Connection" screen with a reload button.
 * @param theme The [AppTheme] that supplies the colors and the icon of the screen.
 * @param reloadAction The callback to be called when the reload button is clicked.
 */
@Composable
fun NoInternetConnectionPlugScreen(
    theme: AppTheme,
    reloadAction: () -> Unit
) {
    // The background is applied before systemBarsPadding, so the colour also fills the area behind
    // the status and navigation bars while the content stays clear of them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .systemBarsPadding()
            .padding(horizontal = getScreenPadding()),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // With weight(1f), this Box takes all the height left after the button and the bottom
        // spacer are measured, which keeps the button at the bottom and centres the icon and text
        // in the space above.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    imageVector = ImageVector.vectorResource(id = theme.noInternetIcon),
                    contentDescription = ""
                )
                // The gap between icon and message reuses the screen's horizontal padding value.
                Spacer(modifier = Modifier.height(getScreenPadding()))
                BodyRegularText(
                    text = stringResource(R.string.no_internet_connection_message),
                    color = colorResource(theme.textColor),
                    textAlign = TextAlign.Center
                )
            }
        }
        // The screen does not retry by itself; a click only invokes the caller's reloadAction.
        rectangularButton(
            text = stringResource(R.string.no_internet_connection_reload),
            theme = theme,
            clickAction = reloadAction
        )
        // Keeps the button off the bottom edge.
        Spacer(modifier = Modifier.height(getSpacerHeight()))
    }
}
