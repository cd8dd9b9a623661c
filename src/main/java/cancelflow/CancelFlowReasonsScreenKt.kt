/*
 * Renders the cancellation screen where the user picks a reason for cancelling, then routes them
 * on. CancelFlowReasonsScreen reads the selection and continue-enabled state from
 * CancelFlowViewModel and gets navigation helpers from Koin. It builds the click callbacks and
 * hands everything to the stateless SecondCancelFlowScreenInternal, which lays out the back
 * button, heading, List and continue button. A tap on a reason goes through onItem into
 * viewModel.selectReason, and the new selection comes back through selectedReasonState, which
 * recomposes the list. Continue logs the chosen reason's label and then navigates to one of two
 * routes, clearing the back stack up to the bottom bar route first.
 */
package cancelflow

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.constant.NavigationType
import feature.BottomBarHolderApi

import locals.LocalAppTheme

import app.settings2.background
import app.settings2.dpToPx

import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named

import oz.CancelFlowRouteProvider

import theme.AppTheme

import app.navigation2.FeatureNavigatorViewModel

import themes.DefaultAppTheme

import unnamed.BodyText
import unnamed.TitleText

import app.theme4.Dimens.borderThin
import app.theme4.Dimens.bottomSpacing
import app.theme4.Dimens.chipVerticalPadding
import app.theme4.Dimens.cornerRadius
import app.theme4.Dimens.gradientInset
import app.theme4.Dimens.itemSpacing
import app.theme4.Dimens.paddingHorizontal
import app.theme4.Dimens.paddingVertical
import app.theme4.Dimens.topSpacing

import app.ui.interactive.RectangularButton

import app.compose.view.cardShape
import app.compose.view.chipShape

import app.res.ResourceIds as Strings

/**
 * Ten reasons with ids 1 to 10. The ids serve as LazyColumn keys and are matched by onItem's first
 * lookup, which throws NoSuchElementException for an id not in this list. Continue's branching
 * depends on ids 1, 5, 7, 8 and 9, and the offer row depends on id 1.
 */
private val reasonItems = listOf(
    CancelReason(1, Strings.cancelReason1Title, Strings.cancelReason1Subtitle),
    CancelReason(2, Strings.cancelReason2Title, Strings.cancelReason2Subtitle),
    CancelReason(3, Strings.cancelReason3Title, Strings.cancelReason3Subtitle),
    CancelReason(4, Strings.cancelReason4Title, Strings.cancelReason4Subtitle),
    CancelReason(5, Strings.cancelReason5Title, Strings.cancelReason5Subtitle),
    CancelReason(6, Strings.cancelReason6Title, Strings.cancelReason6Subtitle),
    CancelReason(7, Strings.cancelReason7Title, Strings.cancelReason7Subtitle),
    CancelReason(8, Strings.cancelReason8Title, Strings.cancelReason8Subtitle),
    CancelReason(9, Strings.cancelReason9Title, Strings.cancelReason9Subtitle),
    CancelReason(10, Strings.cancelReason10Title, Strings.cancelReason10Subtitle)
)

