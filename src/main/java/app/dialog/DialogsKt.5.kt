package app.dialog

import app.ui.interactive.RectangularButton
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import locals.LocalAppTheme
import com.ralvidor.connect.R
import androidx.compose.foundation.background
import app.theme4.Dimens
import androidx.compose.ui.text.font.FontWeight
import theme.AppTheme
import unnamed.BodyRegularText
import unnamed.HeadingsH3Text
import androidx.compose.ui.graphics.Color

@Composable
fun createBrariliaUpdateErrorDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    theme: AppTheme = LocalAppTheme.current,
) {
    val positiveButtonText = stringResource(R.string.brariliaUpdateErrorPositiveButton)
    val negativeButtonText = stringResource(R.string.closeButton)
    val title = stringResource(R.string.brariliaUpdateErrorTitle)
    val message = stringResource(R.string.brariliaUpdateErrorMessage)

    // The fifth argument, which createCancelScanDialog fills with its dismiss callback, is an
    // empty lambda here, so that slot runs nothing.
    DefaultDialogTwoButtons(
        title,
        message,
        positiveButtonText,
        negativeButtonText,
        {},
        onPositiveAction,
        onNegativeAction,
        theme
    )
}

@Composable
fun showBottomSheetDialog(sheetState: BottomDialogState) {
    // Nothing is composed while the state reports hidden, so no branch below runs.
    if(!sheetState.show) return

    when(sheetState.dialogType) {
        DialogType.NPS_DISLIKE -> {
            shownNpsDislikeBottomSheet(sheetState)
        }
        // CUSTOM sheets, and the dialog types (drawn by AppDialog), draw nothing in this function.
        else -> {}
    }
}

@Composable
fun CreateSomethingWentWrongDialog(
    close: () -> Unit,
    supportAction: () -> Unit,
) {
    // The theme comes from the composition local at the call site, unlike the dialogs that take it
    // as a parameter.
    val theme: AppTheme = LocalAppTheme.current
    SomethingWentWrongDialog(theme, close, supportAction)
}

@Composable
fun cancelSubscriptionContent(theme: AppTheme, onClick: () -> Unit) {
    // Padding before background insets the card from the parent's edges; padding after it spaces
    // the content inside the card. Swapping the order would move the color under the outer margin.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.dp16)
            .background(
                color = colorResource(theme.backgroundColor()),
                shape = RoundedCornerShape(Dimens.dp4),
            )
            .padding(
                start = Dimens.dp16,
                top = Dimens.dp11Spacing,
                end = Dimens.dp16,
                bottom = Dimens.dp16,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        HeadingsH3Text(
            stringResource(R.string.cancelSubscriptionTitle),
            colorResource(theme.headerColorRes()),
            fontWeight = FontWeight.Normal,
        )

        Spacer(modifier = Modifier.height(Dimens.dp20))
        BodyRegularText(
            text = stringResource(R.string.cancelSubscriptionMessage),
            color = colorResource(theme.textColor()),
            fontWeight = FontWeight.Normal,
        )
        Spacer(modifier = Modifier.height(Dimens.dp28))

        RectangularButton(
            text = stringResource(R.string.closeButton),
            theme = theme,
            backgroundColor = Color.White,
            clickAction = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = Dimens.dp8)
        )
    }
}

@Composable
fun createCancelScanDialog(
    onPositiveAction: () -> Unit,
    onNegativeAction: () -> Unit,
    onDismissAction: () -> Unit,
    theme: AppTheme = LocalAppTheme.current
) {
    val title = stringResource(R.string.cancelScanTitle)
    val message = stringResource(R.string.cancelScanMessage)
    val positiveButtonText = stringResource(R.string.cancelScanPositiveButton)
    val negativeButtonText = stringResource(R.string.cancelScanNegativeButton)
    // The callbacks are passed as dismiss, negative, then positive; the order must match the
    // parameters of defaultDialogTwoButtons.
    DefaultDialogTwoButtons(
        title,
        message,
        positiveButtonText,
        negativeButtonText,
        onDismissAction,
        onNegativeAction,
        onPositiveAction,
        theme
    )
}
