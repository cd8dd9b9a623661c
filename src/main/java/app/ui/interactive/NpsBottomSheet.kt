package app.ui.interactive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import app.theme4.Dimens
import com.ralvidor.connect.R
import theme.AppTheme
import unnamed.BodyText
import unnamed.TitleText

/**
 * The NPS follow-up sheet at the bottom of the screen: title, text and a close button. Back press,
 * an outside tap and the button run the "close" action.
 */
@Composable
fun NpsBottomSheet(
    theme: AppTheme,
    modifier: Modifier,
    title: String,
    description: String,
    actionsMap: Map<String, () -> Unit>,
) {
    val close = actionsMap["close"] ?: {}
    Dialog(onDismissRequest = close) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            Column(
                modifier
                    .fillMaxWidth()
                    .background(colorResource(theme.bottomSheetBackgroundColor()), RoundedCornerShape(Dimens.dp16))
                    .padding(Dimens.dp16)
            ) {
                TitleText(text = title, color = colorResource(theme.textColor()))
                Spacer(Modifier.height(Dimens.dp8))
                BodyText(text = description, color = colorResource(theme.textColor()))
                Spacer(Modifier.height(Dimens.dp16))
                RectangularButton(text = stringResource(R.string.closeButton), theme = theme, clickAction = close)
            }
        }
    }
}
