/*
 * Draws the antivirus status card. AntivirusStatus says which case holds, AntivirusStatusCard
 * picks the title and caption, and the private StatusCard lays out a centred, rounded surface that
 * is tappable only when given a handler. AntivirusProtectedCard draws the same card with a title
 * alone.
 */
package antivirus

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.theme4.Dimens
import com.ralvidor.connect.R
import theme.AppTheme
import unnamed.BodyText
import unnamed.HeadlineText

/** What the antivirus settings' status card tells: threats found (tapped, [onClick]), a scan to run, protection to turn on. */
sealed class AntivirusStatus(@StringRes val caption: Int) {
    /**
     * Only this case carries data: the count goes into the title, and onClick makes the card
     * tappable.
     */
    class ThreatsFound(val count: Int, val onClick: () -> Unit) : AntivirusStatus(R.string.antivirus_status_threats_caption)
    object ScanRequired : AntivirusStatus(R.string.antivirus_status_scan_required_caption)
    object ProtectionDisabled : AntivirusStatus(R.string.antivirus_status_protection_disabled_caption)
}

@Composable
fun AntivirusStatusCard(theme: AppTheme, status: AntivirusStatus) {
    // The when covers every subclass of the sealed class, so a new status will not compile until
    // it gets a title here.
    val title = when (status) {
        is AntivirusStatus.ThreatsFound -> stringResource(R.string.threatsDetectedTitle, status.count.toString())
        AntivirusStatus.ScanRequired -> stringResource(R.string.antivirus_status_scan_required)
        AntivirusStatus.ProtectionDisabled -> stringResource(R.string.antivirus_status_protection_disabled)
    }
    // Only ThreatsFound yields a handler; the other statuses pass null and get a card that ignores
    // taps.
    StatusCard(theme, title, stringResource(status.caption), (status as? AntivirusStatus.ThreatsFound)?.onClick)
}

@Composable
fun AntivirusProtectedCard(theme: AppTheme) = StatusCard(theme, stringResource(R.string.antivirus_status_protected), null, null)

@Composable
private fun StatusCard(theme: AppTheme, title: String, caption: String?, onClick: (() -> Unit)?) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.horizontalPadding)
            .background(colorResource(theme.surface()), RoundedCornerShape(Dimens.cornerRadius))
            .let { if (onClick != null) it.clickable(onClick = onClick) else it }
            .padding(Dimens.horizontalPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
    ) {
        HeadlineText(text = title, color = colorResource(theme.primaryTextColor), textAlign = TextAlign.Center)
        if (caption != null) {
            BodyText(text = caption, color = colorResource(theme.captionColor), textAlign = TextAlign.Center)
        }
    }
}
