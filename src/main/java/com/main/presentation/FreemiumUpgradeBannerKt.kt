/*
 * Draws a tappable banner inside a rounded card. The banner has a themed background, a leading
 * image, a title above a subtitle, and a trailing vector icon. Colors and drawables come from the
 * AppTheme getters as resource ids, which colorResource, painterResource and vectorResource
 * resolve. The two texts come from the string resource ids passed in.
 */
package com.main.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import themes.DefaultAppTheme
import app.theme4.Dimens.cornerRadius
import app.theme4.Dimens.iconSpacing
import app.theme4.Dimens.paddingHorizontal
import app.theme4.Dimens.paddingVertical
import com.ralvidor.connect.R
import theme.AppTheme
import unnamed.PrimaryText
import unnamed.SecondaryText

@Composable
fun FreemiumUpgradeBanner(
    theme: AppTheme = DefaultAppTheme(),
    titleResId: Int = R.string.freemium_upgrade_title,
    subtitleResId: Int = R.string.freemium_upgrade_subtitle,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // The caller's modifier goes on the Card, so the caller sets its size and outer spacing, while
    // the rounded shape clips the row's background to cornerRadius.
    Card(modifier = modifier, shape = RoundedCornerShape(cornerRadius)) {
        // Modifier order matters: background, then clickable, then padding, so both the colored
        // area and the tap target include the padding.
        Row(
            modifier = Modifier
                .background(colorResource(theme.getBackgroundColor()))
                .clickable(onClick = onClick)
                .padding(horizontal = paddingHorizontal, vertical = paddingVertical),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No size modifier is given, so the image is drawn at its painter's intrinsic size.
            Image(painter = painterResource(theme.getIconPainter()), contentDescription = "")
            Spacer(modifier = Modifier.width(iconSpacing))
            // weight(1f) gives the column all the width left after the image, spacer and icon,
            // which pushes the icon to the end edge.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                PrimaryText(
                    stringResource(titleResId),
                    colorResource(theme.getTextColor()),
                    textAlign = TextAlign.Start,
                    modifier = Modifier
                )
                SecondaryText(
                    stringResource(subtitleResId),
                    colorResource(theme.getTextColor()),
                    textAlign = TextAlign.Start
                )
            }
            // Color.Unspecified turns off tinting, so the vector keeps its own colors.
            Icon(
                imageVector = ImageVector.vectorResource(theme.getTrailingIcon()),
                contentDescription = "",
                tint = Color.Unspecified
            )
        }
    }
}
