package com.main.presentation

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import app.theme4.Dimens
import app.theme4.SnackbarState
import app.dialog.BottomDialogState
import images.resolveImageUri
import palette.AlternateTheme
import com.ralvidor.connect.R
import theme.AppTheme
import unnamed.captionMediumLText
import unnamed.titleSemiBoldText

// The helpers read values from compose state.

private fun readProgressState(
    model: State<BottomDialogState>
): BottomDialogState = model.value

private fun readFlag(
    state: State<Boolean>
): Boolean = state.value

private fun readStringValue(
    field: State<String>
): String = field.value

private fun readVisible(
    host: State<Boolean>
): Boolean = host.value

private fun readLongValue(
    store: State<Long?>
): Long? = store.value

// Row of a list item: one or two icons (or an image), a title, a subtitle and a trailing arrow.
@Composable
private fun ItemRowContent(
    appTheme: AppTheme,
    onItemClick: () -> Unit,
    itemState: ItemState
) {
    Row(
        modifier = Modifier
            .background(colorResource(appTheme.itemBackgroundColor))
            .clickable(onClick = onItemClick)
            .padding(start = Dimens.dp16, end = Dimens.dp16),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When neither icon is set, this spacer takes the icon's size so the text column lines up
        // with rows that have an icon. This check runs before isPair and isDefault, so those rows
        // also get only the spacer.
        if (itemState.iconRes == null && itemState.secondaryIconRes == null) {
            Spacer(modifier = Modifier.size(Dimens.iconSize, Dimens.iconSize))
        } else {
            // isPair is checked before isDefault, and isDefault before imageId, so the first flag
            // that holds decides which visual is shown.
            if (itemState.isPair) {
                // Two overlapping images: the primary one top-end, the secondary one bottom-start.
                Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
                    // The 27dp padded box is centred in the 40dp frame, so this 20dp image covers
                    // x 6.5–26.5 and y 13.5–33.5. It is drawn first, so the second image paints
                    // over the 13.5–26.5 overlap.
                    Box(modifier = Modifier.padding(top = 7.dp, end = 7.dp)) {
                        if (itemState.imageBytes == null) {
                            Image(
                                imageVector = ImageVector.vectorResource(itemState.primaryIconRes ?: 0),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(20.dp)
                                    .then(
                                        if (appTheme !is AlternateTheme) {
                                            Modifier.border(
                                                Dimens.borderWidth,
                                                colorResource(appTheme.borderColor),
                                                CircleShape
                                            )
                                        } else {
                                            Modifier
                                        }
                                    )
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        } else {
                            AsyncImage(
                                model = itemState.primaryIconRes,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(20.dp)
                                    .then(
                                        if (appTheme is AlternateTheme) {
                                            Modifier.border(
                                                Dimens.borderWidth,
                                                colorResource(appTheme.borderColor),
                                                CircleShape
                                            )
                                        } else {
                                            Modifier
                                        }
                                    )
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                    // Start and bottom padding place this image at x 13.5–33.5 and y 6.5–26.5 of
                    // the 40dp frame. Being drawn later, it sits on top where the two overlap.
                    Box(modifier = Modifier.padding(start = 7.dp, bottom = 7.dp)) {
                        if (itemState.imageBytes == null) {
                            Image(
                                imageVector = ImageVector.vectorResource(itemState.secondaryIconRes ?: 0),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(20.dp)
                                    .then(
                                        if (appTheme is AlternateTheme) {
                                            Modifier.border(
                                                Dimens.borderWidth,
                                                colorResource(appTheme.borderColor),
                                                CircleShape
                                            )
                                        } else {
                                            Modifier
                                        }
                                    )
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        } else {
                            AsyncImage(
                                model = itemState.imageBytes,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(20.dp)
                                    .then(
                                        if (appTheme is AlternateTheme) {
                                            Modifier.border(
                                                Dimens.borderWidth,
                                                colorResource(appTheme.borderColor),
                                                CircleShape
                                            )
                                        } else {
                                            Modifier
                                        }
                                    )
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
            } else if (itemState.isDefault) {
                // The default avatar always gets the theme border, whatever hasBorder says.
                Image(
                    imageVector = ImageVector.vectorResource(appTheme.avatarIcon),
                    contentDescription = "",
                    modifier = Modifier
                        .size(Dimens.iconSize, Dimens.iconSize)
                        .border(Dimens.borderWidth, colorResource(appTheme.borderColor), CircleShape)
                        .clip(CircleShape)
                )
            } else {
                // A network or stored image is used only when imageId is non-null, non-empty and
                // not "0". Any of those falls through to the vector icon branch below.
                if (!itemState.imageId.isNullOrEmpty() && itemState.imageId != "0") {
                    val context = LocalContext.current
                    // Keyed on imageId only, so the URI is resolved once per id and kept across
                    // recompositions. Changes to other item fields, or a new context, do not
                    // resolve it again.
                    val currentState by remember(itemState.imageId) {
                        derivedStateOf {
                            resolveDisplayText(itemState, context)
                        }
                    }
                    // The memory cache is disabled, so each composition of a new request loads the
                    // image again instead of reusing a decoded bitmap. The placeholder is iconRes
                    // when set, otherwise the shared image placeholder.
                    val request = ImageRequest.Builder(context)
                        .data(currentState)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .placeholder(itemState.iconRes ?: R.drawable.image_placeholder)
                        .build()
                    // This image is 24dp, while the vector fallback uses Dimens.iconSize.
                    var imageModifier = Modifier.size(24.dp)
                    if (itemState.hasBorder) {
                        imageModifier = imageModifier
                            .border(Dimens.borderWidth, colorResource(appTheme.borderColor), CircleShape)
                            .clip(CircleShape)
                    }
                    AsyncImage(
                        model = request,
                        contentDescription = null,
                        modifier = imageModifier.clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    val icon = ImageVector.vectorResource(itemState.iconRes ?: 0)
                    var imageModifier = Modifier.size(Dimens.iconSize)
                    if (itemState.hasBorder) {
                        imageModifier = imageModifier
                            .border(Dimens.borderWidth, colorResource(appTheme.borderColor), CircleShape)
                            .clip(CircleShape)
                    }
                    Image(
                        imageVector = icon,
                        contentDescription = "",
                        modifier = imageModifier,
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
        Column(
            modifier = Modifier.padding(start = Dimens.dp16),
            horizontalAlignment = Alignment.Start
        ) {
            // A null title hides the title line even for default items. The default string only
            // replaces a title that is present.
            itemState.title?.let {
                var title = it
                if (itemState.isDefault) {
                    title = stringResource(R.string.default_item_title)
                }
                titleSemiBoldText(
                    title,
                    colorResource(appTheme.titleTextColor),
                    fontWeight = FontWeight.SemiBold
                )
            }
            itemState.subtitle?.let {
                captionMediumLText(it, colorResource(appTheme.secondaryTextColor))
            }
        }
        // The weighted spacer takes all remaining width, which pushes the arrow to the end of the
        // row.
        Spacer(modifier = Modifier.weight(1f))
        Icon(
            imageVector = ImageVector.vectorResource(appTheme.arrowIcon),
            contentDescription = "",
            modifier = Modifier.padding(end = Dimens.arrowEndPadding),
            tint = colorResource(appTheme.secondaryTextColor)
        )
    }
}

private fun readMenuModel(host: State<SnackbarState>): SnackbarState =
    host.value

/**
 * Returns the URI string from resolveImageUri for the item's imageId. That string is the data of
 * the image request above.
 */
private fun resolveDisplayText(
    itemState: ItemState,
    context: Context
): String = resolveImageUri(context, itemState.imageId)

private fun emptyAction() {}
