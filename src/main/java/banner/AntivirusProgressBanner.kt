/*
 * Shows a banner that slides in from above and can be dismissed by dragging it upward. Vertical
 * drags add up in dragOffset, which offsetY follows. A release past dismissThreshold sets
 * dismissed, which hides the AnimatedVisibility content and animates offsetY to minus the banner
 * height; when that animation ends, onDismissAction runs. Setting visible back to true clears both
 * values, and taps on the banner or its action label call onActionClick.
 */
package banner

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.compose.view.IconTintId
import app.compose.view.bannerShape
import app.compose.view.buttonShape
import app.theme4.Dimens.contentPadding
import app.theme4.Dimens.iconSpacing
import app.theme4.Dimens.itemSpacing
import kotlin.math.roundToInt
import app.settings2.background as backgroundRes
import com.ralvidor.connect.R
import theme.AppTheme
import themes.AlternateAppTheme
import themes.DefaultAppTheme
import unnamed.BodyText
import unnamed.LabelText

@Composable
fun AntivirusScanCompletedBanner(
    theme: AppTheme = DefaultAppTheme(),
    visible: Boolean = true,
    modifier: Modifier = Modifier,
    onDismissAction: () -> Unit = {},
    onActionClick: () -> Unit = {}
) {
    // Shared by the row and the action label, so a press on either one reaches both ripple
    // indications.
    val interactionSource = remember { MutableInteractionSource() }
    // Resource ids are chosen by theme type and recomputed only when theme changes;
    // AlternateAppTheme gets its own set of colors.
    val backgroundColor = remember(theme) {
        if (theme is AlternateAppTheme) R.color.banner_background_alternate else R.color.banner_background
    }
    val actionTextColor = remember(theme) {
        if (theme is AlternateAppTheme) theme.alternateActionTextColor() else theme.actionTextColor()
    }
    val contentColor = remember(theme) {
        if (theme is AlternateAppTheme) R.color.banner_content_alternate else R.color.banner_content
    }
    // Drag distance in pixels; it never goes above zero, because downward movement only clamps it
    // back to rest.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // 40 dp in pixels, for example 80 px at density 2; an upward drag must go past this to dismiss
    // the banner.
    val dismissThreshold = with(LocalDensity.current) { 40.dp.toPx() }
    // Row height in pixels from onSizeChanged; it is zero before the first layout.
    var bannerHeight by remember { mutableStateOf(0) }
    // Cleared only by the effect below, when visible turns true.
    var dismissed by remember { mutableStateOf(false) }

    // Once dismissed, the banner slides up by its own height before onDismissAction is called.
    val offsetY by animateFloatAsState(
        targetValue = if (dismissed) -bannerHeight.toFloat() else dragOffset,
        label = "offsetYAnimation",
        finishedListener = {
            if (dismissed) {
                // Snap-back animations also finish here, so the dismissed check keeps them from
                // calling onDismissAction.
                onDismissAction()
            }
        }
    )

    // Reruns whenever visible changes; showing the banner again resets the offset and the
    // dismissal, so it reappears in place.
    LaunchedEffect(visible) {
        if (visible) {
            dragOffset = 0f
            dismissed = false
        }
    }

    // Either the caller's flag or a local dismissal hides the banner; both slides move it upward
    // by its full height.
    AnimatedVisibility(
        visible = visible && !dismissed,
        modifier = modifier,
        enter = slideInVertically { -it },
        exit = slideOutVertically { -it }
    ) {
        // onSizeChanged reads a height that offset leaves unchanged. Clip comes before the
        // background and the ripple so both follow bannerShape, and padding comes last so the
        // padded area is clickable too.
        Row(
            modifier = Modifier
                .onSizeChanged { bannerHeight = it.height }
                .offset { IntOffset(0, offsetY.roundToInt()) }
                .pointerInput(Unit) {
                    // Only upward drags move the banner; dragging past the threshold dismisses it.
                    detectVerticalDragGestures(
                        onDragEnd = {
                            if (dragOffset < -dismissThreshold) {
                                // For example, a total drag of -90 px against an 80 px threshold
                                // animates the banner off.
                                dismissed = true
                            } else {
                                // Shorter drags spring back to rest.
                                dragOffset = 0f
                            }
                        },
                        onVerticalDrag = { change, dragAmount ->
                            change.consume()
                            if (dragOffset + dragAmount < 0f) {
                                // Drags of -30 and -20 px leave dragOffset at -50.
                                dragOffset += dragAmount
                            } else {
                                // A move that would cross zero clamps to rest: -20 plus +30 gives
                                // 0, not 10.
                                dragOffset = 0f
                            }
                        }
                    )
                }
                .fillMaxWidth()
                .clip(bannerShape)
                .backgroundRes(backgroundColor)
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple(color = colorResource(contentColor)),
                    onClick = onActionClick
                )
                .padding(contentPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconTintId(ImageVector.vectorResource(R.drawable.banner_icon), tintId = contentColor)
            Spacer(Modifier.width(iconSpacing))
            // Weight 1 gives the title whatever width the icon and label leave; long text ends in
            // an ellipsis.
            BodyText(
                stringResource(R.string.banner_title),
                colorResource(contentColor),
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.width(itemSpacing))
            // Calls the same onActionClick as the row and is capped at 80 dp wide.
            LabelText(
                stringResource(R.string.banner_action),
                colorResource(actionTextColor),
                modifier = Modifier
                    .backgroundRes(R.color.banner_background, buttonShape)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = ripple(color = colorResource(contentColor)),
                        onClick = onActionClick
                    )
                    .padding(horizontal = contentPadding, vertical = itemSpacing)
                    .widthIn(max = 80.dp)
            )
        }
    }
}
