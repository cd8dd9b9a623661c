/*
 * Draws a tappable card that reports scan progress as a percentage, a title and a thin bar along
 * its bottom edge. The caller passes the current progress on each recomposition. One remembered
 * flag, showStatusIcon, drives two fading transitions at once: the title text and the trailing
 * slot. That flag flips to true only after progress has stayed at 100 or above for 300 ms. The
 * state and the effect are set up before the early return, so they keep running while the banner
 * is hidden.
 */
package com.main.presentation

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import animations.fadeContentTransform
import app.compose.view.DefaultShape
import app.compose.view.IconTintId
import app.res.DrawableIds
import app.res.ResourceIds
import locals.LocalAppTheme
import app.theme4.Dimens
import modifiers.themedBackground
import theme.AppTheme
import themevariant.VariantTheme
import unnamed.BodyText
import unnamed.CaptionText
import unnamed.TitleText
import kotlinx.coroutines.delay

/**
 * Progress is a whole-number percentage; the default of 100 renders the banner already in its
 * finished state.
 */
@Composable
fun AntivirusProgressBanner(
    appTheme: AppTheme = LocalAppTheme.current,
    progress: Int = 100,
    onClick: () -> Unit = {}
) {
    // Shared by both AnimatedContent blocks, so the title and the trailing slot always change
    // together.
    var showStatusIcon by remember { mutableStateOf(false) }
    // Remembered so the ripple's press state survives recompositions that happen while progress
    // updates.
    val interactionSource = remember { MutableInteractionSource() }
    // Switches to the finished state shortly after progress reaches 100
    LaunchedEffect(progress >= 100) {
        // The effect is keyed on the boolean, not the number, so it restarts only when crossing
        // the threshold. If progress drops from 100 to 99 during the delay, the pending coroutine
        // is cancelled and the flag is reset to false.
        if (progress >= 100) {
            delay(300)
            showStatusIcon = true
        } else showStatusIcon = false
    }
    // A progress of -1 hides the banner
    if (progress == -1) return
    // Clipping comes before the background and clickable, so the ripple stays inside DefaultShape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(DefaultShape)
            .themedBackground(appTheme.cardBackground, DefaultShape)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(color = colorResource(appTheme.accentColor)),
                onClick = onClick
            )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.bannerPadding,
                    top = Dimens.bannerPadding,
                    end = Dimens.bannerEndPadding,
                    bottom = Dimens.smallPadding
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The inner padding sits inside the themed background, giving the icon a filled inset
            // behind it. The outer end padding stays outside that background.
            IconTintId(
                iconId = ImageVector.vectorResource(appTheme.bannerIcon),
                contentDescription = "",
                modifier = Modifier
                    .padding(end = Dimens.iconSpacing)
                    .themedBackground(appTheme.iconBackground, DefaultShape)
                    .padding(Dimens.smallPadding),
                tint = if (appTheme is VariantTheme) appTheme.variantIconTint else appTheme.iconTint
            )
            Spacer(Modifier.width(Dimens.iconSpacing))
            // Weight 1f takes all the leftover width, keeping the trailing status pinned to the
            // right edge.
            Column(modifier = Modifier.weight(1f)) {
                // Shows the scanning text until the flag flips, then fades to the completed text.
                AnimatedContent(
                    targetState = showStatusIcon,
                    transitionSpec = { fadeContentTransform() }
                ) { targetState ->
                    TitleText(
                        text = if (!targetState) stringResource(ResourceIds.antivirus_scanning) else stringResource(
                            ResourceIds.antivirus_scan_completed
                        ),
                        color = colorResource(appTheme.primaryTextColor)
                    )
                }
                BodyText(
                    text = stringResource(ResourceIds.antivirus_banner_subtitle),
                    color = colorResource(appTheme.secondaryTextColor)
                )
            }
            Spacer(Modifier.width(Dimens.contentSpacing))
            // While progress is below 100 this slot shows a percentage; 300 ms after it reaches
            // 100, a done icon fades in.
            AnimatedContent(
                targetState = showStatusIcon,
                transitionSpec = { fadeContentTransform() }
            ) { targetState ->
                if (targetState) {
                    IconTintId(
                        iconId = ImageVector.vectorResource(DrawableIds.ic_done),
                        tint = appTheme.accentColor
                    )
                } else {
                    // For example, progress 42 shows "42%".
                    CaptionText(
                        text = "$progress%",
                        color = colorResource(appTheme.secondaryTextColor)
                    )
                }
            }
        }
        // Maps 42 to 0.42. At 100 the bar fills immediately, ahead of the delayed icon swap. With
        // a transparent track, only the filled part is drawn over the card background.
        LinearProgressIndicator(
            progress = { progress / 100f },
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(appTheme.accentColor),
            trackColor = Color.Transparent
        )
    }
}
