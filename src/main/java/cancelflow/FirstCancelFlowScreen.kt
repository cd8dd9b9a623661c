/*
 * Renders the first step of a premium cancellation flow: a close button, a title, a subtitle and a
 * warning, then three benefit cards, a keep-premium button and a continue-cancel text button.
 * FirstCancelFlowScreen gathers its collaborators, mostly through Koin, and turns them into plain
 * callbacks for FirstCancelFlowScreenInternal. The layout therefore depends only on a theme and
 * three lambdas. Closing and keeping premium both record a flow-closed event and ask the navigator
 * to show loading, while continuing records a confirm event and moves on to the reasons route.
 */
package cancelflow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import feature.BottomBarHolderApi
import app.navigation2.FeatureNavigatorViewModel
import app.res.ResourceIds
import app.theme4.Dimens
import app.ui.interactive.RectangularButton
import app.compose.view.roundedShape
import locals.AppLocals
import app.settings2.background
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import oz.CancelFlowRouteProvider
import theme.AppTheme
import themes.DefaultTheme
import themes.NightTheme
import unnamed.bodyRegularText
import unnamed.captionRegularLText
import unnamed.captionRegularText
import unnamed.captionSemiBoldLText
import unnamed.titleMediumText

/**
 * The navigator is the view model registered under the "root" qualifier, not an unqualified one.
 * The route provider and the bottom bar holder are injected, and the theme comes from the
 * composition local.
 */
@Composable
fun FirstCancelFlowScreen(
    theme: AppTheme = AppLocals.theme.current,
    navigator : FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    routeProvider: CancelFlowRouteProvider = koinInject(),
    bottomBarHolder : BottomBarHolderApi = koinInject(),
    viewModel: AreYouSureViewModel = koinViewModel(),
) {
    // The close and keep-premium paths differ only in the label they pass to trackFlowClosed
    // ("Cross" or "keep premium"). Both then call showLoading instead of navigating anywhere
    // directly.
    FirstCancelFlowScreenInternal(
        theme = theme,
        onCrossClick = {
            viewModel.trackFlowClosed("Cross")
            navigator.showLoading()
        },
        onKeepPremiumClick = {
            viewModel.trackFlowClosed("keep premium")
            navigator.showLoading()
        },
        onPrimaryClick = {
            viewModel.trackConfirmClicked()
            navigator.navigate(routeProvider.cancelFlowReasonsNavType().route()) {
                // The navigation builder pops back to the route built by the bottom bar holder
                // before the reasons screen is pushed. That route is created fresh on every click.
                popUpTo(
                    bottomBarHolder.createBottomBar().route()
                )
            }
        },
    )
}

/**
 * The screen holds no state of its own. Every default is a no-op callback with DefaultTheme, so it
 * can be composed with no arguments at all.
 */
