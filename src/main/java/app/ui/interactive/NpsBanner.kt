/*
 * Draws two Compose banners: a prompt row with like and dislike icons above a thin progress bar,
 * and a response banner showing only text. showNpsBanner just forwards to showFirstBanner, with
 * its own default elevation. Each banner picks color resource ids from the concrete AppTheme
 * subtype once per theme through remember, then turns them into colors with colorResource during
 * composition.
 */
package app.ui.interactive

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import theme.AppTheme
import themes.DefaultAppTheme
import themes.LightTheme
import themes.NightTheme
import unnamed.bodyMediumTextPlain
import app.theme4.Dimens.cornerRadius
import app.theme4.Dimens.horizontalPadding
import app.theme4.Dimens.iconPadding
import app.theme4.Dimens.iconSize
import app.theme4.Dimens.smallSpacing
import app.theme4.Dimens.verticalPadding
import app.compose.view.bannerShape
import app.res.AntivirusColors
import com.ralvidor.connect.R

@Composable
fun showNpsBanner(
  theme: AppTheme = DefaultAppTheme(),
  modifier: Modifier = Modifier,
  elevation: Float = 0.3f,
  like: () -> Unit = {},
  dislike: () -> Unit = {}
) {
  // Arguments are reordered into showFirstBanner's order, with modifier before theme; this entry
  // point's elevation default of 0.3 replaces the callee's default of 0.
  showFirstBanner(modifier, theme, elevation, like, dislike)
}

@Composable
fun showFirstBanner(
  modifier: Modifier = Modifier,
  theme: AppTheme = DefaultAppTheme(),
  elevation: Float = 0f,
  like: () -> Unit,
  dislike: () -> Unit
) {
  // Wraps elevation in the lambda that LinearProgressIndicator reads as a fraction of its width,
  // rebuilt only when elevation changes; for example, 0.3 fills 30 percent of the bar.
  val elevationProvider = remember(elevation) { { elevation } }

  // Color resource ids are picked per theme implementation
  val contentColor = remember(theme) { if(theme is LightTheme)  AntivirusColors.bannerText else if(theme is DefaultAppTheme)  AntivirusColors.bannerTextAlt else if(theme is NightTheme)  theme.primaryTextColor() else theme.primaryTextColor() }
  // Checks run in order, so the first matching theme type wins; only DefaultAppTheme gets the
  // alternate indicator id, and every other branch, the fallback included, yields
  // progressIndicator.
  val bodyColor = remember(theme) { if(theme is LightTheme)  AntivirusColors.progressIndicator else if(theme is DefaultAppTheme)  AntivirusColors.progressIndicatorAlt else if(theme is NightTheme)  AntivirusColors.progressIndicator else AntivirusColors.progressIndicator }
  // Night themes draw the icon divider in their accent color, and all other themes use their
  // divider color.
  val accentColor = remember(theme) { if(theme is NightTheme)  theme.accentColor() else theme.dividerColor() }
  // Themes outside the three known types supply their own backgroundColor id.
  val bgColor = remember(theme) { if(theme is LightTheme)  AntivirusColors.bannerBackground else if(theme is DefaultAppTheme)  AntivirusColors.bannerBackgroundAlt else if(theme is NightTheme)  AntivirusColors.bannerBackgroundSecondary else theme.backgroundColor() }

  // The background and the clip share cornerRadius, so the progress bar at the bottom is cut to
  // the same rounded corners.
  Column(
    modifier = Modifier.fillMaxWidth()
        .background(colorResource(bgColor), shape = RoundedCornerShape(cornerRadius))
      .clip(RoundedCornerShape(cornerRadius))
  ) {
    // The caller's modifier is chained after this row's padding, so it affects only the content
    // row, not the outer column or the progress bar; end padding is left out because the trailing
    // spacer provides it.
    Row(
      modifier = Modifier.fillMaxWidth()
        .padding(start = horizontalPadding, top = verticalPadding, bottom = verticalPadding)
        .then(modifier),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // Weight 1 gives the title all the width the icons leave, pushing the icons to the end.
      bodyMediumTextPlain(text = stringResource(R.string.npsBannerTitle), color = colorResource(contentColor), modifier = Modifier.weight(1f).padding(end = smallSpacing))
      // Padding is applied before size and clickable, so the tappable area is exactly iconSize and
      // the padding around it does not trigger like.
      Icon(
        imageVector = ImageVector.vectorResource(theme.likeIcon()),
        contentDescription = "",
        modifier = Modifier.padding(iconPadding).size(iconSize).clickable(onClick = like),
        tint = colorResource(contentColor)
      )
      // A strip 1 dp wide and as tall as an icon, painted in accentColor, divides the two icons.
      Spacer(modifier = Modifier.size(1.dp, iconSize).background(colorResource(accentColor)))
      Icon(
        imageVector = ImageVector.vectorResource(theme.dislikeIcon()),
        contentDescription = "",
        modifier = Modifier.padding(iconPadding).size(iconSize).clickable(onClick = dislike),
        tint = colorResource(contentColor)
      )
      // Ends the row with a gap equal to verticalPadding, in place of the row's missing end
      // padding.
      Spacer(modifier = Modifier.width(verticalPadding))
    }
    // The track is transparent, so only the filled part shows, in bodyColor.
    LinearProgressIndicator(
      progress = elevationProvider,
      modifier = Modifier.fillMaxWidth().height(smallSpacing),
      color = colorResource(bodyColor),
      trackColor = Color.Transparent
    )
  }
}

@Composable
fun showResponseBanner(
  modifier: Modifier = Modifier,
  theme: AppTheme = DefaultAppTheme()
) {
  // Uses the same theme-to-text-color choice as contentColor in showFirstBanner.
  val bodyColor = remember(theme) { if(theme is LightTheme)  AntivirusColors.bannerText else if(theme is DefaultAppTheme)  AntivirusColors.bannerTextAlt else if(theme is NightTheme)  theme.primaryTextColor() else theme.primaryTextColor() }
  val bgColor = remember(theme) { if(theme is LightTheme)  AntivirusColors.bannerBackground else if(theme is DefaultAppTheme)  AntivirusColors.bannerBackgroundAlt else if(theme is NightTheme)  AntivirusColors.bannerBackgroundSecondary else theme.backgroundColor() }
  // Unlike the first banner, the shape comes from bannerShape, and the caller's modifier follows
  // the padding and applies to the whole box.
  Box(
    modifier = Modifier.fillMaxWidth()
      .background(colorResource(bgColor), bannerShape)
      .padding(horizontal = horizontalPadding, vertical = verticalPadding)
      .then(modifier)
  ) {
    bodyMediumTextPlain(text = stringResource(R.string.npsResponseTitle), color = colorResource(bodyColor))
  }
}
