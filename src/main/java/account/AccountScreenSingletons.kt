/*
 * Keeps one composable lambda, created once in this object, that renders the textButtonLabel
 * string resource through bodyMediumTextPlain as a text button's row content.
 */
package account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.res.ResourceIds
import unnamed.bodyMediumTextPlain

internal object AccountScreenSingletons {
    val textButtonContent: @Composable RowScope.() -> Unit =
        {
            bodyMediumTextPlain(
                stringResource(ResourceIds.textButtonLabel)
            )
        }
}