@Composable
fun CancelFlowReasonsScreen(
    theme: AppTheme = LocalAppTheme.current,
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    viewModel: CancelFlowViewModel = koinViewModel(),
    routes: CancelFlowRouteProvider = koinInject(),
    bottomBar: BottomBarHolderApi = koinInject()
) {
    // The context is kept for getString inside onContinue, because stringResource can only be
    // called during composition, not from a click handler.
    val context = LocalContext.current
    // Reading these through delegates subscribes this composable to them, so a new selection or
    // enabled flag recomposes the screen.
    val continueEnabled by viewModel.continueEnabledState
    val selectedReason by viewModel.selectedReasonState

    // Remembered with no keys, so the same lambda instance is reused across recompositions and the
    // child's onBack parameter stays stable.
    val onBack = remember {
        {
            viewModel.trackCloseClicked("Cross")
            navigator.canNavigate()
            // The explicit Unit makes the lambda's type () -> Unit whatever canNavigate returns,
            // matching the onBack parameter.
            Unit
        }
    }
    // Turns the tapped id back into its CancelReason before handing it to the view model.
    val onItem = remember {
        { reasonId: Int ->
            viewModel.selectReason(reasonItems.first { it.reasonId == reasonId })
        }
    }
    // The offer chip logs its own event and goes straight to the new-LTO route, skipping the
    // reason check done by continue.
    val onOffer = remember {
        {
            viewModel.trackClaimDiscountClicked()
            navigator.navigate(routes.newLtoNavType(NavigationType.CANCEL_FLOW_REASONS_SCREEN.name).route()) {
                popUpTo(bottomBar.createBottomBar().route())
            }
            Unit
        }
    }
    // Keyed on the selection and on the discount flag, because the lambda captures selectedReason
    // when it is created. Without these keys a later tap would still log and route the first
    // selection.
    val onContinue = remember(selectedReason, viewModel.isDiscountAvailable()) {
        // The label lets the no-discount branch leave early with return@continueClick.
        continueClick@{
            // With nothing selected, the default reason label is logged instead of a reason title.
            val reasonLabel = context.getString(selectedReason?.title ?: Strings.defaultReasonLabel)
            viewModel.trackReasonClicked(reasonLabel)

            // Without a discount, every reason goes to the third-flow route tagged with the NO_LTO
            // screen name, and the id-based split below never runs.
            if (!viewModel.isDiscountAvailable()) {
                navigator.navigate(routes.thirdCancelFlowNavType(NavigationType.CANCEL_FLOW_REASONS_SCREEN_NO_LTO.name).route()) {
                    popUpTo(bottomBar.createBottomBar().route())
                }
                return@continueClick
            }

            // These reasons continue along the primary route, the others along the alternate one
            val reasonId = selectedReason?.reasonId
            // Example with a discount available: reason 5 goes to the new-LTO route and reason 2
            // to the third-flow route, both tagged CANCEL_FLOW_REASONS_SCREEN. A null selection
            // makes reasonId null, which falls into the else branch.
            if (reasonId == 1 || reasonId == 5 || reasonId == 7 || reasonId == 8 || reasonId == 9) {
                navigator.navigate(routes.newLtoNavType(NavigationType.CANCEL_FLOW_REASONS_SCREEN.name).route()) {
                    popUpTo(bottomBar.createBottomBar().route())
                }
            } else {
                navigator.navigate(routes.thirdCancelFlowNavType(NavigationType.CANCEL_FLOW_REASONS_SCREEN.name).route()) {
                    popUpTo(bottomBar.createBottomBar().route())
                }
            }
        }
    }

    // isDiscountAvailable is queried again here, so the list's offer row and the continue routing
    // read the same flag on each composition.
    SecondCancelFlowScreenInternal(
        theme = theme,
        list = reasonItems,
        selectedReason = selectedReason,
        continueEnabled = continueEnabled,
        discountAvailable = viewModel.isDiscountAvailable(),
        onBack = onBack,
        onItem = onItem,
        onOffer = onOffer,
        onContinue = onContinue
    )
}

@Composable
fun List(
    selectedId: Int,
    discountAvailable: Boolean,
    list: List<CancelReason>,
    theme: AppTheme,
    modifier: Modifier = Modifier,
    onItem: (Int) -> Unit,
    onOfferClick: () -> Unit = {}
) {
    LazyColumn(modifier = modifier) {
        // Keying by reasonId keeps each row's remembered state tied to its reason. Two reasons
        // with the same id would make LazyColumn throw for a duplicate key.
        items(list, key = { it.reasonId }) { reason ->
            Spacer(Modifier.height(itemSpacing))
            // Only the first reason carries the discount offer
            ListItem(
                theme = theme,
                reason = reason,
                selectedId = selectedId,
                showOffer = reason.reasonId == 1 && discountAvailable,
                onClick = onItem,
                onOfferClick = onOfferClick
            )
        }
    }
}

/**
 * Draws one reason card in one of two layouts. A plain card is used normally, and a card joined to
 * a gradient offer strip is used when showOffer is true and this reason is the selected one. Both
 * layouts report taps through onClick with the reason's id.
 */
