package app.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import themes.CustomAppTheme
import themes.DefaultAppTheme
import com.ralvidor.connect.R
import app.theme4.Dimens
import app.theme4.SnackbarState
import app.ui.interactive.NotificationSnackbar
import theme.AppTheme
import unnamed.TextComposables
import locals.LocalAppTheme

@Composable
fun RowWithTexts(
    text1: String, text2: String, theme: AppTheme, modifier: Modifier = Modifier
) {
    // fillMaxWidth comes before the caller's modifier, so the caller's modifiers are applied after
    // the full-width constraint.
    Row(
        modifier = Modifier.fillMaxWidth().then(modifier)
    ) {
        // weight(1f) gives text1 only the width left after text2 is measured, so a long text1 is
        // ellipsized and text2 is never squeezed.
        TextComposables.captionRegularLText(
            text = text1,
            color = colorResource(theme.textColor()),
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )

        TextComposables.captionMediumLText(
            text = text2,
            color = colorResource(theme.textColor()),
            modifier = Modifier.padding(start = Dimens.getDefaultPadding())
        )
    }
}

@Composable
fun CreateDiscardAddPointToFavoriteDialog(discard: () -> Unit, keep: () -> Unit) {
    val appTheme = LocalAppTheme.current
    // remember has no keys, so the theme is resolved from the appTheme of the first composition
    // and kept on recomposition.
    val theme = remember {
        derivedStateOf {
            // Consumable themes are replaced by the default dialog theme
            if (appTheme is CustomAppTheme) DefaultAppTheme() else appTheme
        }
    }

    DiscardAddToFavorite(discard, keep, theme.value)
}

@Composable
fun ShowSnackbar(snackbar: SnackbarState, theme: AppTheme) {
    // navigationBarsPadding keeps the bottom-aligned snackbar above the navigation bar.
    Box(
        modifier = Modifier.fillMaxSize().navigationBarsPadding().padding(
            start = Dimens.getDefaultSpacing(),
            bottom = Dimens.getDefaultPadding(),
            end = Dimens.getDefaultSpacing()
        ), contentAlignment = Alignment.BottomCenter
    ) {
        Column {
            AnimatedVisibility(
                visible = snackbar.show,
                enter = slideIn(initialOffset = { IntOffset(0, it.height) }),
                exit = slideOut(targetOffset = { IntOffset(0, it.height) })
            ) {
                NotificationSnackbar(snackbar.message, theme)
            }
        }
    }
}

@Composable
fun createShowPlayStoreDialog(
    showCancel: Boolean,
    onPositiveAction: () -> Unit,
    onNegativeClick: () -> Unit = { }
) {
    DefaultDialogOneButton(
        title = stringResource(R.string.playStoreDialogTitle),
        text = stringResource(
            R.string.playStoreDialogText,
            stringResource(R.string.playStoreDialogTextArg)
        ),
        showIcon = showCancel,
        positiveButtonText = stringResource(R.string.playStoreDialogNegativeButton),
        onDismissAction = onNegativeClick,
        positiveAction = onPositiveAction
    )
}

@Composable
fun CreateFailedPaymentUpdateDialog(
    onDismissAction: () -> Unit,
    onPositiveAction: () -> Unit
) {
    FailedPaymentUpdate(
        LocalAppTheme.current,
        onDismissAction,
        onPositiveAction
    )
}

@Composable
fun createStoragePermissionDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDontAskAgain: () -> Unit = { },
    theme: AppTheme = LocalAppTheme.current
) {
    DefaultDialogTwoButtons(
        title = stringResource(R.string.storagePermissionDialogTitle),
        bodyText = stringResource(R.string.storagePermissionDialogText),
        positiveButtonText = stringResource(R.string.storagePermissionDialogNeutralButton),
        negativeTextButton = stringResource(R.string.storagePermissionDialogNegativeButton),
        onDismissAction = onDontAskAgain,
        negativeAction = onNegativeAction,
        positiveAction = onPositiveAction,
        theme = theme
    )
}

@Composable
fun CreateNewSignUpDialog(
    dismiss: () -> Unit,
    signUp: () -> Unit
) {
    val appTheme = LocalAppTheme.current
    // As above, remember has no keys, so the theme is resolved only on the first composition's
    // appTheme.
    val theme = remember { derivedStateOf { if (appTheme is CustomAppTheme) DefaultAppTheme() else appTheme } }
    NewSignUpDialog(
        theme.value,
        dismiss,
        signUp
    )
}
