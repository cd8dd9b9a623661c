/*
 * Composable lambda that shows an Int string resource as centered white ResultText, with
 * AnimatedContentScope as its receiver so it fits AnimatedContent's content slot.
 */
package app.ui.common

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import unnamed.ResultText

object IntroResultIpDataSingletons {

    val content: @Composable (AnimatedContentScope.(Int) -> Unit) = { target ->
        ResultText(
            text = stringResource(target),
            color = Color.White,
            textAlign = TextAlign.Center
        )
    }
}