@Composable
fun FirstCancelFlowScreenInternal(
    theme: AppTheme = DefaultTheme(),
    onCrossClick: () -> Unit = {},
    onKeepPremiumClick: () -> Unit = {},
    onPrimaryClick: () -> Unit = {}
) {
    // The background is applied before systemBarsPadding. This lets the colour fill the whole
    // screen behind the system bars while the content is inset from them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.backgroundColor())
            .systemBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The full-width Box with CenterStart alignment places the close button at the leading
        // edge of the top row.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterStart
        ) {
            IconButton(
                onClick = onCrossClick
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(theme.closeIcon()),
                    contentDescription = "Close",
                    tint = colorResource(theme.closeColor())
                )
            }
        }

        Spacer(modifier = Modifier.height(Dimens.spacingLarge))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spacingMedium),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            titleMediumText(
                stringResource(ResourceIds.cancelFlowTitle),
                color = Color.Unspecified,
                fontSize = Dimens.sp11Value(),
                textAlign = TextAlign.Center,
            )

            Text(
                text = stringResource(ResourceIds.cancelFlowSubtitle),
                textAlign = TextAlign.Center,
                fontSize = Dimens.subtitleFontSize,
                fontFamily = AppLocals.fontFamily.current,
                color = colorResource(theme.subtitleColor()),
                fontWeight = FontWeight.Medium,
            )

            Spacer(modifier = Modifier.height(Dimens.dp16))

            // Under NightTheme the warning uses a fixed colour literal. Every other theme takes
            // its colour from the theme's description colour resource.
            bodyRegularText(
                stringResource(ResourceIds.cancelFlowWarning),
                color = if (theme is NightTheme) Color(0xFFE64E4E) else colorResource(theme.descriptionColor()),
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(Dimens.dp16))

            // spacedBy adds the gap only between the cards, not before the first card or after the
            // last one.
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Dimens.dp16)
            ) {

                // The icon background is passed as a resource id, not a Color. The second and
                // third cards reuse the theme's text and description colours instead of
                // item-specific ones.
                Item(
                    theme = theme,
                    titleRes = ResourceIds.firstItemTitle,
                    descriptionRes = ResourceIds.firstItemDescription,
                    backgroundColor = theme.firstItemColor(),
                    iconRes = theme.firstItemIcon()
                )

                Item(
                    theme = theme,
                    titleRes = ResourceIds.secondItemTitle,
                    descriptionRes = ResourceIds.secondItemDescription,
                    backgroundColor = theme.textColor(),
                    iconRes = theme.secondItemIcon()
                )

                Item(
                    theme = theme,
                    titleRes = ResourceIds.thirdItemTitle,
                    descriptionRes = ResourceIds.thirdItemDescription,
                    backgroundColor = theme.descriptionColor(),
                    iconRes = theme.thirdItemIcon()
                )

            }

            // This weighted spacer takes whatever height is left in the column. That pushes the
            // two buttons toward the bottom of the screen.
            Spacer(modifier = Modifier.weight(1f))

            // The button text is always white, whatever the theme. The button itself receives the
            // theme for its own styling.
            RectangularButton(
                text = stringResource(ResourceIds.keepPremium),
                theme = theme,
                textColor = Color.White,
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = Dimens.buttonMinHeight),
                clickAction = onKeepPremiumClick
            )

            Spacer(modifier = Modifier.height(Dimens.spacingLarge))

            TextButton(
                onClick = onPrimaryClick
            ) {

                // As with the warning, NightTheme forces white here. Other themes resolve the
                // theme's text colour resource.
                captionRegularText(
                    stringResource(ResourceIds.continueCancel),
                    color = if (theme is NightTheme) Color.White else colorResource(theme.textColor()),
                    textAlign = TextAlign.Center,
                )

            }

            Spacer(modifier = Modifier.height(Dimens.bottomSpacing))

        }

    }
}


/**
 * Draws one benefit card: a rounded row on the card colour, holding an icon tile tinted on
 * backgroundColor and a title stacked over a description. The defaults reproduce the first card,
 * and backgroundColor and iconRes default from the theme passed in the same call.
 */
@Composable
fun Item(
    theme: AppTheme = DefaultTheme(),
    titleRes: Int= ResourceIds.firstItemTitle,
    descriptionRes: Int = ResourceIds.firstItemDescription,
    backgroundColor: Int = theme.firstItemColor(),
    iconRes: Int = theme.firstItemIcon()
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.cardColor(), roundedShape)
            .padding(
                horizontal = Dimens.spacingMedium,
                vertical = Dimens.dp16
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Icon with checkmark
        Box(
            modifier = Modifier
                .background(backgroundColor, roundedShape)
                .padding(Dimens.iconPadding),
            contentAlignment = Alignment.Center
        ) {
            // Every card uses a white tint and the content description "Check", whichever icon
            // resource it is given.
            Icon(
                imageVector = ImageVector.vectorResource(iconRes),
                contentDescription = "Check",
                tint = Color.White
            )


       }

        // This fixed gap separates the icon tile from the text column.
        Spacer(modifier = Modifier.width(Dimens.spacingMedium))

        // Title
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.textSpacing)
            ) {
            // The enclosing column has weight 1, so the title and description take the rest of the
            // row width after the icon and spacer. Both texts use the theme's card text colour.
            captionSemiBoldLText(
                stringResource(titleRes),
                color = colorResource(theme.cardTextColor())
            )



            // Description
            captionRegularLText(
                stringResource(descriptionRes),
                color = colorResource(theme.cardTextColor())
            )

        }
    }
}
