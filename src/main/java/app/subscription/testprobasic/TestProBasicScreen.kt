/*
 * Lays a two-tab plan switch over the price screen. The screen keeps no state: the highlighted tab
 * follows planType, and a tap only reports the tab's index. The caller must therefore map that
 * index back to a PlanType and recompose with it for the highlight to move.
 */
package app.subscription.testprobasic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.compose.view.PlateShape
import app.pricing.constraints.NewPriceScreen
import app.theme4.SnackbarState
import app.theme4.SpacingM
import app.theme4.SpacingS
import com.ralvidor.connect.R
import theme.AppTheme
import unnamed.LabelText

/**
 * The price screen with the Pro and Basic plan sets: the plans of [planType], and a switch between
 * the sets that reports the tab's index (0 Pro, 1 Basic) to [onPlanTypeChanged].
 */
@Composable
fun TestProBasicScreen(
    theme: AppTheme,
    planType: PlanType,
    isTallLayout: Boolean,
    showRestore: Boolean,
    showBlurButton: Boolean,
    showCloseButton: Boolean,
    discount: String,
    selectedProductId: String,
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onRestoreClick: () -> Unit,
    onContinueClick: () -> Unit,
    onCloseClick: () -> Unit,
    onBlurButtonClick: () -> Unit,
    onProductClick: (String) -> Unit,
    onPlanTypeChanged: (Int) -> Unit,
    bannerState: SnackbarState,
    firstProduct: Pair<*, *>,
    secondProduct: Pair<*, *>,
    thirdProduct: Pair<*, *>,
) {
    // The Box draws its children in order, so the tab row comes after NewPriceScreen and sits on
    // top of it.
    Box {
        // Each product pair of any type becomes a pair of Strings through toString. A null element
        // becomes the text "null".
        NewPriceScreen(
            theme, isTallLayout, showRestore, showBlurButton, showCloseButton, discount, selectedProductId,
            onTermsClick, onPrivacyClick, onRestoreClick, onContinueClick, onCloseClick, onBlurButtonClick,
            onProductClick, bannerState,
            firstProduct.first.toString() to firstProduct.second.toString(),
            secondProduct.first.toString() to secondProduct.second.toString(),
            thirdProduct.first.toString() to thirdProduct.second.toString(),
        )
        // statusBarsPadding keeps the tabs below the status bar, and SpacingM adds more space
        // under that.
        Row(Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = SpacingM)) {
            // The index follows this list's order, so PRO is 0 and BASIC is 1. With planType INIT
            // neither tab matches, and both are drawn unhighlighted.
            listOf(PlanType.PRO to R.string.plan_type_pro, PlanType.BASIC to R.string.plan_type_basic)
                .forEachIndexed { index, (type, label) ->
                    val selected = type == planType
                    // The selected tab gets white text on an accent plate. The other tab gets
                    // secondary-colour text on a transparent background.
                    LabelText(
                        text = stringResource(label),
                        color = if (selected) Color.White else colorResource(theme.secondaryTextColor()),
                        modifier = Modifier
                            .background(if (selected) colorResource(theme.accentColor()) else Color.Transparent, PlateShape)
                            .clickable { onPlanTypeChanged(index) }
                            .padding(horizontal = SpacingM, vertical = SpacingS),
                    )
                }
        }
    }
}