@Composable
fun ListItem(
    theme: AppTheme = DefaultAppTheme(),
    reason: CancelReason = reasonItems[0],
    selectedId: Int = 1,
    showOffer: Boolean = true,
    onClick: (Int) -> Unit = {},
    onOfferClick: () -> Unit = {}
) {
    // Measured width of the offer row, used to place the gradient centre
    var width by remember { mutableStateOf(0.dp) }
    // Density converts the measured pixel width into dp for the width state.
    val density = LocalDensity.current
    // Recomputed when selectedId or reason changes, so only the rows whose selected state actually
    // flips read a new value.
    val isSelected by remember(selectedId, reason) {
        derivedStateOf { reason.reasonId == selectedId }
    }
    val context = LocalContext.current
    // Keyed on the id only, so the onClick captured in the first composition for this id is the
    // one the card keeps calling.
    val onItemClick = remember(reason.reasonId) {
        { onClick(reason.reasonId) }
    }

    if (showOffer && isSelected) {
        Column {
            // The top card keeps the selected background and border on all sides, so it looks like
            // the selected plain card with the strip attached beneath.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(theme.selectedItemBackground, cardShape)
                    .clickable(onClick = onItemClick)
                    .border(borderThin, colorResource(theme.selectedBorderColor), cardShape)
                    .padding(horizontal = paddingHorizontal, vertical = paddingVertical),
                horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Subtitle comes before title in the row, and both share the theme's item text
                // colour.
                BodyText(stringResource(reason.subtitle), colorResource(theme.itemTextColor))
                BodyText(stringResource(reason.title), colorResource(theme.itemTextColor))
            }
            // The offer strip has only its bottom corners rounded, so it visually closes off the
            // card above.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = paddingHorizontal)
                    .onGloballyPositioned {
                        // Stores the strip's width inside its outer horizontal padding. The
                        // gradient below reads width, so the first frame draws with width 0 and
                        // the measured value triggers a second pass. Example: at 300dp the centre
                        // sits at dpToPx(300) minus dpToPx(gradientInset) on the top edge, near
                        // the right end.
                        width = with(density) { it.size.width.toDp() }
                    }
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(Color(0xFF11BC81), Color(0xFF1BA49B), Color(0xFF3663E5)),
                            center = Offset(
                                dpToPx(width.value, context).toFloat() - dpToPx(gradientInset.value, context),
                                0f
                            ),
                            radius = dpToPx(90f, context).toFloat()
                        ),
                        shape = RoundedCornerShape(bottomEnd = cornerRadius, bottomStart = cornerRadius)
                    )
                    .clickable(onClick = onItemClick)
                    .border(
                        borderThin,
                        colorResource(theme.selectedBorderColor),
                        RoundedCornerShape(bottomEnd = cornerRadius, bottomStart = cornerRadius)
                    )
                    .padding(horizontal = paddingHorizontal, vertical = itemSpacing),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the offer text take all space left of the action chip and wrap
                // there.
                BodyText(
                    stringResource(Strings.discountOfferText),
                    Color.White,
                    modifier = Modifier.weight(1f)
                )
                // The chip has its own clickable, so tapping it calls onOfferClick while taps
                // elsewhere on the strip select the reason.
                BodyText(
                    stringResource(Strings.discountOfferAction),
                    colorResource(theme.offerActionTextColor),
                    modifier = Modifier
                        .background(Color.White, chipShape)
                        .clickable(onClick = onOfferClick)
                        .padding(horizontal = paddingHorizontal, vertical = chipVerticalPadding)
                )
            }
        }
    } else {
        // The plain card swaps background by selection, and the border below is added only when
        // the card is selected.
        var rowModifier = Modifier
            .fillMaxWidth()
            .background(
                if (isSelected) theme.selectedItemBackground else theme.itemBackground,
                cardShape
            )
            .clickable(onClick = onItemClick)
        if (isSelected) {
            rowModifier = rowModifier.border(borderThin, colorResource(theme.selectedBorderColor), cardShape)
        }
        Row(
            modifier = rowModifier.padding(horizontal = paddingHorizontal, vertical = paddingVertical),
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BodyText(stringResource(reason.subtitle), colorResource(theme.itemTextColor))
            BodyText(stringResource(reason.title), colorResource(theme.itemTextColor))
        }
    }
}

/**
 * Stateless layout that draws only from its parameters. Its defaults allow it to be composed
 * without a view model or navigator.
 */
@Composable
fun SecondCancelFlowScreenInternal(
    theme: AppTheme = DefaultAppTheme(),
    list: List<CancelReason> = reasonItems,
    selectedReason: CancelReason? = reasonItems[0],
    continueEnabled: Boolean = false,
    discountAvailable: Boolean = false,
    onBack: () -> Unit = {},
    onItem: (Int) -> Unit = {},
    onOffer: () -> Unit = {},
    onContinue: () -> Unit = {}
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.screenBackground)
            .systemBarsPadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The full-width Box keeps the back icon at the start edge, not centred by the outer
        // column's alignment.
        Box(modifier = Modifier.fillMaxWidth()) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = ImageVector.vectorResource(theme.backIcon),
                    contentDescription = "Back",
                    tint = colorResource(theme.backIconTint)
                )
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = paddingHorizontal, end = paddingHorizontal, bottom = bottomSpacing)
        ) {
            Spacer(Modifier.height(topSpacing))
            TitleText(
                stringResource(Strings.reasonsHeading),
                colorResource(theme.headingTextColor),
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(paddingHorizontal))
            // -1 stands for no selection, since no reason has that id and so no row shows as
            // selected or shows the offer.
            List(
                selectedId = selectedReason?.reasonId ?: -1,
                discountAvailable = discountAvailable,
                list = list,
                theme = theme,
                modifier = Modifier.weight(1f),
                onItem = onItem,
                onOfferClick = onOffer
            )
            Spacer(Modifier.height(paddingHorizontal))
            RectangularButton(
                text = stringResource(Strings.continueLabel),
                theme = theme,
                enabled = continueEnabled,
                textColor = if (continueEnabled) Color.White else colorResource(theme.disabledContentColor()),
                disabledBackgroundColor = Color(0xFFDDDDDD),
                clickAction = onContinue
            )
        }
        Spacer(Modifier.height(bottomSpacing))
    }
}
