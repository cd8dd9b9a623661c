/*
 * Renders a setup instruction screen: a themed image, a card with a title and three numbered
 * steps, and a bottom button. SetupDescriptionScreen resolves its navigators, setup flow and theme
 * from Koin and the composition local, builds the click handler, and passes both to
 * SetupDescriptionInternal, which lays out the UI with DisplayStep drawing each numbered row.
 * Clicking the button first calls the cancel-flow navigator, then navigates to the setup flow's
 * next destination and clears the back stack. A lifecycle-keyed effect, limited to one build
 * flavor, writes a value computed from a stored timestamp into AppFlags and then resets that
 * timestamp.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import app.config.isFlavor
import app.navigation2.FeatureNavigatorViewModel
import app.plans.SetupFlow
import app.res.ResourceIds
import app.settings2.AppFlags
import app.theme4.Dimens
import app.ui.interactive.RectangularButton
import cancelflow.CancelFlowNavigator
import locals.LocalAppTheme
import themes.DefaultAppTheme
import app.compose.view.AppShapes
import app.compose.view.DisplayImage
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.qualifier.named
import theme.AppTheme
import unnamed.captionSemiBoldLText
import unnamed.headerText
import unnamed.twoStylesText

/**
 * Draws one step row: a fixed-size number badge with a themed background and shape, a themed gap,
 * then twoStylesText given the four resource ids in order plus the theme.
 */
@Composable
private fun DisplayStep(
    appTheme: AppTheme,
    stepNumber: String,
    resId1: Int,
    resId2: Int,
    resId3: Int,
    resId4: Int,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Because the badge has a fixed size from Dimens, TextAlign.Center is what keeps the digit
        // horizontally centred inside it.
        captionSemiBoldLText(
            text = stepNumber,
            textColor = colorResource(appTheme.stepNumberTextColor()),
            textAlign = TextAlign.Center,
            modifier =
            Modifier
                .size(Dimens.stepNumberWidth(), Dimens.stepNumberHeight())
                .background(
                    colorResource(appTheme.stepNumberBackgroundColor()),
                    AppShapes.stepNumberShape,
                )
        )

        Spacer(Modifier.width(Dimens.stepTextSpacing()))

        twoStylesText(
            resId1,
            resId2,
            resId3,
            resId4,
            appTheme
        )
    }
}

/**
 * Holds no state and only lays out. With the default arguments it renders the default theme and a
 * button whose click runs doNothing.
 */
