package app.ui.interactive

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import themes.DefaultAppTheme
import com.ralvidor.connect.R
import theme.AppTheme
import app.theme4.Dimens
import unnamed.captionRegularLText
import unnamed.regularText

/*
 * Bottom rows and titled text plates with their click callbacks.
 */

@Composable
fun BottomRow(
    theme: AppTheme = DefaultAppTheme(),
    modifier: Modifier = Modifier,
    showExtra:Boolean = true,

    onFirstClick:()->Unit = {},
    onLastClick:()->Unit = {},
    onMiddleClick:()->Unit = {},


    ) {
    // Each label has weight 1f, so with showExtra the row is split into three equal cells and long
    // text is ellipsized on one line.
    Row(
        modifier = modifier.fillMaxWidth()
    ) {
        // The labels react to clicks without a ripple indication.
        captionRegularLText(
            text = stringResource(id = R.string.bottomRowStartLabel),
            color = colorResource(id = theme.primaryTextColor()),
            align = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .weight(1f)
                .clickable(interactionSource = null, indication = null, onClick = onFirstClick)
                .padding(start = Dimens.labelPadding())
        )
        if (showExtra) {
            captionRegularLText(
                text = stringResource(id = R.string.bottomRowMiddleLabel),
                color = colorResource(id = theme.primaryTextColor()),
                align = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .weight(1f)
                    .clickable(interactionSource = null, indication = null, onClick = onMiddleClick)
                    .padding(horizontal = Dimens.labelPadding())

            )
        } else {
            // Without the middle label, a fixed-width gap is left, and the two outer labels, both
            // weighted 1f, split the remaining width equally.
            Spacer(
                modifier = Modifier.width(Dimens.smallSpacing())
            )

        }

        captionRegularLText(
            text = stringResource(id = R.string.bottomRowEndLabel),
            color = colorResource(id = theme.primaryTextColor()),
            align = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .weight(1f)
                .clickable(interactionSource = null, indication = null, onClick = onLastClick)
                .padding(end = Dimens.labelPadding())

        )
    }
}

/**
 * The accentColor default is resolved from the theme argument during composition.
 */
@Composable
fun TitleAndSelectedTextPlate(

    title: String,
    selectedItem: String,

    theme: AppTheme,
    accentColor: Color = colorResource(id = theme.dividerColor()),
    modifier: Modifier = Modifier,
    showDivider: Boolean = true,
    isLast: Boolean = true,
    onClickAction: () -> Unit,

    ) {
    // The caller's modifier comes after clickable, so any padding it adds stays inside the touch
    // area, and the whole width, divider included, triggers onClickAction.
    Column(
        modifier = Modifier.fillMaxWidth().clickable { onClickAction.invoke() }.then(modifier)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the title is weighted, so the selected item and trailing icon keep their
            // natural width and the title shrinks and ellipsizes first.
            regularText(
                text = title,
                color = colorResource(id = theme.primaryTextColor()),
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .padding(vertical = Dimens.smallSpacing())
                    .weight(1f)
            )

            regularText(
                text = selectedItem,
                color = colorResource(id = theme.secondaryTextColor())
            )
            Image(
                painter = painterResource(id = theme.trailingIcon()),
                contentDescription = "",
                modifier = Modifier.padding(start = Dimens.smallSpacing())
            )
        }

        if (showDivider) {
            // Padding is applied after height and before background, so the inset shortens the
            // drawn line horizontally without changing its thickness; isLast picks the alternate
            // inset.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.dividerThickness())
                    .padding(
                        horizontal = if (!isLast) Dimens.dividerInset() else Dimens.lastDividerInset()
                    )
                    .background(accentColor)
            )
        }


    }


}
