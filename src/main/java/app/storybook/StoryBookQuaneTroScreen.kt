/*
 * Shows a scrollable column of plates, one per price sample, and replaces the whole screen with
 * the premium screen of the tapped sample. One state slot holds the open sample's content: while
 * it is null the list is drawn, otherwise the stored composable runs instead. Tapping a plate
 * fills the slot through showScanContent. A back-press callback registered here either clears the
 * slot or, when nothing is open, calls showLoading on the view model.
 */
package app.storybook

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import app.breach.QuaneTroPremiumScreenInternal
import app.ui.interactive.textAndIconPlate
import androidx.compose.foundation.layout.systemBarsPadding
import locals.AppLocals
import common.screenBackground
import app.navigation2.FeatureNavigatorViewModel
import org.koin.androidx.compose.koinViewModel
import org.koin.core.qualifier.named
import androidx.compose.ui.Alignment
import theme.AppTheme
import app.theme4.Dimens
import androidx.compose.ui.graphics.Color

@Composable
fun StoryBookQuaneTroScreen(
    theme: AppTheme = AppLocals.localTheme().current,
    viewModel: FeatureNavigatorViewModel = koinViewModel(named("root")),
) {

    // Null means the list is shown. remember keeps the slot across recompositions but not when the
    // activity is recreated.
    val dialogContent = remember { mutableStateOf<(@Composable () -> Unit)?>(null) }

    val dispatcherOwner = LocalOnBackPressedDispatcherOwner.current
    // Keyed on the slot's value, so each open or close disposes the old callback and adds a fresh
    // one. If no dispatcher owner is provided, nothing is registered.
    DisposableEffect(dialogContent.value) {
        val callback = BackPressCallback(viewModel, dialogContent)
        dispatcherOwner?.onBackPressedDispatcher?.addCallback(callback)
        onDispose { callback.remove() }
    }

    if (dialogContent.value == null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .screenBackground(theme.backgroundColor())
                .systemBarsPadding()
                .padding(Dimens.screenPadding)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Plates follow the order of samples, and each label is the fixed prefix plus the
            // sample's title.
            for (item in samples) {
                textAndIconPlate(
                    text = "FirstScanScreen - ${item.title}",
                    textColor = theme.plateTextColor(),
                    backgroundColor = theme.plateBackgroundColorRes(),
                    showRoundedCorners = false,
                    leadingColor = colorResource(theme.plateLeadingTint()),
                    trailingColor = Color.Transparent,
                ) {
                    // Setting the slot triggers a recomposition into the else branch below.
                    showScanContent(theme, item, dialogContent)
                }
            }
        }
    } else {
        // Runs the stored composable in place of the list.
        dialogContent.value?.invoke()
    }

}

/**
 * Four fixed cases: an ordinary price, a very long one, an empty one and a euro one.
 */
private val samples = listOf(
    QuaneTroPriceSample("Default state", "$2.99"),
    QuaneTroPriceSample("Long price", "$123,456,789.99"),
    QuaneTroPriceSample("Empty price", ""),
    QuaneTroPriceSample("Custom price", "€9.99"),
)

/**
 * Only stores a lambda that captures the theme and the price. Nothing is drawn until the next
 * recomposition reads the slot.
 */
private fun showScanContent(
    theme: AppTheme,
    item: QuaneTroPriceSample,
    dialogContent: MutableState<(@Composable () -> Unit)?>,
) {
    dialogContent.value = {
        QuaneTroPremiumScreenInternal(theme, item.price)
    }
}

/** One breach-alert paywall sample: its plate's title and the price shown. */
private data class QuaneTroPriceSample(val title: String, val price: String)