@Composable
fun SetupDescriptionInternal(appTheme: AppTheme = DefaultAppTheme(), onClick: () -> Unit = ::doNothing) {
    // The background is applied before systemBarsPadding and the padding, so the colour fills the
    // area behind the system bars while the content is inset.
    Column(
        modifier =
        Modifier
            .fillMaxSize()
            .background(colorResource(appTheme.backgroundColor()))
            .systemBarsPadding()
            .padding(
                start = Dimens.screenPadding(),
                top = Dimens.spacingMedium(),
                end = Dimens.screenPadding(),
                bottom = Dimens.screenPadding(),
            ),
    ) {
        // weight(1f) gives this scrolling column whatever height remains after the trailing spacer
        // and button. This keeps the button pinned at the bottom while the image and steps scroll.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .weight(1f),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        colorResource(appTheme.imageBackgroundColor()),
                        RoundedCornerShape(Dimens.imageCornerRadius()),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                DisplayImage(appTheme.setupImage())
            }
            // Uses the same spacingMedium value as the gaps between steps and the card's corner
            // radius and padding.
            Spacer(Modifier.height(Dimens.spacingMedium()))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        colorResource(appTheme.stepsCardBackgroundColor()),
                        RoundedCornerShape(Dimens.spacingMedium()),
                    )
                    .padding(all = Dimens.spacingMedium())
            ) {
                headerText(
                    stringResource(ResourceIds.setupDescriptionTitle),
                    colorResource(appTheme.titleTextColor()),
                    textAlign = TextAlign.Center,
                )
                // These four locals for step one are used only once, so passing them directly
                // would behave the same.
                val stepOne = ResourceIds.stepOnePartOne
                val stepTwo = ResourceIds.stepOnePartTwo
                val stepThree = ResourceIds.stepOnePartThree
                val stepFour = ResourceIds.stepOnePartFour

                DisplayStep(
                    appTheme = appTheme,
                    stepNumber = "1",
                    resId1 = stepOne,
                    resId2 = stepTwo,
                    resId3 = stepThree,
                    resId4 = stepFour
                )
                Spacer(Modifier.height(Dimens.spacingMedium()))

                // Step two passes sharedStepText for both its third and fourth parts, while steps
                // one and three each use four distinct ids.
                DisplayStep(
                    appTheme = appTheme,
                    stepNumber = "2",
                    resId1 = ResourceIds.stepTwoPartOne,
                    resId2 = ResourceIds.stepTwoPartTwo,
                    resId3 = ResourceIds.sharedStepText,
                    resId4 = ResourceIds.sharedStepText
                )
                Spacer(Modifier.height(Dimens.spacingMedium()))

                DisplayStep(
                    appTheme = appTheme,
                    stepNumber = "3",
                    resId1 = ResourceIds.stepThreePartOne,
                    resId2 = ResourceIds.stepThreePartTwo,
                    resId3 = ResourceIds.stepThreePartThree,
                    resId4 = ResourceIds.stepThreePartFour
                )
            }
        }
        // The spacer and button sit outside the scrolling column, so they never scroll away.
        Spacer(Modifier.height(Dimens.spacingMedium()))

        RectangularButton(
            stringResource(ResourceIds.setupDescriptionButton),
            appTheme,
            clickAction = onClick
        )
    }
}

/**
 * The navigator uses the same string as both its Koin qualifier and its ViewModel key. The key
 * keeps this instance separate from other FeatureNavigatorViewModel instances in the same
 * ViewModel store.
 */
@Composable
fun SetupDescriptionScreen(
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("mock location"), key = "mock location"),
    cancelFlowNavigator: CancelFlowNavigator = koinViewModel(),
    setupFlow: SetupFlow = koinInject(),
    appTheme: AppTheme = LocalAppTheme.current,
) {
    // Collects the lifecycle state as Compose state, so the effect below relaunches on every
    // lifecycle transition.
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    // remember has no keys, so the lambda keeps the navigator, cancelFlowNavigator and setupFlow
    // captured on first composition. Different arguments passed in later compositions are ignored.
    val onBack: () -> Unit = remember {
        {
            cancelFlowNavigator.onSetupContinue()
            navigator.navigate(setupFlow.nextDestination().route()) {
                // popUpTo(0) with inclusive = true removes every entry from the back stack, so
                // pressing back cannot return to this screen.
                popUpTo(0) { inclusive = true }
            }
        }
    }

    // Once resumed, reports the seconds elapsed since the stored timestamp and clears it.
    LaunchedEffect(lifecycleState) {
        // The zero check acts as the "nothing stored" marker, so the value is written at most once
        // for each nonzero timestamp.
        if (isFlavor("productionWithDebugPanel") &&
            lifecycleState.isAtLeast(Lifecycle.State.RESUMED) && AppFlags.getLastAdShownMillis() != 0L
        ) {
            // Long divided by Float gives seconds as a Float. For example, a timestamp stored
            // 2,500 ms earlier gives 2500 / 1000.0f = 2.5f.
            AppFlags.setDensity((System.currentTimeMillis() - AppFlags.getLastAdShownMillis()) / 1000.0f)
            // Resetting to 0L makes the zero check fail on later resumes until a new timestamp is
            // stored.
            AppFlags.setLastAdShownMillis(0L)
        }
    }

    SetupDescriptionInternal(appTheme = appTheme, onClick = onBack)
}

/**
 * The no-op default click handler used by SetupDescriptionInternal.
 */
private fun doNothing() {}
