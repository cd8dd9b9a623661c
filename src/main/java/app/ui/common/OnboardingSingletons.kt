/*
 * Supplies reusable composable lambdas for onboarding screens. Three take an Int target under
 * AnimatedContentScope and render centered text, so they fit AnimatedContent whose state is an
 * Int. One draws a tinted icon under AnimatedVisibilityScope. The lambdas share only styling:
 * secondary text color or white, centered text.
 */
package app.ui.common

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import app.compose.view.IconTintId
import com.ralvidor.connect.R
import app.res.ResourceIds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import unnamed.HintText
import unnamed.OptionText
import unnamed.SubtitleText

object OnboardingSingletons {

    /**
     * Here the Int is not a resource id; it fills the placeholder of ResourceIds.subtitleFormat,
     * so a target of 3 renders that format with 3 in it.
     */
    val subtitleContent: @Composable (AnimatedContentScope.(Int) -> Unit) = { target ->
        SubtitleText(
            text = stringResource(ResourceIds.subtitleFormat, target),
            color = colorResource(R.color.text_secondary),
            textAlign = TextAlign.Center
        )
    }

    /**
     * Here the Int must be a string resource id, which is resolved into white option text.
     */
    val optionContent: @Composable (AnimatedContentScope.(Int) -> Unit) = { titleRes ->
        OptionText(
            text = stringResource(titleRes),
            color = Color.White,
            textAlign = TextAlign.Center
        )
    }

    /**
     * Like optionContent, the Int is a string resource id, but it renders in the secondary color
     * as hint text.
     */
    val hintContent: @Composable (AnimatedContentScope.(Int) -> Unit) = { targetHint ->
        HintText(
            text = stringResource(targetHint),
            color = colorResource(R.color.text_secondary),
            textAlign = TextAlign.Center
        )
    }

    /**
     * Ignores its scope and draws the check drawable tinted with the accent color.
     */
    val visibilityContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        val accentVector = ImageVector.vectorResource(R.drawable.ic_check)
        IconTintId(
            imageVector     = accentVector,
            defaultModifier = Modifier,
            tintId          = R.color.accent
        )
    }
}
