/*
 * Builds three full-width modal dialogs with Compose: an antivirus prompt and a VPN prompt that
 * each offer close, turn-off and close-forever actions, and a still-on prompt with dismiss and
 * confirm. Each public composable resolves its callbacks and a Boolean colour flag, opens a
 * Dialog, and hands both to a private content composable that lays out the close icon, title,
 * message and buttons. The flag is true only when the theme is a DefaultAppTheme, and it picks
 * between primary and secondary colours throughout the card. Small private helpers unwrap the held
 * callbacks and supply no-op fallbacks.
 */
package app.dialog

import app.ui.interactive.RectangularButton
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import themes.DefaultAppTheme
import app.res.AntivirusColors
import com.ralvidor.connect.R
import app.compose.view.dialogShape
import theme.AppTheme
import app.theme4.Dimens
import androidx.compose.foundation.background
import unnamed.BodyRegularText
import unnamed.ButtonText
import unnamed.HeadingsH3Text

/**
 * Looks up the actions map by the keys "close", "turn off" and "close_forever"; any absent key
 * falls back to an empty function, so the default empty map gives a dialog whose controls run no
 * caller code.
 */
@Composable
fun AntivirusDialog(
    theme: AppTheme = DefaultAppTheme(),
    actions: Map<String, () -> Unit> = emptyMap()
) {
    // Remembered without a key and reading no snapshot state, so the flag is computed from the
    // theme of the first composition and is not recomputed when a different theme is passed later.
    val enabledState = remember { derivedStateOf { isAntivirusModifier(theme) } }
    // Keyed on actions: a map that is not equal to the previous one rebuilds these holders, while
    // an equal map keeps the lambdas chosen before.
    val onClose = remember(actions) { mutableStateOf(actions["close"] ?: ::ignoreAntivirusClose) }
    val onTurnOff = remember(actions) { mutableStateOf(actions["turn off"] ?: ::ignoreAntivirusTurnOff) }
    val onCloseForever = remember(actions) { mutableStateOf(actions["close_forever"] ?: ::ignoreAntivirusCloseForever) }

    // Back presses and taps outside run the same close callback as the icon, read from the holder
    // at composition time; platform default width is off so the content's fillMaxWidth and
    // horizontal padding decide the card's width.
    Dialog(
        onDismissRequest = getAntivirusCloseAction(onClose),
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        AntivirusDialogContent(theme, enabledState, onClose, onTurnOff, onCloseForever)
    }
}

/**
 * Same wiring as AntivirusDialog but with the VPN fallbacks and content; the map keys are
 * identical, so one map can drive either dialog.
 */
@Composable
fun VpnDialog(
    theme: AppTheme = DefaultAppTheme(),
    actions: Map<String, () -> Unit> = emptyMap()
) {
    // As in the antivirus dialog, this flag follows only the theme seen on first composition.
    val enabledState = remember { derivedStateOf { isVpnModifier(theme) } }
    val onClose = remember(actions) { mutableStateOf(actions["close"] ?: ::ignoreVpnClose) }
    val onTurnOff = remember(actions) { mutableStateOf(actions["turn off"] ?: ::ignoreVpnTurnOff) }
    val onCloseForever = remember(actions) { mutableStateOf(actions["close_forever"] ?: ::ignoreVpnCloseForever) }

    Dialog(
        onDismissRequest = getVpnCloseAction(onClose),
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        VpnDialogContent(theme, enabledState, onClose, onTurnOff, onCloseForever)
    }
}

/**
 * Two-action variant: onDismiss serves both outside or back dismissal and the close icon,
 * onStillOn the single button; text defaults to the still-on message, which can be a default here
 * because the function is composable and stringResource needs composition.
 */
@Composable
fun BatteryStillOnDialog(
    theme: AppTheme = DefaultAppTheme(),
    onDismiss: () -> Unit = { ignoreStillOnDismiss() },
    onStillOn: () -> Unit = { ignoreStillOnConfirm() },
    text: String = stringResource(R.string.stillOnMessage)
) {
    val enabledState = remember { derivedStateOf { isStillOnModifier(theme) } }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        BatteryStillOnDialogContent(theme, enabledState, text, onDismiss, onStillOn)
    }
}

/**
 * Reads the flag during composition, so the card recomposes if the derived state ever changes.
 */
private fun hasAntivirusEnabledState(state: State<Boolean>) = state.value

