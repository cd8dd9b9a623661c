/*
 * Renders a modal dialog whose rounded card sits near the bottom of the screen and shows a
 * payment-failed icon, a title, a message and two stacked buttons. The caller passes a theme and a
 * map from string keys to callbacks. The theme is resolved once for each theme instance, and three
 * keys are looked up in the map, so each control runs whatever callback is registered under its
 * key. Dismissing the dialog and tapping the corner icon both run the "close" callback.
 */
package app.dialog

import app.ui.interactive.RegularOutlineButton
import app.ui.interactive.RectangularButton
import themes.CustomAppTheme
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import themes.DefaultAppTheme
import com.ralvidor.connect.R
import app.theme4.Dimens
import app.compose.view.buttonShape
import theme.AppTheme
import unnamed.BodyRegularText
import unnamed.HeadingsH3Text

/**
 * With no arguments this uses the default theme and an empty map, so every control runs an empty
 * lambda.
 */
@Composable
fun FailedPaymentGracePeriod(
    theme: AppTheme = DefaultAppTheme(),
    actions: Map<String, () -> Unit> = mapOf(),
) {
    // A ConstantsProvider theme is replaced by the default dialog theme
    val appTheme by remember(theme) {
        // Remembered against theme, so a new theme instance recomputes the choice and
        // recompositions with the same instance reuse it. For example, a CustomAppTheme yields a
        // fresh DefaultAppTheme, and any other AppTheme is used as given.
        mutableStateOf(if (theme is CustomAppTheme) DefaultAppTheme() else theme)
    }
    // Each lookup is remembered against the map, so a new map is read again. A missing key, such
    // as "close" in an empty map, falls back to an empty lambda, which means no control holds a
    // null action. Keys must match exactly, including case and spaces.
    val onDismissAction by remember(actions) { derivedStateOf { actions["close"] ?: {} } }
    val updateAction by remember(actions) { derivedStateOf { actions["update payment"] ?: {} } }
    val supportAction by remember(actions) { derivedStateOf { actions["contact support"] ?: {} } }
    // The dialog stays on screen while it is composed. Back or an outside tap only runs the close
    // callback, so the caller has to stop composing it to hide it.
    Dialog(onDismissRequest = onDismissAction) {
        // The box fills the dialog window and aligns its content to bottom-center with
        // sectionSpacing below it, which anchors the card near the bottom edge instead of
        // centering it.
        Box(contentAlignment = Alignment.BottomCenter, modifier = Modifier.fillMaxSize().padding(
            bottom = Dimens.sectionSpacing
        )) {
            Column(Modifier
                .fillMaxWidth()
                .background(
                    colorResource(appTheme.cardBackground()), RoundedCornerShape(Dimens.dp24)
                )
                .padding(Dimens.dp16), horizontalAlignment = Alignment.CenterHorizontally) {
                // The CenterEnd alignment pushes the dismiss icon to the card's right edge.
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                    Image(modifier = Modifier.clickable(onClick = onDismissAction),
                        painter = painterResource(appTheme.dismissIcon()),
                        contentDescription = "")
                }
                Image(painter = painterResource(appTheme.paymentFailedIcon()), contentDescription = "")
                Spacer(modifier = Modifier.height(Dimens.dp16))
                HeadingsH3Text(stringResource(R.string.gracePeriodTitle),
                    color = colorResource(
                        appTheme.titleTextColor()
                    ),
                    textAlign = TextAlign.Center)
                Spacer(
                    modifier = Modifier.height(
                        Dimens.dp10
                    )
                )
                BodyRegularText(stringResource(R.string.gracePeriodMessage),
                    color = colorResource(appTheme.bodyTextColor()),
                    textAlign = TextAlign.Center)
                Spacer(
                    modifier = Modifier.height(
                        Dimens.itemSpacing,
                    )
                )
                // Text is always white whatever the theme, and the button receives the substituted
                // appTheme rather than the raw parameter.
                RectangularButton(text = stringResource(R.string.updatePayment),
                    theme = appTheme,
                    textColor = Color.White,
                    shape = RoundedCornerShape(Dimens.buttonCornerRadius),
                    clickAction = updateAction)
                Spacer(
                    modifier = Modifier.height(
                        Dimens.dp10
                    )
                )
                // Text and border both take secondaryButtonColor over a transparent fill, and the
                // 48dp minimum height keeps the tap target tall.
                RegularOutlineButton(buttonText = stringResource(R.string.contactSupport),
                    textColor = colorResource(
                        appTheme.secondaryButtonColor()
                    ),
                    shape = buttonShape,
                    borderColor = colorResource(appTheme.secondaryButtonColor()),
                    backgroundColor = Color.Transparent,
                    modifier = Modifier
                        .defaultMinSize(minHeight = 48.dp)
                        .fillMaxWidth()
                        .background(Color.Transparent, RoundedCornerShape(Dimens.buttonCornerRadius)),
                    clickAction = supportAction)
            }
        }
    }
}
