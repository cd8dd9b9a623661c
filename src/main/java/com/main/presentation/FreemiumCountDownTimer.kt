/*
 * Draws a two-part freemium timer card whose colors are chosen from the theme's runtime type. The
 * card has a header row with a title, the caller's timer text, a toggle icon and an action button,
 * and an optional info row beneath it. One remembered Boolean state controls whether the info row
 * is shown. Both the header icon and the info row's close icon flip that state through the three
 * private helpers. The timer text is displayed exactly as passed in, so the caller must recompose
 * with new text for it to change.
 */
package com.main.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.constants.ConstantsImpl
import app.constants.ConstantsProvider
import app.constants.DefaultDialogModifier
import app.theme4.Dimens.blockSpacing
import app.theme4.Dimens.contentPadding
import app.theme4.Dimens.innerSpacing
import app.theme4.Dimens.itemSpacing
import unnamed.buttonMediumText
import unnamed.captionRegularLText
import unnamed.captionRegularMText
import unnamed.titleSemiBoldText
import theme.AppTheme
import app.ui.AppIcon
import app.compose.view.buttonShape
import app.compose.view.cardShape
import com.main.R

/**
 * Writing the state value makes every composable that read it recompose, which is how the info row
 * appears or disappears.
 */
private fun setExpanded(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

/**
 * Reads the current value and then writes its negation, so each call flips the state: true becomes
 * false, and false becomes true.
 */
private fun toggleExpanded(state: MutableState<Boolean>) =
    setExpanded(state, !isExpanded(state))

private fun isExpanded(state: MutableState<Boolean>): Boolean = state.value

/**
 * The defaults only give a previewable card. initiallyExpanded is read once on first composition,
 * and onClick fires only from the action button, never from the icons.
 */
@Composable
fun FreemiumCountDownTimer(
    theme: AppTheme = DefaultDialogModifier(),
    text: String = "2:28:20",
    initiallyExpanded: Boolean = true,
    onClick: () -> Unit = {},
) {
    // Each color is remembered with theme as its key, so it is recomputed only when the theme
    // argument changes. The first matching is-branch wins, and in this block the ConstantsProvider
    // branch and the else branch give the same color.
    val backgroundColor = remember(theme) {
        when (theme) {
            is DefaultDialogModifier -> Color(0xFFE1E7FA)
            is ConstantsImpl -> Color(0xFF212533)
            is ConstantsProvider -> Color(0x1AF3F6FF)
            else -> Color(0x1AF3F6FF)
        }
    }

    val titleColor = remember(theme) {
        when (theme) {
            is DefaultDialogModifier -> Color(0xFF222E3A)
            is ConstantsImpl -> Color(0xFFBCCDFF)
            is ConstantsProvider -> Color(0xFFFCFDFF)
            else -> Color(0xFFFCFDFF)
        }
    }

    val timerColor = remember(theme) {
        when (theme) {
            is DefaultDialogModifier -> Color(0xFF3B5FCA)
            is ConstantsImpl -> Color(0xFFFCFDFF)
            is ConstantsProvider -> Color(0xFFFCFDFF)
            else -> Color(0xFFFCFDFF)
        }
    }

    // Only two tints exist here: one for DefaultDialogModifier and one for every other theme.
    val iconTint = remember(theme) {
        when (theme) {
            is DefaultDialogModifier -> Color(0xFF83A1F7)
            else -> Color(0xFFCBD7F9)
        }
    }

    // The ConstantsProvider branch and the else branch give the same button color, as in the other
    // theme lookups.
    val buttonColor = remember(theme) {
        when (theme) {
            is DefaultDialogModifier -> Color(0xFFF3F6FF)
            is ConstantsProvider -> Color(0xFFF3F3F3)
            is ConstantsImpl -> Color(0xFF93AEFF)
            else -> Color(0xFFF3F3F3)
        }
    }

    val buttonTextColor = remember(theme) {
        when (theme) {
            is DefaultDialogModifier -> Color(0xFF3B5FCA)
            is ConstantsImpl -> Color(0xFF141E3B)
            is ConstantsProvider -> Color(0xFF3066FF)
            else -> Color(0xFF3066FF)
        }
    }

    val expandedBackgroundColor = remember(theme) {
        when (theme) {
            is DefaultDialogModifier -> Color(0xFF2F2D3D)
            is ConstantsImpl -> Color(0xFFDDE1F5)
            is ConstantsProvider -> Color(0xFF212E42)
            else -> Color(0xFF212E42)
        }
    }

    // Because remember has no key, later changes to initiallyExpanded are ignored. Only the toggle
    // lambdas change this state after the first composition.
    val isExpandedState = remember { mutableStateOf(initiallyExpanded) }
    // The remember key is the current expanded value, so a new lambda is created after each
    // toggle. Each lambda still reads the state when it runs, not when it was created.
    val onToggleExpanded = remember(isExpanded(isExpandedState)) {
        {
            toggleExpanded(isExpandedState)
        }
    }

    // Source for the action button, so only presses on it are
    // emitted into it.
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Timer header with the toggle icon and the action button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor, cardShape)
                .padding(blockSpacing),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This weighted column and the weighted button share the header's remaining width
            // equally after the fixed Spacer.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(itemSpacing)
            ) {
                titleSemiBoldText(
                    stringResource(R.string.freemium_timer_title),
                    titleColor
                )
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A fixed width keeps the toggle icon in the same place when the length of the
                    // timer text changes, for example from 2:28:20 to 0:59.
                    captionRegularMText(
                        text,
                        timerColor,
                        modifier = Modifier.width(84.dp)
                    )
                    // The icon resource comes from the theme. Tapping it toggles the info row,
                    // using clickable's default indication.
                    AppIcon(
                        ImageVector.vectorResource(theme.iconRes),
                        Modifier
                            .padding(itemSpacing)
                            .clickable(onClick = onToggleExpanded),
                        iconTint
                    )
                }
            }
            Spacer(Modifier.width(blockSpacing))
            // clip comes before clickable, so the ripple, tinted with the button text color, stays
            // inside buttonShape. The background and padding are applied inside that clipped area.
            buttonMediumText(
                stringResource(R.string.freemium_timer_button),
                buttonTextColor,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .clip(buttonShape)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = ripple(color = buttonTextColor),
                        onClick = onClick
                    )
                    .background(buttonColor, buttonShape)
                    .padding(horizontal = innerSpacing, vertical = itemSpacing)
                    .weight(1f)
            )
        }

        // This gap is always added, even when the info row is hidden.
        Spacer(Modifier.height(itemSpacing))

        // Expandable info row, closed by its icon
        if (isExpanded(isExpandedState)) {
            // The outer padding comes before background, so the card is inset by blockSpacing on
            // each side. The second padding spaces the text inside the card.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = blockSpacing)
                    .background(expandedBackgroundColor, cardShape)
                    .padding(horizontal = contentPadding, vertical = innerSpacing)
            ) {
                // The text color comes from a theme color resource, while the close icon below
                // uses one fixed color resource for every theme.
                captionRegularLText(
                    stringResource(R.string.freemium_timer_info),
                    colorResource(theme.infoTextColorRes),
                    modifier = Modifier.weight(1f)
                )
                // This icon is composed only while the info row is expanded, so its toggle always
                // collapses the row. With indication set to null there is no press feedback. Its
                // interaction source is remembered inside the if block, so it is dropped when the
                // row leaves the composition.
                AppIcon(
                    ImageVector.vectorResource(R.drawable.ic_close),
                    Modifier
                        .padding(start = innerSpacing)
                        .size(blockSpacing)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onToggleExpanded
                        ),
                    colorResource(R.color.freemium_close_icon)
                )
            }
        }
    }
}