/**
 * Lays out the antivirus card top to bottom: end-aligned close icon, centred title, message,
 * turn-off button and a close-forever text link. With DefaultAppTheme the card uses
 * primaryBackground, titleColor, primaryTextColor and a green link; otherwise secondaryBackground,
 * AntivirusColors.dialogTitle, secondaryTextColor and AntivirusColors.dialogAction.
 */
@Composable
private fun AntivirusDialogContent(
    theme: AppTheme,
    enabledState: State<Boolean>,
    onClose: MutableState<() -> Unit>,
    onTurnOff: MutableState<() -> Unit>,
    onCloseForever: MutableState<() -> Unit>
) {
    // Order matters: the padding before background forms a margin outside the shaped card, and the
    // padding after it insets the content inside the card, with sectionSpacing as the extra top
    // space.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.dp16())
            .background(
                colorResource(if (hasAntivirusEnabledState(enabledState)) theme.primaryBackground() else theme.secondaryBackground()),
                dialogShape
            )
            .padding(
                start = Dimens.dp16(),
                top = Dimens.sectionSpacing(),
                end = Dimens.dp16(),
                bottom = Dimens.dp16()
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The tint is a fixed literal that does not follow the theme or the flag; clicking
            // runs the same close callback as dismissal.
            Icon(
                imageVector = ImageVector.vectorResource(theme.closeIcon()),
                contentDescription = "",
                modifier = Modifier.clickable(onClick = getAntivirusCloseAction(onClose)),
                tint = Color(0xFF949DBB)
            )
        }
        Spacer(Modifier.height(Dimens.iconSpacing()))
        HeadingsH3Text(
            text = stringResource(R.string.antivirusTitle),
            color = colorResource(if (hasAntivirusEnabledState(enabledState)) theme.titleColor() else AntivirusColors.dialogTitle),
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(Dimens.dp16()))
        BodyRegularText(
            text = stringResource(R.string.antivirusMessage),
            color = colorResource(if (hasAntivirusEnabledState(enabledState)) theme.primaryTextColor() else theme.secondaryTextColor()),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(Dimens.sectionSpacing()))
        // The button is green in both colour modes; only the link below changes colour with the
        // flag.
        RectangularButton(
            text = stringResource(R.string.turnOff),
            theme = theme,
            backgroundColor = Color.Green,
            clickAction = getAntivirusTurnOffAction(onTurnOff)
        )
        Spacer(Modifier.height(Dimens.dp16()))
        // Passing null for both interactionSource and indication makes the link clickable with no
        // ripple or pressed feedback.
        ButtonText(
            text = stringResource(R.string.closeForever),
            color = if (hasAntivirusEnabledState(enabledState)) Color.Green else colorResource(AntivirusColors.dialogAction),
            textAlign = TextAlign.Center,
            modifier = Modifier.clickable(
                interactionSource = null,
                indication = null,
                onClick = getAntivirusCloseForeverAction(onCloseForever)
            )
        )
    }
}

/**
 * Same layout and colour rules as the antivirus card, with the VPN title and message strings; the
 * title's non-default colour is also AntivirusColors.dialogTitle.
 */
@Composable
private fun VpnDialogContent(
    theme: AppTheme,
    enabledState: State<Boolean>,
    onClose: MutableState<() -> Unit>,
    onTurnOff: MutableState<() -> Unit>,
    onCloseForever: MutableState<() -> Unit>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.dp16())
            .background(
                colorResource(if (hasVpnEnabledState(enabledState)) theme.primaryBackground() else theme.secondaryBackground()),
                dialogShape
            )
            .padding(
                start = Dimens.dp16(),
                top = Dimens.sectionSpacing(),
                end = Dimens.dp16(),
                bottom = Dimens.dp16()
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterEnd
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(theme.closeIcon()),
                contentDescription = "",
                modifier = Modifier.clickable(onClick = getVpnCloseAction(onClose)),
                tint = Color(0xFF949DBB)
            )
        }
        Spacer(Modifier.height(Dimens.iconSpacing()))
        HeadingsH3Text(
            text = stringResource(R.string.vpnTitle),
            color = colorResource(if (hasVpnEnabledState(enabledState)) theme.titleColor() else AntivirusColors.dialogTitle),
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(Dimens.dp16()))
        BodyRegularText(
            text = stringResource(R.string.vpnMessage),
            color = colorResource(if (hasVpnEnabledState(enabledState)) theme.primaryTextColor() else theme.secondaryTextColor()),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(Dimens.sectionSpacing()))
        RectangularButton(
            text = stringResource(R.string.turnOff),
            theme = theme,
            backgroundColor = Color.Green,
            clickAction = getVpnTurnOffAction(onTurnOff)
        )
        Spacer(Modifier.height(Dimens.dp16()))
        ButtonText(
            text = stringResource(R.string.closeForever),
            color = if (hasVpnEnabledState(enabledState)) Color.Green else colorResource(AntivirusColors.dialogAction),
            textAlign = TextAlign.Center,
            modifier = Modifier.clickable(
                interactionSource = null,
                indication = null,
                onClick = getVpnCloseForeverAction(onCloseForever)
            )
        )
    }
}

