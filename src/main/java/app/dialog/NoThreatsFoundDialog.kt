/*
 * Shows a modal summary after a scan that found nothing, filled from a loosely typed result map
 * read under the keys "scan time", "scanned files" and "scanned apps". A dismiss request runs
 * onDismissAction and the OK button runs onPositiveAction, so the caller decides when the dialog
 * goes away. Colors and icons come from the current app theme, and spacing comes from Dimens.
 */
package app.dialog

import app.ui.interactive.RectangularButton
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import com.ralvidor.connect.R
import app.clock.TimeFormatter
import locals.LocalAppTheme
import app.theme4.Dimens
import org.koin.compose.koinInject
import unnamed.BodyText
import unnamed.HeadlineText

/**
 * The time formatter is injected through Koin by default, so a caller can pass its own instead.
 */
@Composable
fun createNoThreatsFoundDialog(
    dataMap: Map<String, Any?>,
    timeFormatter: TimeFormatter = koinInject(),
    onDismissAction: () -> Unit,
    onPositiveAction: () -> Unit
) {
    val theme = LocalAppTheme.current
    // This is read as text up front because the check further down parses it, so the stored value
    // has to print as a whole number.
    val scannedFiles = dataMap["scanned files"].toString()
    Dialog(onDismissRequest = onDismissAction) {
        // The outer card draws the rounded dialog background, uses larger top and bottom padding
        // than side padding, and centers both the content column and the OK button.
        Column(
            modifier = Modifier
                .background(colorResource(theme.dialogBackgroundColor), shape = RoundedCornerShape(Dimens.dialogCornerRadius))
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(
                    start = Dimens.itemSpacing,
                    top = Dimens.sectionSpacing,
                    end = Dimens.itemSpacing,
                    bottom = Dimens.bottomSpacing
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The inner column adds horizontal padding to the text and rows only, so the OK button
            // keeps the outer card's width.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.contentPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Title
                HeadlineText(
                    stringResource(R.string.no_threats_found_title),
                    colorResource(theme.primaryTextColor),
                    modifier = Modifier
                )

                Spacer(modifier = Modifier.height(Dimens.contentPadding))

                // Description
                BodyText(
                    stringResource(R.string.no_threats_found_description),
                    colorResource(theme.primaryTextColor)
                )

                Spacer(modifier = Modifier.height(Dimens.itemSpacing))

                // This is a decorative success icon, and the unspecified tint keeps the drawable's
                // own colors.
                Icon(
                    painter = painterResource(theme.successIcon),
                    contentDescription = "",
                    tint = Color.Unspecified
                )

                // A missing or non-Long scan time falls back to 0, and the value is
                // integer-divided by 1000 before formatting, so 93500 becomes 93.
                Spacer(modifier = Modifier.height(Dimens.itemSpacing))

                // Scan Time
                RowWithTexts(
                    stringResource(R.string.scan_time),
                    timeFormatter.formatTime(((dataMap["scan time"] as? Long) ?: 0L) / 1000),
                    theme
                )

                // Scanned Files
                if (scannedFiles.toInt() != 0) {
                    // The spacer sits inside the condition so that a hidden files row leaves no
                    // gap; a count of 0 hides both the spacer and the row.
                    Spacer(modifier = Modifier.height(Dimens.itemSpacing))
                    // This reads the map again instead of using scannedFiles, which gives the same
                    // text.
                    RowWithTexts(
                        stringResource(R.string.scanned_files),
                        dataMap["scanned files"].toString(),
                        theme
                    )
                }

                // Scanned Apps
                Spacer(modifier = Modifier.height(Dimens.itemSpacing))
                // Unlike the files row, the apps row is shown whatever its count.
                RowWithTexts(
                    stringResource(R.string.scanned_apps),
                    dataMap["scanned apps"].toString(),
                    theme
                )
            }

            // OK Button
            Spacer(modifier = Modifier.height(Dimens.bottomSpacing))
            // The OK button only calls onPositiveAction and does not close the dialog by itself.
            RectangularButton(
                stringResource(R.string.ok),
                theme,
                textColor = Color.White,
                clickAction = onPositiveAction
            )

            Spacer(modifier = Modifier.height(Dimens.bottomSpacing))
        }
    }
}
