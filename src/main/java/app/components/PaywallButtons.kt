/*
 * Two shared paywall pieces drawn from the theme: a button with centered text on an accent
 * gradient, and a footer row of legal links with an optional restore link. Both pass clicks
 * straight to the caller's lambdas and hold no state.
 */
package app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.theme4.SpacingM
import app.theme4.SpacingS
import com.ralvidor.connect.R
import theme.AppTheme
import unnamed.BodyText
import unnamed.CaptionText

/** The paywalls' main button: its text on the theme's accent gradient. */
@Composable
fun GradientButton(
    text: String,
    theme: AppTheme,
    textColor: Color = Color.White,
    modifier: Modifier = Modifier,
    shape: Shape,
    onClick: () -> Unit,
) {
    // The gradient runs left to right, from the full accent color to the same color at 70% alpha.
    val accent = colorResource(theme.accentColor())
    // The clip comes before clickable, so the ripple is drawn inside the shape. Padding comes
    // last, so it falls inside the clickable area.
    Box(
        modifier = modifier
            .clip(shape)
            .background(Brush.horizontalGradient(listOf(accent, accent.copy(alpha = 0.7f))), shape)
            .clickable(onClick = onClick)
            .padding(SpacingM),
        contentAlignment = Alignment.Center,
    ) {
        // Bold text in textColor, which defaults to white.
        BodyText(text = text, color = textColor, fontWeight = FontWeight.Bold)
    }
}

/** The paywalls' footer: terms, privacy policy and, where [showRestore], the purchases' restore. */
@Composable
fun LegalFooter(
    theme: AppTheme,
    modifier: Modifier = Modifier,
    showRestore: Boolean,
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onRestoreClick: () -> Unit,
) {
    // All links share the theme's secondary text color.
    val color = colorResource(theme.secondaryTextColor())
    // SpaceEvenly spreads out either two or three links, depending on showRestore.
    Row(modifier = modifier, horizontalArrangement = Arrangement.SpaceEvenly) {
        CaptionText(stringResource(R.string.terms_of_use_title), color, modifier = Modifier.clickable(onClick = onTermsClick).padding(SpacingS))
        CaptionText(stringResource(R.string.privacy_policy), color, modifier = Modifier.clickable(onClick = onPrivacyClick).padding(SpacingS))
        // When showRestore is false, the restore link is left out of the row entirely.
        if (showRestore) {
            CaptionText(stringResource(R.string.bottomRowMiddleLabel), color, modifier = Modifier.clickable(onClick = onRestoreClick).padding(SpacingS))
        }
    }
}