/**
 * Same card frame, but with caller-supplied text and one confirm button and no close-forever link;
 * the conditions are negated with swapped branches, giving the same colours as the other cards for
 * each flag value.
 */
@Composable
private fun BatteryStillOnDialogContent(
    theme: AppTheme,
    enabledState: State<Boolean>,
    text: String,
    onDismiss: () -> Unit,
    onStillOn: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.dp16())
            .background(
                colorResource(if (!enabledState.value) theme.secondaryBackground() else theme.primaryBackground()),
                dialogShape
            )
            .padding(
                start = Dimens.dp16(),
                top = Dimens.sectionSpacing(),
                end = Dimens.dp16(),
                bottom = Dimens.dp16()
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterEnd
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(theme.closeIcon()),
                contentDescription = "",
                modifier = Modifier.clickable(onClick = onDismiss),
                tint = Color(0xFF949DBB)
            )
        }
        Spacer(Modifier.height(Dimens.iconSpacing()))
        HeadingsH3Text(
            text = stringResource(R.string.stillOnTitle),
            color = colorResource(if (!enabledState.value) AntivirusColors.dialogTitle else theme.titleColor()),
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(Dimens.dp16()))
        BodyRegularText(
            text = text,
            color = colorResource(if (!enabledState.value) theme.secondaryTextColor() else theme.primaryTextColor()),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(Dimens.sectionSpacing()))
        RectangularButton(
            text = stringResource(R.string.stillOnConfirm),
            theme = theme,
            backgroundColor = Color.Green,
            clickAction = onStillOn
        )
    }
}

/**
 * True only for DefaultAppTheme or a subclass of it, so the default theme parameter gives the
 * primary colours and any other AppTheme gives the secondary ones.
 */
private fun isAntivirusModifier(modifier: AppTheme) = modifier is DefaultAppTheme

/**
 * Returns whatever lambda the holder contains at call time; because the result is passed as a
 * callback during composition, a later write to the holder takes effect only once the reading
 * composable recomposes.
 */
private fun getAntivirusCloseAction(state: MutableState<() -> Unit>) = state.value

private fun getAntivirusTurnOffAction(state: MutableState<() -> Unit>) = state.value

private fun getAntivirusCloseForeverAction(state: MutableState<() -> Unit>) = state.value

/**
 * No-op fallbacks used when the actions map lacks the matching key.
 */
private fun ignoreAntivirusClose() {
}

private fun ignoreAntivirusCloseForever() {
}

private fun ignoreAntivirusTurnOff() {
}

/**
 * Same type test as isAntivirusModifier, so both dialogs agree on which themes count as enabled.
 */
private fun isVpnModifier(modifier: AppTheme) = modifier is DefaultAppTheme

/**
 * Each VPN getter unwraps its holder exactly like the antivirus getters.
 */
private fun getVpnCloseAction(state: MutableState<() -> Unit>) = state.value

private fun getVpnCloseForeverAction(state: MutableState<() -> Unit>) = state.value

private fun getVpnTurnOffAction(state: MutableState<() -> Unit>) = state.value

/**
 * No-op fallbacks for the VPN dialog's missing action keys.
 */
private fun ignoreVpnClose() {
}

private fun ignoreVpnCloseForever() {
}

private fun ignoreVpnTurnOff() {
}

/**
 * Defaults for the still-on dialog; with them, dismissing and confirming do nothing, so the dialog
 * stays shown until the caller stops composing it.
 */
private fun ignoreStillOnDismiss() {
}

private fun ignoreStillOnConfirm() {
}

/**
 * Same DefaultAppTheme check as the other two dialogs.
 */
private fun isStillOnModifier(modifier: AppTheme) = modifier is DefaultAppTheme

/**
 * Mirrors hasAntivirusEnabledState for the VPN card, reading the flag during composition.
 */
private fun hasVpnEnabledState(state: State<Boolean>) = state.value
