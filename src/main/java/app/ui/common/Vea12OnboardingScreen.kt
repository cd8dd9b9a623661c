/*
 * Renders one onboarding question screen and routes its navigation. The entry composable collects
 * the view model's state and its event codes, turns each known code into a navigator call, and
 * passes the state and the view model's onEvent to a stateless layout. The layout shows the
 * question number, title, caption and selectable options, a continue button that is enabled only
 * while something is selected, and a log-in link. Every click goes back up as a UiEvent, and
 * selection lives only in the view model's state, which the option rows just reflect.
 */
package app.ui.common

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import animations.contentTransform
import animations.textContentTransform
import com.ralvidor.connect.R
import app.navigation2.FeatureNavigatorViewModel
import app.task.LocalAccountSource
import app.theme4.Dimens
import app.ui.interactive.RegularButton
import intro.navigation.IntroNavigationGraph
import locals.LocalIsCompactScreen as LocalIsSmallScreen
import locals.LocalScreenWidthPx as LocalScreenWidth
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.compose.view.OptionItemShape
import unnamed.BodyRegularText
import unnamed.TextWithLink
import app.settings2.background
import app.settings2.dpToPx
import kotlinx.collections.immutable.toPersistentList

@Composable
fun TestVea12OnboardingScreen(
    viewModel: IntroViewModel = koinViewModel(),
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    settingsStore: LocalAccountSource = koinInject(),
) {
    val screenState by viewModel.state.collectAsStateWithLifecycle()
    // The initial value of null matches no branch below, so nothing navigates until the view model
    // emits a code.
    val navigationEvent by viewModel.events.collectAsStateWithLifecycle(initialValue = null)

    // Navigation events emitted by the view model
    LaunchedEffect(navigationEvent) {
        when (navigationEvent) {
            // Code 1 opens the sign-in route that the injected account source builds from "INTRO"
            // and false.
            1 -> navigator.navigate(
                settingsStore.signIn("INTRO", false).route(),
            )

            // Code 2 goes to the map route, passing an empty trailing lambda to navigate.
            2 -> navigator.navigate(
                IntroNavigationGraph.finalMapRouteProvider.route(),
            ) {}

            // Code 3 goes to the IP data route; any other code, including null, does nothing.
            3 -> navigator.navigate(
                IntroNavigationGraph.finalIpDataRouteProvider.route(),
            )

            else -> Unit
        }
    }

    TestVea12OnboardingScreenInternal(
        screenState = screenState,
        onEvent = viewModel::onEvent
    )
}

/**
 * With no arguments, the defaults build a state from IntroViewModel.screenLocation with option 1
 * selected and a no-op onEvent, so the layout can be drawn without a view model.
 */
@Composable
fun TestVea12OnboardingScreenInternal(
    screenState: IntroViewModel.ScreenState = IntroViewModel.ScreenState(
        IntroViewModel.screenLocation,
        listOf(1).toPersistentList(),
    ),
    screenWidth: Float = LocalScreenWidth.current,
    isSmallScreen: Boolean = LocalIsSmallScreen.current,
    context: Context = LocalContext.current,
    onEvent: (UiEvent) -> Unit = {},
) {
    // Horizontal center of the top radial gradient
    val gradientCenterX by remember(screenWidth) { derivedStateOf { screenWidth / 2 } }
    // These three lambdas are remembered without keys, so they keep calling the onEvent passed on
    // the first composition; they stay stable across recompositions.
    val onContinueClick = remember { { onEvent(UiEvent.ContinueClicked) } }
    val onOptionClick = remember { { id: Int -> onEvent(UiEvent.OptionClicked(id)) } }
    val onLogInClick = remember { { onEvent(UiEvent.LogInClicked) } }
    // Small screens get Dimens.paddingLarge at the bottom, and other screens get
    // Dimens.paddingExtraLarge; the value is recomputed only when isSmallScreen changes.
    val bottomPadding by remember(isSmallScreen) {
        derivedStateOf { if (isSmallScreen) Dimens.paddingLarge else Dimens.paddingExtraLarge }
    }

    // The solid background is painted first, then a radial gradient fades from two translucent
    // blues into that same background color. The gradient is centred at the top middle (a 1080 px
    // wide screen gives a centre of (540, 0)) with a 400 dp radius converted to pixels. The system
    // bar padding comes after both backgrounds, so they still fill behind the bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(R.color.background)
            .background(
                Brush.radialGradient(
                    colors = listOf(
                        Color(0x265781FF),
                        Color(0x263066FF),
                        colorResource(R.color.background),
                    ),
                    center = Offset(gradientCenterX, 0f),
                    radius = dpToPx(400f, context).toFloat(),
                )
            )
            .systemBarsPadding()
            .padding(
                start = Dimens.paddingMedium,
                top = Dimens.paddingTop,
                end = Dimens.paddingMedium,
                bottom = bottomPadding,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Vea12QuestionText(screenState.currentScreenData.questionNumber)
        Spacer(Modifier.height(Dimens.paddingMedium))
        Vea12Title(screenState.currentScreenData.titleId)
        // heightIn lets this gap shrink toward Dimens.spacerMin when space is short, instead of
        // pushing the content off screen.
        Spacer(Modifier.heightIn(Dimens.spacerMin, Dimens.spacerMax))
        Vea12Body(screenState.currentScreenData.captionId)
        // The weighted spacer takes all leftover height, which pins the options, the button and
        // the link to the bottom of the column.
        Spacer(Modifier.weight(1f))
        Vea12OptionsList(
            options = screenState.currentScreenData.options,
            selectedIds = screenState.selectedOptionId,
            onOptionClick = onOptionClick,
        )
        Spacer(Modifier.heightIn(Dimens.paddingExtraLarge, Dimens.buttonHeightCompact))

        val continueText = stringResource(R.string.button_continue)
        // The button's color and its enabled flag both come from whether selectedOptionId is
        // empty, so any change to one condition has to be made to the other as well.
        val backgroundColor = colorResource(
            if (screenState.selectedOptionId.isEmpty()) R.color.button_disabled else R.color.button_enabled
        )
        val contentColor = colorResource(R.color.button_content)
        val buttonModifier = Modifier
            .fillMaxWidth()
            .height(if (isSmallScreen) Dimens.buttonHeightCompact else Dimens.buttonHeight)
        RegularButton(
            buttonText = continueText,
            textColor = contentColor,
            enabled = !screenState.selectedOptionId.isEmpty(),
            backgroundColor = backgroundColor,
            modifier = buttonModifier,
            clickAction = onContinueClick,
        )
        Spacer(Modifier.height(if (isSmallScreen) Dimens.paddingLarge else Dimens.paddingExtraLarge))
        // The prompt and the link text are passed separately with their own colors; the whole link
        // calls onLogInClick.
        TextWithLink(
            stringResource(R.string.log_in_prompt),
            R.color.text_secondary,
            R.color.accent,
            stringResource(R.string.log_in),
            Modifier.wrapContentSize(),
            onLogInClick,
        )
    }
}

