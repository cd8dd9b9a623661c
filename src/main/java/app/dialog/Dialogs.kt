package app.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.window.Dialog
import locals.LocalAppTheme
import com.ralvidor.connect.R
import theme.AppTheme
import app.theme4.Dimens
import app.theme4.TextStyles
import themes.AlternativeAppTheme
import themes.DefaultAppTheme
import unnamed.TextComposables

@Composable
fun CreateCopyDialog(map: Map<String, () -> Unit> = emptyMap()) {
    val theme = LocalAppTheme.current
    // Keyed on the map instance, so passing a new map rebuilds all four lookups. Passing an equal
    // map that is a different instance also rebuilds them.
    val closeAction by remember(map) { derivedStateOf { map["close"] } }
    val copyAction by remember(map) { derivedStateOf { getCopyAction(map) } }
    val selectAction by remember(map) { derivedStateOf { selectTextAction(map) } }
    val reportAction by remember(map) { derivedStateOf { reportIssueAction(map) } }
    // remember has no key and derivedStateOf reads no state here, so the theme is resolved once
    // when the dialog enters composition. A later change of LocalAppTheme does not reach it while
    // the dialog is shown.
    val dialogTheme by remember { derivedStateOf { resolveTheme2(theme) } }
    Box(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
        // Without a "close" entry, back press and outside taps call an empty lambda, and the
        // dialog stays open until the caller removes it.
        Dialog(onDismissRequest = closeAction ?: {}) {
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .background(
                        colorResource(dialogTheme.backgroundColor),
                        RoundedCornerShape(Dimens.dialogCornerRadius)
                    )
                    .padding(
                        horizontal = Dimens.dialogPaddingHorizontal,
                        vertical = Dimens.dialogPaddingVertical
                    )
            ) {
                // A missing action still leaves the row clickable, but the click does nothing.
                // This applies to all three rows.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = copyAction ?: {}),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        ImageVector.vectorResource(dialogTheme.copyIcon),
                        "",
                        tint = colorResource(dialogTheme.contentColor)
                    )
                    // The icon-to-text gap reuses the dialog's horizontal padding, so changing
                    // that padding also moves the labels.
                    Spacer(Modifier.width(Dimens.dialogPaddingHorizontal))
                    TextComposables.StyledText(
                        stringResource(R.string.copyLabel),
                        colorResource(dialogTheme.contentColor),
                        TextStyles.dialogText,
                        lineHeight = Dimens.dialogTextLineHeight
                    )
                }
                Spacer(Modifier.height(Dimens.dialogItemSpacing))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = selectAction ?: {}),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        ImageVector.vectorResource(dialogTheme.selectTextIcon),
                        "",
                        tint = colorResource(dialogTheme.contentColor)
                    )
                    Spacer(Modifier.width(Dimens.dialogPaddingHorizontal))
                    TextComposables.StyledText(
                        stringResource(R.string.selectTextLabel),
                        colorResource(dialogTheme.contentColor),
                        TextStyles.dialogText,
                        lineHeight = Dimens.dialogTextLineHeight
                    )
                }
                Spacer(Modifier.height(Dimens.dialogItemSpacing))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = reportAction ?: {}),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        ImageVector.vectorResource(dialogTheme.reportIcon),
                        "",
                        tint = colorResource(dialogTheme.contentColor)
                    )
                    Spacer(Modifier.width(Dimens.dialogPaddingHorizontal))
                    TextComposables.StyledText(
                        stringResource(R.string.reportLabel),
                        colorResource(dialogTheme.contentColor),
                        TextStyles.dialogText,
                        lineHeight = Dimens.dialogTextLineHeight
                    )
                }
            }
        }
    }
}

@Composable
fun CreateTurnOnLocationTrackingDialog(cancel: () -> Unit, turnOn: () -> Unit) {
    // As with the copy dialog, the unkeyed remember fixes the substituted theme at first
    // composition.
    val theme = LocalAppTheme.current
    // The alternative theme is replaced by the default one for this dialog
    val dialogTheme by remember {
        derivedStateOf { if (theme is AlternativeAppTheme) DefaultAppTheme() else theme }
    }
    EnableDialog(turnOn, cancel, dialogTheme)
}

/**
 * The theme defaults to the current LocalAppTheme but can be overridden by the caller.
 */
@Composable
fun createDisableRealimeProtectionDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit,
    theme: AppTheme = LocalAppTheme.current
) {
    // The callbacks go in dismiss, negative, positive order, which is the reverse of this
    // function's parameters. Swapping them would bind the wrong buttons without any compile error.
    defaultDialogTwoButtons(
        stringResource(R.string.disableProtectionTitle),
        stringResource(R.string.disableProtectionMessage),
        stringResource(R.string.disableProtectionPositive),
        stringResource(R.string.disableProtectionNegative),
        onDismissAction,
        onNegativeAction,
        onPositiveAction,
        theme,
    )
}

@Composable
fun showOutSlotDialog(
    actionsMap: Map<String, () -> Unit>,
    onDismiss: () -> Unit = {},
) {
    // All three keys are required and are matched as exact strings. A missing one throws during
    // composition instead of showing a partial dialog.
    val onBuyMoreClick = actionsMap["vpn no slot buy more"]
        ?: throw Exception("Vpn No Slots Buy More Action did not pass")
    val onLogOutClick = actionsMap["vpn no slot log out"]
        ?: throw Exception("Vpn No Slots Log Out Action did not pass")
    val onManageDeviceClick = actionsMap["vpn no slot manage devices"]
        ?: throw Exception("Vpn No Slots Manage Devices Action did not pass")
    VpnOutOfSlotsDialog(
        onDismiss = onDismiss,
        onBuyMoreClick = onBuyMoreClick,
        onLogOutClick = onLogOutClick,
        onManageDeviceClick = onManageDeviceClick
    )
}
