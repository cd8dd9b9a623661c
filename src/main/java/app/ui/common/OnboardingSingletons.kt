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
import app.res.AntivirusColors
import app.res.Drawables
import app.res.ResourceIds
import m3.j_2
import unnamed.HintText
import unnamed.OptionText
import unnamed.SubtitleText
import z1.o1_2

object OnboardingSingletons {

    /**
     * Here the target is a number formatted into the subtitle string, not a resource id.
     */
    val subtitleContent: @Composable (AnimatedContentScope.(Int) -> Unit) = { target ->
        SubtitleText(
            text = stringResource(ResourceIds.subtitleFormat, target),
            color = colorResource(AntivirusColors.secondaryText),
            textAlign = j_2.b.a()
        )
    }

    /**
     * The target is the option's title string resource id.
     */
    val optionContent: @Composable (AnimatedContentScope.(Int) -> Unit) = { titleRes ->
        OptionText(
            text = stringResource(titleRes),
            color = o1_2.b.f(),
            textAlign = j_2.b.a()
        )
    }

    /**
     * The target is the hint's string resource id, drawn in the secondary text colour like the
     * subtitle.
     */
    val hintContent: @Composable (AnimatedContentScope.(Int) -> Unit) = { targetHint ->
        HintText(
            text = stringResource(targetHint),
            color = colorResource(AntivirusColors.secondaryText),
            textAlign = j_2.b.a()
        )
    }

    /**
     * Content for an AnimatedVisibility block: the onboarding icon tinted with the shared icon
     * colour.
     */
    val visibilityContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        val accentVector = ImageVector.vectorResource(Drawables.onboardingIcon)
        IconTintId(
            vector   = accentVector,
            modifier = Modifier,
            tint     = AntivirusColors.iconTint
        )
    }
}
