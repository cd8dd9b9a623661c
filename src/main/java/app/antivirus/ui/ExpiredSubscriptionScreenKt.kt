/*
 * Renders a full-screen notice with an icon, title, description and a contact-support button, and
 * turns view-model state into progress, dialogs, snackbars or moves to other antivirus screens.
 * ExpiredSubscriptionScreen collects the view model's flows and reacts to subscription and slot
 * changes in two LaunchedEffect blocks. It passes only the theme, snackbar state and click handler
 * to ExpiredSubscriptionScreenInternal, which holds the layout. Support requests go through the
 * root navigator, while slot outcomes go through the antivirus navigator.
 */
package app.antivirus.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import themes.DefaultAppTheme
import app.dialog.AppDialog
import app.dialog.DialogState
import app.dialog.DialogType
import locals.LocalAppTheme
import app.navigation2.FeatureNavigatorViewModel
import app.network.NetworkUtils
import com.ralvidor.connect.R
import webview.api.SupportDialogArgs
import theme.AppTheme
import app.theme4.FullScreenLoader as FullScreenProgress
import app.theme4.UpdateSnackbar as SnackbarHandler
import app.theme4.SnackbarState
import app.theme4.Dimens.itemSpacing as contentSpacing
import app.theme4.Dimens.screenPadding as screenBottomPadding
import app.theme4.Dimens.screenPadding as screenHorizontalPadding
import app.ui.interactive.NotificationSnackbar as MessageCard
import app.ui.interactive.RectangularButton as PrimaryButton
import unnamed.BodyText
import unnamed.TitleText
import com.obvivik.navigation.InternalAntivirusNavigationApiImpl
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named

/**
 * Dependencies default to Koin lookups. Both navigators share a type and differ only by qualifier
 * and key, so swapping them sends routes to the other navigator.
 */
@Composable
fun ExpiredSubscriptionScreen(
    viewModel: ExpiredSubscriptionViewModel = koinViewModel(),
    networkUtils: NetworkUtils = koinInject(),
    dialogSupportRequestArgs: SupportDialogArgs = koinInject(),
    rootNavigator: FeatureNavigatorViewModel =
        koinViewModel(qualifier = named("root"), key = "root"),
    antivirusNavigator: FeatureNavigatorViewModel =
        koinViewModel(qualifier = named("antivirus"), key = "antivirus"),
    theme: AppTheme = LocalAppTheme.current,
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED, and each
    // new value recomposes the screen.
    val snackbarState by viewModel.snackbarState.collectAsStateWithLifecycle()
    val progressState by viewModel.progressState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val subscriptionState by viewModel.subscriptionState.collectAsStateWithLifecycle()
    val antivirusSlotsState by viewModel.antivirusSlotsState.collectAsStateWithLifecycle()
    val dialogState by viewModel.dialogState.collectAsStateWithLifecycle()
    val userState by viewModel.userState.collectAsStateWithLifecycle()

    // Offline, the handler only posts a no-internet snackbar. Online, it opens the support route
    // built from a copy of the injected args, showing the subscription-id button only when
    // userState is not null.
    val onContactSupportClick: () -> Unit = remember {
        {
            if (!networkUtils.isOnline()) {
                viewModel.showSnackbar(
                    SnackbarState(true, context.getString(R.string.no_internet_connection)),
                )
            } else {
                rootNavigator.navigate(
                    dialogSupportRequestArgs.copy(
                        title = context.getString(R.string.contact_support_title),
                        subTitle = context.getString(R.string.contact_support_subtitle),
                        showSubscriptionIdButton = userState != null,
                        commentEditTextShow = true,
                    ).route(),
                )
            }
        }
    }

    // The effect is keyed on subscriptionState, so it reruns only when that value changes. A value
    // of 1 shows the loader, 2 or 3 hides it, and any other value leaves the loader as it is.
    LaunchedEffect(subscriptionState) {
        when (subscriptionState) {
            1 -> viewModel.showProgress()
            2, 3 -> viewModel.hideProgress()
        }
    }

    LaunchedEffect(antivirusSlotsState) {
        // A null slot state means nothing has arrived yet, so the effect returns before hiding
        // progress and any loader stays up.
        val slots = antivirusSlotsState ?: return@LaunchedEffect
        viewModel.hideProgress()
        if (!slots.isAvailable) {
            // Take a free slot if one is left, otherwise tell the user that all slots are used.
            if (slots.total > slots.used) {
                viewModel.refreshSubscription()
                antivirusNavigator.navigate(
                    InternalAntivirusNavigationApiImpl.acquireSlotRoute().route(),
                ) {
                    // Clears the back stack, including this screen, so pressing back from the
                    // acquire-slot route does not return here.
                    popUpTo(0) {
                        inclusive = true
                    }
                }
            } else {
                // Tracking runs each time an unavailable, full slot state arrives, before the
                // dialog is built.
                viewModel.trackOutOfSlotsShown()
                viewModel.refreshSubscription()
                // Every dialog action calls resetDialog. The negative action also tracks the click
                // and opens the support route with out-of-slots texts in place of the generic
                // contact texts.
                viewModel.showDialog(
                    DialogState(
                        show = true,
                        dialogType = DialogType.SHIELD_OUT_OF_SLOTS,
                        onPositiveAction = {
                            viewModel.resetDialog()
                        },
                        onNegativeAction = {
                            viewModel.trackSupportClicked()
                            viewModel.resetDialog()
                            rootNavigator.navigate(
                                dialogSupportRequestArgs.copy(
                                    title = context.getString(R.string.out_of_slots_support_title),
                                    subTitle = context.getString(R.string.out_of_slots_support_subtitle),
                                    showSubscriptionIdButton = userState != null,
                                    commentEditTextShow = true,
                                ).route(),
                            )
                        },
                        onDismissAction = {
                            viewModel.resetDialog()
                        },
                    ),
                )
            }
        } else {
            // With slots available, the subscription is refreshed and the flow goes straight to
            // the first-scan route, again clearing the whole back stack.
            viewModel.refreshSubscription()
            antivirusNavigator.navigate(
                InternalAntivirusNavigationApiImpl.firstScanRoute().route(),
            ) {
                popUpTo(0) {
                    inclusive = true
                }
            }
        }
    }

    // AppDialog renders whatever dialogState the view model holds, so showDialog and resetDialog
    // above are what open and close it.
    AppDialog(dialogState)
    SnackbarHandler(snackbarState, viewModel)
    ExpiredSubscriptionScreenInternal(
        theme = theme,
        snackbarState = snackbarState,
        onContactSupportClick = onContactSupportClick,
    )
    // The loader is composed after the layout and only while progressState is true, driven by the
    // showProgress and hideProgress calls above.
    if (progressState) {
        FullScreenProgress()
    }
}

