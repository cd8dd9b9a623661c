/*
 * Builds one step of a cancel flow in which the user can type a free-text comment and then
 * continue or close. ThirdCancelFlowScreen gets its view model, navigator, route provider and
 * bottom bar holder from Koin. It reads the comment text from the view model and passes it, with
 * callbacks, to ThirdCancelFlowScreenInternal, which only draws what it is given. CancelFlowHeader
 * and CancelFlowTitle give the step its close button, title and caption.
 */
package cancelflow

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import feature.BottomBarHolderApi
import com.constant.NavigationType
import components.NpsTextField
import app.ui.interactive.RectangularButton
import app.settings2.background
import app.theme4.Dimens.commentFieldHeight
import app.theme4.Dimens.dp16
import app.theme4.Dimens.dp8
import app.theme4.Dimens.screenPadding
import app.theme4.Dimens.sectionSpacing
import app.theme4.Dimens.titleFontSize
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import locals.LocalAppFontFamily
import locals.LocalAppTheme
import app.navigation2.FeatureNavigatorViewModel
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.res.ResourceIds
import oz.CancelFlowRouteProvider
import theme.AppTheme
import themes.DefaultTheme
import unnamed.captionMediumLText

/**
 * Edits go back through setComment and are read again from commentState, so the view model, not
 * this screen, holds the comment. Closing logs the "Cross" close event and then calls showLoading
 * on the root navigator. Continuing logs the click and then navigates to the next step.
 */
@Composable
fun ThirdCancelFlowScreen(
    navType: NavigationType,
    theme: AppTheme = LocalAppTheme.current,
    navigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root")),
    viewModel: CancelFeedbackViewModel = koinViewModel(),
    routeProvider: CancelFlowRouteProvider = koinInject(),
    bottomBarHolder: BottomBarHolderApi = koinInject()
) {
    // This is read on every composition and passed down as a plain String.
    val comment = viewModel.commentState.value
    // The FocusRequester is remembered so the same one lasts across recompositions. It is shared
    // with the comment field so onContinue can reach that field.
    val focusRequester = remember { FocusRequester() }
    // Coroutines started in this scope are tied to the screen and are cancelled when it leaves
    // composition.
    val scope = rememberCoroutineScope()

    ThirdCancelFlowScreenInternal(
        theme = theme,
        comment = comment,
        focusRequester = focusRequester,
        onCommentChange = { viewModel.setComment(it) },
        onBack = {
            viewModel.logCancelFlowClosed("Cross")
            navigator.showLoading()
        },
        onContinue = {
            viewModel.logFeedbackClicked()
            scope.launch {
                launch{
                    // Focus moves to the comment field in a child coroutine of the continue
                    // coroutine, before the navigation below.
                    focusRequester.requestFocus()
                }
                joinAll()
                // The next route depends on how this screen was reached. Arriving as
                // CANCEL_FLOW_REASONS_SCREEN builds a route from
                // newLtoNavType("CANCEL_FLOW_FEEDBACK_SCREEN"). Any other navType goes to the
                // fourth step's route. Both branches pass the bottom bar's route as the popUpTo
                // target.
                if (navType == NavigationType.CANCEL_FLOW_REASONS_SCREEN) {
                    navigator.navigate(routeProvider.newLtoNavType(NavigationType.CANCEL_FLOW_FEEDBACK_SCREEN.name).route()) {
                         popUpTo(bottomBarHolder.createBottomBar().route())
                    }
                } else {
                    navigator.navigate(routeProvider.fourthCancelFlowNavType().route()) {
                         popUpTo(bottomBarHolder.createBottomBar().route())
                    }
                }
            }

        }
    )
}


/**
 * This function holds no state of its own, and its defaults allow a call with no arguments. It
 * shows the text it receives and sends user actions out through the three callbacks.
 */
@Composable
fun ThirdCancelFlowScreenInternal(
    theme: AppTheme = DefaultTheme(),
    comment:String = "",
    focusRequester: FocusRequester = remember { FocusRequester() },
    onCommentChange : (String)-> Unit = {},
    onBack: () -> Unit = {},
    onContinue: () -> Unit = {},
) {
    // The background comes before the navigation bar and keyboard insets, so it fills the area
    // behind them while the content is padded clear of them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(theme.backgroundColor())
            .navigationBarsPadding()
            .imePadding()
            .padding(bottom = screenPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The header's close button runs onBack, so closing goes through the same callback as the
        // outer screen's close handling.
        CancelFlowHeader(theme, ResourceIds.feedback_title, ResourceIds.feedback_description, onClose = onBack)

        Spacer(modifier = Modifier.height(sectionSpacing))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dp16)
        ) {
            // The field shows comment and reports every change through onCommentChange. It does
            // not keep the new text itself, so a caller that ignores the change leaves the text as
            // it was.
            NpsTextField(
                theme = theme,
                value = comment,
                height = commentFieldHeight,
                focusRequester = focusRequester,
                onValueChange = onCommentChange
            )
        }

        Spacer(modifier = Modifier.weight(1f))

        // Continue button
        RectangularButton(
            text = stringResource(ResourceIds.continue_label),
            theme = theme,
            textColor = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dp16),
            clickAction = onContinue
        )
    }
}

/** A cancel flow step's header, into the step's column: the close button, the title and its caption. */
@Composable
internal fun CancelFlowHeader(theme: AppTheme, @StringRes title: Int, @StringRes caption: Int, onClose: () -> Unit) {
    // Close button
    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        // No alignment is given, so the button sits at the top-start corner of the full-width box.
        IconButton(onClick = onClose) {
            Icon(
                imageVector = ImageVector.vectorResource(theme.closeIcon()),
                contentDescription = null,
                tint = colorResource(theme.closeColor())
            )
        }
    }

    Spacer(modifier = Modifier.height(sectionSpacing))

    CancelFlowTitle(theme, title)

    Spacer(modifier = Modifier.height(dp8))

    // The caption uses the theme's text colour and is centred with the same side padding as the
    // title.
    captionMediumLText(
        stringResource(caption),
        colorResource(theme.textColor()),
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dp16)
    )
}

/** A cancel flow step's title, centred across the width. */
@Composable
internal fun CancelFlowTitle(theme: AppTheme, @StringRes title: Int) {
    // The font family comes from LocalAppFontFamily, so it follows whatever the surrounding
    // composition provides.
    Text(
        text = stringResource(title),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dp16),
        color = colorResource(theme.textColor()),
        fontSize = titleFontSize,
        fontWeight = FontWeight.SemiBold,
        fontFamily = LocalAppFontFamily.current,
        textAlign = TextAlign.Center
    )
}
