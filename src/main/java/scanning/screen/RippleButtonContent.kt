/*
 * Supplies a button's row content: one semi-bold text from the ResourceIds.buttonText string,
 * colored by the resource the theme returns from buttonTextColor.
 */
package scanning.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.RowScope
import app.res.ResourceIds
import theme.AppTheme
import unnamed.buttonSemiBoldText

internal class RippleButtonContent(
    private val appTheme: AppTheme
) {
    @Composable
    fun rippleContent(scope: RowScope) {
        buttonSemiBoldText(stringResource(ResourceIds.buttonText), colorResource(appTheme.buttonTextColor()))
    }
}
