/*
 * Draws a clickable upgrade banner inside a rounded Surface: one row holding a leading image, a
 * column with title and subtitle, and a trailing icon. Colors and icon resources come from the
 * ScreenMetrics passed in, which default to DefaultScreenMetrics. Spacing and corner radius come
 * from DimenTokens.
 */
package com.main.presentation

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import defaults.DefaultScreenMetrics
import animations.DimenTokens
import e1.b_2
import k1.t1_2
import os.AppResourceIds
import q2.t_2
import app.theme.model.ScreenMetrics
import unnamed.SubtitleText
import unnamed.TitleText

/**
 * titleResId and subtitleResId both default to AppResourceIds.upgradeBannerText, so a caller who
 * sets neither shows that string on both lines.
 */
@Composable
fun FreemiumUpgradeBanner(
    metrics: ScreenMetrics = DefaultScreenMetrics(),
    @StringRes titleResId: Int = AppResourceIds.upgradeBannerText,
    @StringRes subtitleResId: Int = AppResourceIds.upgradeBannerText,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(DimenTokens.cornerRadiusDefault)
    ) {
        // Background and clickable come before padding, so both the colored area and the touch
        // target include the padding. The whole row invokes onClick.
        Row(
            modifier =
                Modifier
                    .background(colorResource(metrics.upgradeBannerBackgroundColor))
                    .clickable(onClick = onClick)
                    .padding(
                        horizontal = DimenTokens.cardPadding,
                        vertical = DimenTokens.inputTextPaddingHorizontal
                    ),
            verticalAlignment = b_2.a.i()
        ) {
            Image(
                painter = painterResource(metrics.upgradeBannerIcon),
                contentDescription = ""
            )
            Spacer(Modifier.width(DimenTokens.smallPadding))
            // weight(1f) gives this column all width left after the image, spacer and trailing
            // icon, which keeps the trailing icon at the row's end.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = b_2.a.k()
            ) {
                // Title and subtitle share the same metrics text color and the same textAlign
                // value.
                TitleText(
                    stringResource(titleResId),
                    colorResource(metrics.upgradeBannerTextColor),
                    textAlign = t_2.a.b(),
                    modifier = Modifier
                )
                SubtitleText(
                    stringResource(subtitleResId),
                    colorResource(metrics.upgradeBannerTextColor),
                    textAlign = t_2.a.b()
                )
            }
            Icon(
                painter = painterResource(metrics.upgradeBannerTrailingIcon),
                contentDescription = "",
                tint = t1_2.b.g()
            )
        }
    }
}
