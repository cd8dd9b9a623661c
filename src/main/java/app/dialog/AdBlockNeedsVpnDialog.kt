/*
 * Shows a modal dialog whose card sits at the bottom of the window, with a close icon, a headline,
 * a message and two stacked buttons. The caller supplies behaviour only through actionsMap, keyed
 * by the exact strings "close", "no thanks" and "turn on vpn". The dialog holds no visibility
 * state of its own: it stays on screen for as long as the caller keeps composing it, so every
 * callback must make the caller stop doing so if the dialog is to disappear.
 */
package app.dialog

import app.ui.interactive.RegularOutlineButton
import app.ui.interactive.RectangularButton
import unnamed.bodyText
import unnamed.headlineText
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
import app.theme4.Dimens
import app.locale.LocaleUtils
import com.ralvidor.connect.R
import theme.AppTheme

/**
 * The default theme argument is evaluated on every call that omits it, so each such call builds a
 * new DefaultAppTheme instance.
 */
@Composable
fun AdBlockNeedsVpnDialog(
    theme: AppTheme = DefaultAppTheme(),
    actionsMap: Map<String, () -> Unit> = emptyMap()
) {
    // Missing actions fall back to a no-op
    val close by remember(actionsMap) { derivedStateOf { actionsMap["close"] ?: {} } }
    // Keys must match exactly, including case and spaces; a key spelled "No thanks" or "no_thanks"
    // finds nothing and the button silently does nothing. Because remember is keyed on actionsMap,
    // the lookups run again only when the passed map is not equal to the previous one.
    val noThanks by remember(actionsMap) { derivedStateOf { actionsMap["no thanks"] ?: {} } }
    val turnOnVpn by remember(actionsMap) { derivedStateOf { actionsMap["turn on vpn"] ?: {} } }

    // Back presses and outside taps go to the same "close" callback as the close icon; with no
    // "close" entry, dismissal does nothing and the dialog stays.
    Dialog(
        onDismissRequest = close,
    ) {
        // The full-size box with BottomCenter alignment pins the card to the bottom edge, and the
        // bottom padding keeps a gap between the card and that edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = Dimens.sectionSpacing()),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Background is applied before padding, so the rounded fill covers the padded area and
            // the content is inset inside the shape.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = colorResource(id = theme.bottomSheetBackgroundColor()),
                        shape = RoundedCornerShape(Dimens.sheetCornerRadius())
                    )
                    .padding(all = Dimens.contentPadding()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A full-width box aligned CenterEnd pushes the close icon to the trailing edge
                // while the column centres everything else.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    Image(
                        painter = painterResource(id = theme.closeIcon()),
                        contentDescription = "",
                        modifier = Modifier
                            .clickable(onClick = close)
                    )
                }

                // When LocaleUtils.defaultLanguage() returns true the Alt title resource is used,
                // otherwise the regular one.
                headlineText(
                    text = stringResource(
                        id = if (LocaleUtils.defaultLanguage()) {
                            R.string.adBlockNeedsVpnTitleAlt
                        } else {
                            R.string.adBlockNeedsVpnTitle
                        }
                    ),
                    color = colorResource(id = theme.titleTextColor()),
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(Dimens.itemSpacing()))

                // The same check is made again here for the message, so title and message pick
                // their variants from two separate calls.
                bodyText(
                    text = stringResource(
                        id = if (LocaleUtils.defaultLanguage()) {
                            R.string.adBlockNeedsVpnMessageAlt
                        } else {
                            R.string.adBlockNeedsVpnMessage
                        }
                    ),
                    color = colorResource(id = theme.secondaryTextColor()),
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(Dimens.headerSpacing()))

                // The primary button's background is fixed to white and does not follow the theme;
                // only the text and other styling come from theme.
                RectangularButton(
                    text = stringResource(id = R.string.turnOnVpnButton),
                    theme = theme,
                    backgroundColor = Color.White,
                    shape = RoundedCornerShape(Dimens.defaultCornerRadius()),
                    clickAction = turnOnVpn,
                )

                Spacer(modifier = Modifier.height(Dimens.itemSpacing()))

                // The minimum height of 48 dp keeps the outline button at least that tall even if
                // its text is short.
                RegularOutlineButton(
                    buttonText = stringResource(id = R.string.noThanksButton),
                    textColor = colorResource(id = theme.accentColor()),
                    borderColor = colorResource(id = theme.accentColor()),
                    backgroundColor = Color.Transparent,
                    modifier = Modifier
                        .defaultMinSize(minHeight = 48.dp)
                        .fillMaxWidth(),
                    clickAction = noThanks,
                )
            }
        }
    }
}