/**
 * This layout holds no state of its own. Its defaults let it be composed without a view model: a
 * hidden snackbar and a click that does nothing.
 */
@Composable
fun ExpiredSubscriptionScreenInternal(
    theme: AppTheme = DefaultAppTheme(),
    snackbarState: SnackbarState = SnackbarState(false),
    onContactSupportClick: () -> Unit = {},
) {
    // Padding is applied before systemBarsPadding, so the screen padding adds to the system bar
    // insets. The top edge gets only the insets.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.backgroundColor))
            .padding(
                start = screenHorizontalPadding,
                end = screenHorizontalPadding,
                bottom = screenBottomPadding,
            )
            .systemBarsPadding(),
    ) {
        // The content column is held between the parent top and the button top. The message is
        // placed contentSpacing above the button, so it can overlap the column's area rather than
        // push it.
        val (contentRef, buttonRef, messageRef) = createRefs()

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(contentRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(buttonRef.top)
                },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                imageVector = ImageVector.vectorResource(theme.subscriptionExpiredIcon),
                contentDescription = "",
            )
            TitleText(
                text = stringResource(R.string.subscription_expired_title),
                color = colorResource(theme.titleColor),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(contentSpacing))
            BodyText(
                text = stringResource(R.string.subscription_expired_description),
                color = colorResource(theme.descriptionColor),
                textAlign = TextAlign.Center,
            )
        }

        // The message slides in from below, right above the button.
        AnimatedVisibility(
            visible = snackbarState.show,
            modifier = Modifier.constrainAs(messageRef) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                bottom.linkTo(buttonRef.top, margin = contentSpacing)
            },
            enter = slideIn { IntOffset(0, it.height) },
            exit = slideOut { IntOffset(0, it.height) },
        ) {
            MessageCard(snackbarState.message, theme)
        }

        PrimaryButton(
            text = stringResource(R.string.contact_support_button),
            theme = theme,
            textColor = Color.White,
            modifier = Modifier.constrainAs(buttonRef) {
                bottom.linkTo(parent.bottom)
                width = Dimension.matchParent
            },
            clickAction = onContactSupportClick,
        )
    }
}
