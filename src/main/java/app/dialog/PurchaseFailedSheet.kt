/*
 * Shows a purchase-failed panel inside a Dialog, anchored to the bottom of the screen like a
 * sheet. It has a close icon, a status icon, a title and description, and two buttons. Actions are
 * looked up by exact key in map ("close", "contact us", "try again"), and any missing key becomes
 * a no-op lambda. The close icon and dismiss requests share the "close" action. Every colour and
 * icon is read from uiState, the theme after a CustomAppTheme is replaced by DefaultAppTheme().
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
import app.compose.view.ButtonShape
import app.theme4.Dimens
import theme.AppTheme
import unnamed.DescriptionText
import unnamed.TitleText

@Composable
fun PurchaseFailedSheet(theme : AppTheme = DefaultAppTheme(), map : Map<String,() -> Unit> = mapOf())
{
    // A ConstantsProvider theme is swapped for DefaultAppTheme(), and any other theme is
    // used as given. This is keyed on theme, so passing a different theme recomputes the choice.
    val uiState by remember(theme) { mutableStateOf(if (theme is CustomAppTheme) DefaultAppTheme() else theme) }
    // Lookups are exact and case-sensitive. For example, mapOf("close" to f) gives closeAction =
    // f, while contactUsAction and tryAgainAction become {}. A key such as "Close" would not
    // match. The remember(map) key re-reads the lambdas whenever a different map instance is
    // passed.
    val closeAction by remember(map) { derivedStateOf { map.getOrElse("close") { {}} } }
    val contactUsAction by remember(map) { derivedStateOf { map.getOrElse("contact us") { {}}} }
    val tryAgainAction by remember(map) { derivedStateOf { map.getOrElse("try again") { {}} } }
    // Back presses and outside taps run the same closeAction as the close icon. With no "close"
    // entry, nothing hides the sheet unless the caller stops composing it.
    Dialog(
        onDismissRequest = closeAction
    )
    {
        // The full-size Box with BottomCenter alignment pushes the panel to the bottom of the
        // dialog window, with a 16dp gap below it.
        Box(
            Modifier
                .fillMaxSize()
                .padding(bottom = Dimens.dp16),
            contentAlignment = Alignment.BottomCenter
        )
        {
            // The background is applied before the padding, so the rounded fill covers the 8dp
            // inset and the content sits inside it.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(colorResource(uiState.sheetBackgroundColor), RoundedCornerShape(Dimens.sheetCornerRadius))
                    .padding(Dimens.dp8),
                horizontalAlignment = Alignment.CenterHorizontally
            )
            {
                Box(
                    Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.CenterEnd
                )
                {
                    Image(
                        painter = painterResource(uiState.sheetCloseIcon),
                        contentDescription = "",
                        modifier = Modifier.clickable(onClick = closeAction)
                    )
                }
                // The status icon is decorative only: it has no click handler and an empty content
                // description.
                Image(
                    painter = painterResource(uiState.statusIcon),
                    contentDescription = "",
                )
                Spacer(Modifier.height(Dimens.dp8))
                TitleText(stringResource(R.string.purchaseFailed_title), colorResource(uiState.titleColor), textAlign = TextAlign.Center)
                Spacer(Modifier.height(Dimens.dp12))
                DescriptionText(stringResource(R.string.purchaseFailed_description), colorResource(uiState.descriptionColor), textAlign = TextAlign.Center)
                Spacer(Modifier.height(Dimens.dp4))
                // The resolved uiState is passed here rather than the raw theme argument, so a
                // CustomAppTheme never reaches this button. The button runs contactUsAction, which
                // is a no-op when the map has no "contact us" entry.
                RectangularButton(
                    stringResource(R.string.general_contactUs),
                    uiState,
                    backgroundColor = Color.Green,
                    shape = RoundedCornerShape(Dimens.buttonCornerRadius),
                    clickAction = contactUsAction
                )
                Spacer(Modifier.height(Dimens.dp12))
                // secondaryBackground() is used twice: once as the button's backgroundColor and
                // once as a modifier background clipped to buttonCornerRadius. The modifier also
                // sets a 48dp minimum height before filling the width.
                RegularOutlineButton(
                    buttonText = stringResource(R.string.general_tryAgain),
                    textColor = colorResource(uiState.accentColor),
                    shape = ButtonShape,
                    borderColor = colorResource(uiState.accentColor),
                    backgroundColor = colorResource(uiState.secondaryBackground()),
                    modifier = Modifier
                        .defaultMinSize(minHeight = 48.dp)
                        .fillMaxWidth()
                        .background(colorResource(uiState.secondaryBackground()), RoundedCornerShape(Dimens.buttonCornerRadius)),
                    clickAction = tryAgainAction
                )
            }
        }
    }
}