/**
 * The question number is handed to the shared subtitle content lambda from OnboardingSingletons.
 */
@Composable
fun Vea12QuestionText(questionNumber: Int) {
    // The transition runs only when the question number changes. Recomposing with the same number
    // does not animate.
    AnimatedContent(
        targetState = questionNumber,
        transitionSpec = { textContentTransform() },
        content = OnboardingSingletons.subtitleContent,
    )
}

@Composable
fun Vea12Title(titleRes: Int) {
    // The title is keyed on its string resource id, so a new id animates the old text out and the
    // new text in.
    AnimatedContent(
        targetState = titleRes,
        transitionSpec = { textContentTransform() },
    ) { textRes ->
        BodyRegularText(
            text = stringResource(textRes),
            color = colorResource(R.color.text_primary),
        )
    }
}

@Composable
fun Vea12Body(bodyRes: Int) {
    // The caption uses contentTransform(50) rather than the text transform that the title and
    // question number use, so it animates differently from them.
    AnimatedContent(
        targetState = bodyRes,
        transitionSpec = { contentTransform(50) },
    ) { textRes ->
        BodyRegularText(
            text = stringResource(textRes),
            color = colorResource(R.color.text_primary),
        )
    }
}

@Composable
fun Vea12OptionsList(
    options: List<Vea12Option>,
    selectedIds: List<Int> = emptyList(),
    onOptionClick: (Int) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.paddingMedium),
    ) {
        // The options are emitted without keys, and each row's selected flag is a membership test
        // on selectedIds, so any number of options can show as selected at once.
        options.forEach { option ->
            val isSelected = selectedIds.contains(option.id)
            Vea12OptionItem(
                item = option,
                selected = isSelected,
                click = { onOptionClick(option.id) },
            )
        }
    }
}

@Composable
fun Vea12OptionItem(
    item: Vea12Option,
    selected: Boolean,
    click: () -> Unit,
) {
    // The border goes to the accent color when the row is selected and to dark gray otherwise.
    val borderTarget = if (selected) {
        colorResource(R.color.accent)
    } else {
        Color.DarkGray
    }
    // The border animates over 800 ms, while the background and the check icon animate over 600
    // ms, so the border finishes changing last.
    val borderColor by animateColorAsState(
        targetValue = borderTarget,
        animationSpec = tween(800),
        label = "borderColorAnimation",
    )
    val backgroundColor by animateColorAsState(
        targetValue = Color(if (selected) 0xFF19254B else 0xFF141E3B),
        animationSpec = tween(600),
        label = "backgroundColorAnimation",
    )
    // The row is clipped first so that the border, the click ripple and the background all follow
    // OptionItemShape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(OptionItemShape)
            .border(Dimens.borderWidth, borderColor, OptionItemShape)
            .clickable(onClick = click)
            .background(backgroundColor)
            .padding(Dimens.paddingMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title takes the remaining width through its weight, which leaves the icon box at the
        // end of the row.
        BodyRegularText(
            text = stringResource(item.titleResId),
            color = colorResource(R.color.text_primary),
            modifier = Modifier.weight(1f),
        )
        // The box has a fixed size whether the icon is visible or not, so the title's width does
        // not change when the selection toggles.
        Box(
            modifier = Modifier
                .padding(start = Dimens.paddingSmall)
                .size(Dimens.paddingExtraLarge),
        ) {
            Vea12CheckIcon(selected)
        }
    }
}

/** The option's check icon, fading in and out with the selection (outside the row's scope). */
@Composable
private fun Vea12CheckIcon(selected: Boolean) {
    // The icon fades in and out over 600 ms, in step with the row's background change, and its
    // content comes from OnboardingSingletons.visibilityContent.
    AnimatedVisibility(
        visible = selected,
        enter = fadeIn(tween(600)),
        exit = fadeOut(tween(600)),
        content = OnboardingSingletons.visibilityContent,
    )
}
