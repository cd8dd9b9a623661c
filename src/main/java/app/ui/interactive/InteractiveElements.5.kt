package app.ui.interactive

import androidx.compose.ui.text.style.TextAlign
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import app.theme4.Dimens
import app.theme4.ProgressStep
import theme.AppTheme
import unnamed.AppText
import themes.DefaultAppTheme

/**
 * With a null callback the Done key does nothing. Otherwise it always reports ProgressStep.Done.
 */
private fun KeyboardActionScope.onKeyboardDone(callback: ((ProgressStep) -> Unit)?) {
    callback?.invoke(ProgressStep.Done)
}

@Composable
private fun authFieldActionContent(
    trailingAction: (() -> Unit)?,
    isEnabled: MutableState<Boolean>,
    theme: AppTheme,
) {
    // isEnabled picks both the icon and the handler. Both branches call the same trailingAction;
    // they differ only in which way the flag flips.
    if (isEnabled.value) {
        IconButton(
            onClick = { onAuthFieldAction(trailingAction, isEnabled) }
        ) {
            authFieldIcon(theme)
        }
    } else {
        IconButton(
            onClick = { onAuthFieldCancel(trailingAction, isEnabled) }
        ) {
            authFieldTrailingIcon(theme)
        }
    }
}

@Composable
fun TextAndIconPlate(
    text: String,
    @DrawableRes imageVal: Int,
    @ColorRes colour: Int,
    divider: Boolean = true,
    noPadding: Boolean = false,
    textColor: Color,
    dividerColor: Color,
    action: () -> Unit
) {
    Column(Modifier.fillMaxWidth().clickable { action() }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = text,
                color = textColor,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = Dimens.sidePadding,
                        top = Dimens.contentPadding,
                        bottom = Dimens.contentPadding
                    )
            )
            Icon(
                imageVector = ImageVector.vectorResource(imageVal),
                contentDescription = "",
                modifier = Modifier.padding(horizontal = Dimens.contentPadding),
                tint = colorResource(colour)
            )
        }
        if (divider) {
            // Padding comes before background, so the coloured line is inset by the horizontal
            // padding while the Spacer itself stays full width. The padding is horizontal only, so
            // the height stays Dimens.dividerHeight.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.dividerHeight)
                    .padding(horizontal = if (!noPadding) Dimens.sidePadding else Dimens.compactSidePadding)
                    .background(color = dividerColor)
            )
        }
    }
}

/**
 * Unlike TextAndIconPlate, noPadding defaults to true here, so dividers use the compact inset
 * unless told otherwise.
 */
@Composable
fun TextAndRadioButtonPlate(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    divider: Boolean = true,
    noPadding: Boolean = true,
    theme: AppTheme,
    dividerColor: Color = colorResource(theme.dividerColorRes),
    onChooseAction: () -> Unit
) {
    // The caller's modifier is chained after clickable, so any padding it adds lies inside the
    // tappable area.
    Column(
        modifier = Modifier.fillMaxWidth().clickable { onChooseAction() }.then(modifier),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = text,
                color = colorResource(theme.textColorRes),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        end = Dimens.contentPadding,
                        top = Dimens.contentPadding,
                        bottom = Dimens.contentPadding
                    )
            )
            // The radio button and the row share onChooseAction, so a tap on either fires the same
            // action.
            AppDefaultRadioButton(
                selected = selected,
                theme = theme,
                onChooseAction = onChooseAction
            )
        }
        if (divider) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.dividerHeight)
                    .padding(horizontal = if (!noPadding) Dimens.sidePadding else Dimens.compactSidePadding)
                    .background(color = dividerColor)
            )
        }
    }
}

@Composable
private fun authFieldIcon(theme: AppTheme) {
    Icon(
        imageVector = ImageVector.vectorResource(theme.enabledIconRes),
        contentDescription = null,
        // Themes that provide their own auth icon tint override the default one
        tint = colorResource(
            if (theme is DefaultAppTheme) theme.authIconTintRes else theme.iconTintRes
        )
    )
}

@Composable
private fun authFieldTrailingIcon(theme: AppTheme) {
    Icon(
        imageVector = ImageVector.vectorResource(theme.disabledIconRes),
        contentDescription = null,
        tint = colorResource(
            if (theme is DefaultAppTheme) theme.authIconTintRes else theme.iconTintRes
        )
    )
}

private fun onAuthFieldAction(trailingAction: (() -> Unit)?, isEnabled: MutableState<Boolean>) {
    // The flag is cleared before the callback runs, so the callback already sees the field
    // disabled, and it stays disabled even if the callback throws.
    isEnabled.value = false
    trailingAction?.invoke()
}

private fun onAuthFieldCancel(trailingAction: (() -> Unit)?, isEnabled: MutableState<Boolean>) {
    // The order is reversed here: the callback runs while the field still reads as disabled, and
    // the flag is set again only if it returns normally.
    trailingAction?.invoke()
    isEnabled.value = true
}
